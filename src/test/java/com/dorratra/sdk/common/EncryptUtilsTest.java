/*
 * Checks EncryptUtils with the JDK as the reference: the MD5 hex text, Base64 encoding and
 * decoding, and the layout of encrypt's output.
 */
package com.dorratra.sdk.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtilsTest {

    @Test
    public void md5() {
        // The digest comes back as lowercase hex, 32 characters for 16 bytes.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtils.MD5("abc"));
    }

    @Test
    public void base64AgreesWithTheJdk() {
        // Lengths 0 through 6 cover all three remainders mod 3, so Base64 output with no padding,
        // one "=" and two "=" is each checked both ways.
        for (int length = 0; length <= 6; length++) {
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) {
                // Byte values start at 0x80 so that negative Java bytes are included.
                data[i] = (byte) (0x80 + 37 * i);
            }
            String expected = Base64.getEncoder().encodeToString(data);
            assertEquals(expected, EncryptUtils.encode(data));
            assertArrayEquals(data, EncryptUtils.decode(expected));
        }
        // The newline inside the input is skipped while decoding.
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), EncryptUtils.decode("aGVs\nbG8="));
        // Malformed input gives null rather than an exception: a length that is not a multiple of
        // 4, a character outside the alphabet, or too much padding.
        assertNull(EncryptUtils.decode("abc"));
        assertNull(EncryptUtils.decode("ab$d"));
        assertNull(EncryptUtils.decode("a==="));
    }

    @Test
    public void encryptGivesIvAndCiphertext() throws Exception {
        String sealed = EncryptUtils.encrypt("role 7 pays 6");
        // The Base64 result holds a 16-byte IV followed by the AES/CBC/PKCS5 ciphertext, so
        // decrypting with those two parts must give back the plain text.
        byte[] bytes = Base64.getDecoder().decode(sealed);
        byte[] key = MessageDigest.getInstance("SHA-256").digest(new byte[0]);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(Arrays.copyOf(bytes, 16)));
        byte[] plain = cipher.doFinal(Arrays.copyOfRange(bytes, 16, bytes.length));
        assertEquals("role 7 pays 6", new String(plain, StandardCharsets.UTF_8));
        // Sealing the same text twice gives different output, because each call uses a new IV.
        assertNotEquals(sealed, EncryptUtils.encrypt("role 7 pays 6"));
    }
}
