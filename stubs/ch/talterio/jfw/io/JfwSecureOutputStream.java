/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.io;

import ch.talterio.jfw.crypto.KeyProvider;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts what is written with AES/CBC. The stream starts with a header: the magic
 * "JFWS", a version byte, a 16-byte salt, a 16-byte IV and a 16-byte key check. The
 * AES key and the key check are derived with PBKDF2 from the KeyProvider's password
 * and the salt, so that {@link JfwSecureInputStream} recognises a wrong password.
 * Closing writes the last block and closes the target.
 */
public class JfwSecureOutputStream extends OutputStream {
    static final byte[] MAGIC = { 'J', 'F', 'W', 'S' };
    static final int VERSION = 1;
    static final int BLOCK = 16;

    private final OutputStream out;

    public JfwSecureOutputStream(OutputStream target, KeyProvider keys)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        byte[] salt = new byte[BLOCK];
        byte[] iv = new byte[BLOCK];
        SecureRandom random = new SecureRandom();
        random.nextBytes(salt);
        random.nextBytes(iv);
        byte[] key = deriveKey(keys, salt);
        Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, key, iv);
        target.write(MAGIC);
        target.write(VERSION);
        target.write(salt);
        target.write(iv);
        target.write(key, BLOCK, BLOCK);
        out = new CipherOutputStream(target, cipher);
    }

    /** 32 bytes: the AES key, then the key check. */
    static byte[] deriveKey(KeyProvider keys, byte[] salt) throws InvalidKeyException, NoSuchAlgorithmException {
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(keys.getPassword(), salt, 10000, 2 * BLOCK * 8)).getEncoded();
        } catch (InvalidKeySpecException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    static Cipher createCipher(int mode, byte[] key, byte[] iv)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        try {
            cipher.init(mode, new SecretKeySpec(key, 0, BLOCK, "AES"), new IvParameterSpec(iv));
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException(e.getMessage());
        }
        return cipher;
    }

    public void write(int b) throws IOException {
        out.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        out.close();
    }
}
