/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.io;

import ch.talterio.jfw.crypto.JfwWrongPasswordException;
import ch.talterio.jfw.crypto.KeyProvider;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;

/**
 * Decrypts a stream written by {@link JfwSecureOutputStream}. The constructor reads
 * the header: a stream that is not such a stream or is cut short is an IOException,
 * a key check that does not match the KeyProvider's password a JfwWrongPasswordException.
 */
public class JfwSecureInputStream extends InputStream {
    private final InputStream in;

    public JfwSecureInputStream(InputStream source, KeyProvider keys) throws IOException,
            InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, JfwWrongPasswordException {
        DataInputStream header = new DataInputStream(source);
        byte[] magic = new byte[JfwSecureOutputStream.MAGIC.length];
        header.readFully(magic);
        if (!Arrays.equals(magic, JfwSecureOutputStream.MAGIC)
                || header.readUnsignedByte() != JfwSecureOutputStream.VERSION) {
            throw new IOException("Not an encrypted stream");
        }
        int block = JfwSecureOutputStream.BLOCK;
        byte[] salt = new byte[block];
        byte[] iv = new byte[block];
        byte[] check = new byte[block];
        header.readFully(salt);
        header.readFully(iv);
        header.readFully(check);
        byte[] key = JfwSecureOutputStream.deriveKey(keys, salt);
        if (!MessageDigest.isEqual(check, Arrays.copyOfRange(key, block, 2 * block))) {
            throw new JfwWrongPasswordException("Wrong password");
        }
        in = new CipherInputStream(source, JfwSecureOutputStream.createCipher(Cipher.DECRYPT_MODE, key, iv));
    }

    public int read() throws IOException {
        return in.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    public int available() throws IOException {
        return in.available();
    }

    public void close() throws IOException {
        in.close();
    }
}
