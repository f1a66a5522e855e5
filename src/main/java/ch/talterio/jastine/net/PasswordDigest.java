package ch.talterio.jastine.net;

import java.util.Base64;

/**     PasswordDigest is the codec of the password digests sent over the wire.
 *      <br>
 *      A digest is sent as "{SHA}" followed by the Base64 form of the SHA-1 hash of the password.
 */
public class PasswordDigest {

    /**
     *  Decode the Base64 part of a digest, i.e. the text following the "{SHA}" prefix.
     */
    public static byte[] decode(String digest) {
        return Base64.getDecoder().decode(digest);
    }
}
