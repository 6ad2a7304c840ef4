package tw.rallafen.project.rtbaseframework.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding over UTF-8 text, with the cipher text as Base64 on one line. A key shorter
 * than an AES length is filled up with PADDING to the next one (16, 24 or 32 bytes), an IV to 16;
 * longer ones are cut. "YOUR_CRYPT_KEY" becomes "YOUR_CRYPT_KEY_p".
 */
public class CryptUtils {

    private static final String PADDING = "_padding_string_";

    public String encrypt(String plain, String key, String iv) throws Exception {
        byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public String decrypt(String cipherText, String key, String iv) throws Exception {
        byte[] decrypted = getCipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(cipherText, Base64.DEFAULT));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private Cipher getCipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(fit(key, 32), "AES"), new IvParameterSpec(fit(iv, 16)));
        return cipher;
    }

    /**
     * The UTF-8 bytes of text, padded to the first AES length that holds them, or cut to max.
     */
    private static byte[] fit(String text, int max) {
        byte[] raw = text.getBytes(StandardCharsets.UTF_8);
        byte[] padding = PADDING.getBytes(StandardCharsets.UTF_8);
        int size = max;
        for (int length = 16; length < max; length += 8) {
            if (raw.length <= length) {
                size = length;
                break;
            }
        }
        byte[] fitted = new byte[size];
        for (int i = 0; i < size; i++) {
            fitted[i] = i < raw.length ? raw[i] : padding[(i - raw.length) % padding.length];
        }
        return fitted;
    }
}
