/*
 * Provides an MD5 hex digest, a table-driven Base64 encoder and decoder, AES-CBC encryption and an
 * XOR-based decoding routine. The static initializer fills two lookup tables before any method
 * runs: base64Alphabet maps an ASCII code to its 6-bit value or -1, and lookUpBase64Alphabet maps
 * a 6-bit value back to its character. encode, decode and isData all rely on these tables. encrypt
 * hands its IV-plus-ciphertext bytes to encode. secToNor runs decode and then XORs each resulting
 * character with a character of the shared static verifyKey.
 */
package com.dorratra.sdk.common;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

    private static final String KEY_ALGORITHM = "DESede";
    private static final String DEFAULT_CIPHER_ALGORITHM = "DESede/ECB/PKCS7Padding";
    private static final char PAD = '=';
    /**
     * As an int mask this is 0x80 with every higher bit set, so (b & SIGN) != 0 tests the top bit
     * of a byte, which means the byte is negative.
     */
    private static final int SIGN = -128;
    private static final int BASELENGTH = 128;
    private static final int LOOKUPLENGTH = 64;
    private static final int TWENTYFOURBITGROUP = 24;
    private static final int EIGHTBIT = 8;
    private static final int SIXTEENBIT = 16;
    private static final int FOURBYTE = 4;
    /**
     * Indexed by character code and limited to 128 entries, so a character must be checked to be
     * below 128 before it is used as an index, which isData does.
     */
    private static final byte[] base64Alphabet = new byte[BASELENGTH];
    private static final char[] lookUpBase64Alphabet = new char[LOOKUPLENGTH];
    private static final String SECRET_KEY = "";

    /**
     * Mutable key shared by every caller of secToNor; it starts empty, and secToNor reads key
     * indexes 0 to 9.
     */
    public static String verifyKey = "";

    static {
        // Every entry starts as -1, so any character not assigned below counts as invalid,
        // including '=' and whitespace.
        for (int i = 0; i < BASELENGTH; i++) {
            base64Alphabet[i] = -1;
        }
        for (int i = 'Z'; i >= 'A'; i--) {
            base64Alphabet[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            base64Alphabet[i] = (byte) (i - 'a' + 26);
        }

        for (int i = '9'; i >= '0'; i--) {
            base64Alphabet[i] = (byte) (i - '0' + 52);
        }

        base64Alphabet['+'] = 62;
        base64Alphabet['/'] = 63;

        // Filled in the same A-Z, a-z, 0-9, '+', '/' order as base64Alphabet, so
        // base64Alphabet[lookUpBase64Alphabet[v]] == v for v in 0..63.
        for (int i = 0; i <= 25; i++) {
            lookUpBase64Alphabet[i] = (char) ('A' + i);
        }

        for (int i = 26, j = 0; i <= 51; i++, j++) {
            lookUpBase64Alphabet[i] = (char) ('a' + j);
        }

        for (int i = 52, j = 0; i <= 61; i++, j++) {
            lookUpBase64Alphabet[i] = (char) ('0' + j);
        }
        lookUpBase64Alphabet[62] = '+';
        lookUpBase64Alphabet[63] = '/';
    }


    /**
     * Returns the MD5 digest of the UTF-8 bytes as a 32-character lowercase hex string, or null
     * when the MD5 algorithm is unavailable.
     */
    public static String MD5(String plainText) {
        // 定義一個字節數組
        byte[] secretBytes = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            secretBytes = md.digest(plainText.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder md5code = new StringBuilder(secretBytes.length * 2);
        for (byte b : secretBytes) {
            // Masking to 0..255 keeps negative bytes from reaching Integer.toHexString as negative
            // ints, which would yield eight hex digits.
            int value = b & 0xff;
            // 每個字節不足兩位十六進制時，需要前面補0
            if (value < 16) {
                // Pads single-digit values so each byte is exactly two digits, e.g. 10 becomes
                // "0a" rather than "a".
                md5code.append("0");
            }
            md5code.append(Integer.toHexString(value));
        }

        return String.valueOf(md5code);
    }


    /**
     * Decodes a byte array from Base64 format. Whitespace is ignored.
     *
     * @param base64Data String to decode.
     * @return An array containing the decoded data bytes, or null if the input is not valid Base64 data.
     */
    public static byte[] decode(String base64Data) {

        if (base64Data == null) {
            return null;
        }
        char[] chars = base64Data.toCharArray();
        // Whitespace is compacted out in place; only the first charLen entries of chars are
        // meaningful afterwards.
        int charLen = removeWhiteSpace(chars);

        // The length is checked after whitespace is removed, so "TQ==\n" is accepted.
        if (charLen % FOURBYTE != 0) {
            return null; // should be divisible by four
        }

        int charGroups = (charLen / FOURBYTE);

        // Empty or all-whitespace input decodes to an empty array, not null.
        if (charGroups == 0) {
            return new byte[0];
        }

        // Sized as if every group held three bytes; the padded cases below copy into a shorter
        // array.
        byte[] bytes = new byte[charGroups * 3];

        int index = 0;
        int byteIndex = 0;

        // Every group except the last must be four alphabet characters; '=' fails isData here, so
        // padding is accepted only at the very end.
        for (int i = 0; i < charGroups - 1; i++) {
            if (!isData(chars[index])) {
                return null;
            }
            char c0 = chars[index++];
            if (!isData(chars[index])) {
                return null;
            }
            char c1 = chars[index++];
            if (!isData(chars[index])) {
                return null;
            }
            char c2 = chars[index++];
            if (!isData(chars[index])) {
                return null;
            }
            char c3 = chars[index++];

            byte b0 = base64Alphabet[c0];
            byte b1 = base64Alphabet[c1];
            byte b2 = base64Alphabet[c2];
            byte b3 = base64Alphabet[c3];

            // Repacks four 6-bit values into three bytes: 6+2 bits, 4+4 bits, 2+6 bits.
            bytes[byteIndex++] = (byte) ((b0 << 2) | (b1 >> 4));
            bytes[byteIndex++] = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf));
            bytes[byteIndex++] = (byte) ((b2 << 6) | b3);
        }

        // The last group's first two characters must always be data; the last two may be data or
        // padding.
        if (!isData(chars[index])) {
            return null;
        }
        char c0 = chars[index++];
        if (!isData(chars[index])) {
            return null;
        }
        char c1 = chars[index++];
        byte b0 = base64Alphabet[c0];
        byte b1 = base64Alphabet[c1];

        char c2 = chars[index++];
        char c3 = chars[index++];
        if ((isData(c2) && isData(c3))) {

            byte b2 = base64Alphabet[c2];
            byte b3 = base64Alphabet[c3];

            bytes[byteIndex++] = (byte) ((b0 << 2) | (b1 >> 4));
            bytes[byteIndex++] = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf));
            bytes[byteIndex++] = (byte) ((b2 << 6) | b3);
            return bytes;
        }
        // With "==" only one byte is encoded, so the low 4 bits of the second character must be
        // zero; e.g. "TQ==" gives T=19, Q=16, and (19<<2)|(16>>4) = 77, one byte 'M'.
        if (isPad(c2) && isPad(c3)) {
            if ((b1 & 0xf) != 0) {
                return null;
            }
            byte[] tmp = new byte[byteIndex + 1];
            System.arraycopy(bytes, 0, tmp, 0, byteIndex);
            tmp[byteIndex] = (byte) ((b0 << 2) | (b1 >> 4));
            return tmp;
        }

        // With a single '=' two bytes are encoded, so the low 2 bits of the third character must
        // be zero.
        if (!isPad(c2) && isPad(c3)) {
            byte b2 = base64Alphabet[c2];
            if ((b2 & 3) != 0) {
                return null;
            }
            byte[] tmp = new byte[byteIndex + 2];
            System.arraycopy(bytes, 0, tmp, 0, byteIndex);
            tmp[byteIndex++] = (byte) ((b0 << 2) | (b1 >> 4));
            tmp[byteIndex] = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf));
            return tmp;
        }else {
            // Any other mix, such as padding followed by data, makes the input invalid.
            return null;
        }


    }

    /**
     * Encodes binary data to Base64.
     *
     * @param binaryData Array containing binaryData digits to encode.
     * @return Encoded Base64 BinaryData
     */
    public static String encode(byte[] binaryData) {

        if (binaryData == null) {
            return null;
        }
        // An empty array encodes to an empty string, while null gives null.
        int lengthDataBits = binaryData.length * EIGHTBIT;
        if (lengthDataBits == 0) {
            return "";
        }
        // The remainder is always 0, 8 or 16 bits, because the length is a whole number of bytes.
        int fewerThan24bits = lengthDataBits % TWENTYFOURBITGROUP;
        int Base64DataTriplet = lengthDataBits / TWENTYFOURBITGROUP;
        int Threebytes_Base64DataTriplet;
        // Output length is ceil(n/3)*4; e.g. 4 bytes are 32 bits, one full triplet plus 8 bits, so
        // 8 characters.
        if (fewerThan24bits != 0) {
            //data not divisible by 24 bit
            Threebytes_Base64DataTriplet = (Base64DataTriplet + 1) * FOURBYTE;
        } else {
            Threebytes_Base64DataTriplet = (Base64DataTriplet) * FOURBYTE;
        }
        char[] TriBase64Data = new char[Threebytes_Base64DataTriplet];

        int BinaryDataIndex = 0;
        int encodedIndex = 0;


        for (int i = 0; i < Base64DataTriplet; i++) {

            byte b1 = binaryData[BinaryDataIndex++];

            byte b2 = binaryData[BinaryDataIndex++];

            byte b3 = binaryData[BinaryDataIndex++];


            byte l1 = (byte) (b2 & 0x0f);

            byte l2 = (byte) (b1 & 0x03);


            // Java's >> copies the sign bit, so for a negative byte the XOR clears those copied
            // bits; e.g. 0xFF >> 2 is still -1, and -1 ^ 0xC0 gives 0x3F, index 63, '/'.
            byte c1 = (byte) (b1 >> 2);
            byte c2 = (byte) (b2 >> 4);
            byte c3 = (byte) (b3 >> 6);
            if ((b1 & SIGN) != 0) {
                c1 = (byte) (c1 ^ 0xC0);
            }
            if ((b2 & SIGN) != 0) {
                c2 = (byte) (c2 ^ 0xF0);
            }
            byte b4;
            if ((b3 & SIGN) != 0) {
                b4 = (byte) (c3 ^ 0xFC);
            } else {
                b4 = c3;
            }


            // Each triplet becomes four characters: the top 6 bits of b1, then b1's low 2 bits
            // with b2's top 4, then b2's low 4 bits with b3's top 2, then b3's low 6 bits.
            TriBase64Data[encodedIndex++] = lookUpBase64Alphabet[c1];
            TriBase64Data[encodedIndex++] = lookUpBase64Alphabet[c2 | (l2 << 4)];
            TriBase64Data[encodedIndex++] = lookUpBase64Alphabet[(l1 << 2) | b4];
            TriBase64Data[encodedIndex++] = lookUpBase64Alphabet[b3 & 0x3f];
        }

        // A single leftover byte gives two characters plus "=="; e.g. 'M' (77) gives 77>>2 = 19
        // 'T' and (77&3)<<4 = 16 'Q', so "TQ==".
        if (fewerThan24bits == EIGHTBIT) {
            byte b1 = binaryData[BinaryDataIndex];
            byte k = (byte) (b1 & 0x03);
            byte b2 = (byte) (b1 >> 2);
            if ((b1 & SIGN) != 0) {
                b2 = (byte) (b2 ^ 0xC0);
            }
            TriBase64Data[encodedIndex++] = lookUpBase64Alphabet[b2];

            TriBase64Data[encodedIndex++] = lookUpBase64Alphabet[k << 4];
            TriBase64Data[encodedIndex++] = PAD;
            TriBase64Data[encodedIndex] = PAD;


        } else if (fewerThan24bits == SIXTEENBIT) {
            // Two leftover bytes give three characters plus one '='; e.g. "Ma" encodes to "TWE=".
            byte b1 = binaryData[BinaryDataIndex++];
            byte b2 = binaryData[BinaryDataIndex];
            byte l1 = (byte) (b2 & 0x0f);
            byte l2 = (byte) (b1 & 0x03);

            byte c1 = (byte) (b1 >> 2);

            byte c2 = (byte) (b2 >> 4);
            if ((b1 & SIGN) != 0) {
                c1 = (byte) (c1 ^ 0xC0);
            }
            if ((b2 & SIGN) != 0) {
                c2 = (byte) (c2 ^ 0xF0);
            }

            TriBase64Data[encodedIndex++] = lookUpBase64Alphabet[c1];
            TriBase64Data[encodedIndex++] = lookUpBase64Alphabet[c2 | (l2 << 4)];
            TriBase64Data[encodedIndex++] = lookUpBase64Alphabet[l1 << 2];
            TriBase64Data[encodedIndex] = PAD;
        }

        return new String(TriBase64Data);
    }


    /**
     * Encrypts with AES-CBC and returns Base64 of the IV followed by the ciphertext; on failure
     * the input string itself is returned.
     */
    public static String encrypt(String sourceData) {
        byte[] iv = null;
        SecretKeySpec skeySpec;
        try {
            // The SHA-256 digest is 32 bytes, which makes an AES-256 key; getBytes() uses the
            // platform default charset here and on the plaintext.
            byte[] sha = MessageDigest.getInstance("SHA-256").digest(SECRET_KEY.getBytes());
            skeySpec = new SecretKeySpec(sha, "AES");
            // A fresh random 16-byte IV is drawn on every call, so the same plaintext yields
            // different output each time.
            iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
            byte[] encrypted = cipher.doFinal(sourceData.getBytes());
            // Layout is IV in bytes 0 to 15 and ciphertext after it, so a reader must split at 16
            // to recover the IV.
            byte[] ivAndEncrypted = new byte[iv.length + encrypted.length];

            int i;
            for(i = 0; i < iv.length; ++i) {
                ivAndEncrypted[i] = iv[i];
            }

            for(i = 0; i < encrypted.length; ++i) {
                ivAndEncrypted[i + iv.length] = encrypted[i];
            }

            return encode(ivAndEncrypted);
        } catch (NoSuchAlgorithmException e) {
            Logger.showLogD("encrypt ,NoSuchAlgorithmException , " + e.getMessage());
        } catch (NoSuchPaddingException e) {
            Logger.showLogD("encrypt ,NoSuchPaddingException , " + e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            Logger.showLogD("encrypt ,InvalidAlgorithmParameterException , " + e.getMessage());
        } catch (IllegalBlockSizeException e) {
            Logger.showLogD("encrypt ,IllegalBlockSizeException , " + e.getMessage());
        } catch (BadPaddingException e) {
            Logger.showLogD("encrypt ,BadPaddingException , " + e.getMessage());
        } catch (InvalidKeyException e) {
            Logger.showLogD("encrypt ,InvalidKeyException , " + e.getMessage());
        }

        // Reached only through a caught exception, so failure is returned as the unchanged
        // plaintext rather than as null.
        return sourceData;
    }





    /**
     * @param octect c is base64Alphabet index
     * @return 0 <= c < 128 and base64Alphabet[c] not -1 ==> true (is data)
     */
    private static boolean isData(char octect) {
        // The range check runs first, so characters of 128 and above never index the table.
        return octect < BASELENGTH && base64Alphabet[octect] != -1;
    }


    /**
     * @param octect
     * @return octect == = ==> true ( is padding )
     */
    private static boolean isPad(char octect) {
        return octect == PAD;
    }


    /**
     * Whitespace is padding characters such as: <br />
     * space U+0020 <br />
     * carriage return U+000D <br />
     * new line U+000A <br />
     * tabulation U+0009 <br />
     *
     * @param ch
     * @return ch == space , /r/ , \n , \t return true
     */
    private static boolean isWhiteSpace(char ch) {
        return ch == 0x20 || ch == 0xd || ch == 0xa || ch == 0x9;
    }

    /**
     * Remove WhiteSpace from MIME containing encoded Base64 data.
     *
     * @param data
     * @return the number of characters in the contracted array
     */
    private static int removeWhiteSpace(char[] data) {
        if (data == null) {
            return 0;
        }

        // Compacts kept characters toward the front; entries past newSize keep their old values,
        // so callers must use the returned length.
        int newSize = 0;
        int len = data.length;
        for (int i = 0; i < len; i++) {
            if (!isWhiteSpace(data[i])) {
                data[newSize++] = data[i];
            }
        }
        return newSize;

    }



    /**
     * Base64-decodes the input and XORs each character's code with a character code taken from
     * verifyKey.
     */
    public static String secToNor(String ecyPassword) {
        String key2 = verifyKey;
        // decode returns null for invalid Base64, and the bytes become a String through the
        // platform default charset.
        String password = new String(decode(ecyPassword));

        int passwordLength = password.length();

        int j = 0;
        String revPassword = "";
        int keyPos;
        // The key index is x % 10, shifted down by one once x reaches 11; e.g. x=10 reads index 0
        // and x=12 reads index 1.
        for (int x = 0; x < passwordLength; ++x) {
            j = 0;
            if (x < 11) {
                j += 0;
            } else if (x >= 11) {
                j += -1;
            }

            // Integer.valueOf on a char widens it, so keyPos is the key character's code, not a
            // parsed digit.
            keyPos = Integer.valueOf(key2.charAt(x % 10 + j));
            char DecPasswordchar = (char) (Integer.valueOf(password.charAt(x)) ^ keyPos);
            revPassword = revPassword + DecPasswordchar;
        }

        return revPassword;
    }

}
