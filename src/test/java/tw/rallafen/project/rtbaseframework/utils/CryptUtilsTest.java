/*
 * Checks CryptUtils against an AES/CBC/PKCS5Padding cipher built here with the JDK, with Base64
 * text on the outside. One test pads a short key and IV; the other round-trips multi-byte text
 * with a full-length key and IV.
 */
package tw.rallafen.project.rtbaseframework.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptUtilsTest {

    @Test
    public void shortKeyAndIvArePaddedAsTheServerPadsThem() throws Exception {
        String plain = "9794_suck@raDio_1700000000000";
        // Computed here from the shared rule: "YOUR_CRYPT_KEY" + "_p", "YOUR_CRYPT_IV" + "_pa".
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // AES-128 needs a 16-byte key and IV. "YOUR_CRYPT_KEY" is 14 chars plus "_p" is 16, and
        // "YOUR_CRYPT_IV" is 13 chars plus "_pa" is 16.
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec("YOUR_CRYPT_KEY_p".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("YOUR_CRYPT_IV_pa".getBytes(StandardCharsets.UTF_8)));
        // java.util.Base64's basic encoder adds no line breaks, so equality also pins CryptUtils
        // to unwrapped output.
        String expected = Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));

        assertEquals(expected, new CryptUtils().encrypt(plain, "YOUR_CRYPT_KEY", "YOUR_CRYPT_IV"));
        assertEquals(plain, new CryptUtils().decrypt(expected, "YOUR_CRYPT_KEY", "YOUR_CRYPT_IV"));
    }

    @Test
    public void unicodeTextSurvivesARoundTripWithAFullLengthKey() throws Exception {
        String plain = "{\"data\":{\"channel\":\"晨光音樂台\"}}";
        CryptUtils crypt = new CryptUtils();
        // Both strings are already 16 chars, so no padding applies. The CJK channel name checks
        // that multi-byte UTF-8 survives encrypt and decrypt.
        String cipherText = crypt.encrypt(plain, "AES128_KEY_PLHDR", "AES128_IV_PLHDR_");
        assertEquals(plain, crypt.decrypt(cipherText, "AES128_KEY_PLHDR", "AES128_IV_PLHDR_"));
    }
}
