// Stand-in for the shared AES helper: real AES/ECB/PKCS5Padding over a key string, Base64 text.
package kd.scm.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    /** System property naming the module's default key; link parameters are made with it. */
    public static final String KEY_PROPERTY = "scm.aes.key";

    /** The default key: the setting, else the key string the module's callers pass. */
    public static String getDefaultKey() {
        return System.getProperty(KEY_PROPERTY, "AES_KEY_PLACEHOLDER");
    }

    /** Encrypts text with the given key string; the result is Base64 text. */
    public static String encryptToString(String text, String key) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(out);
    }

    /** Decrypts Base64 text made by encryptToString with the default key. */
    public static String decryptToStringNew(String text) throws Exception {
        byte[] in = Base64.getDecoder().decode(text.trim());
        return new String(cipher(Cipher.DECRYPT_MODE, getDefaultKey()).doFinal(in), StandardCharsets.UTF_8);
    }

    /** The AES-128 key is the first 16 bytes of the SHA-256 of the key string. */
    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
        return cipher;
    }
}
