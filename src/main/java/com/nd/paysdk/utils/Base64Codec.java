/*
 * Encodes bytes to standard Base64 text with '=' padding and decodes such text back to bytes. A
 * static block builds two lookup tables: a 128-entry table from ASCII characters to 6-bit values,
 * with -1 for anything outside the alphabet, and the 64-character alphabet used for encoding.
 * encode turns each 3-byte group into 4 characters and pads a final 1- or 2-byte remainder. decode
 * strips whitespace, requires a multiple of 4 characters, decodes every full quad, and handles
 * padding only in the last quad. Invalid input makes decode return null instead of throwing.
 */
package com.nd.paysdk.utils;

public final class Base64Codec {
    private final static int ALPHABET_SIZE = 64;

    private final static int ASCII_LIMIT = 128;

    private final static int BITS_PER_GROUP = 24;

    private final static int BITS_PER_BYTE = 8;

    private final static int TWO_BYTE_BITS = 16;

    private final static int HALF_BYTE_BITS = 4;

    /**
     * As a byte mask, -128 is 0x80, so a nonzero AND result means the byte is negative.
     */
    private final static int SIGN_BIT_MASK = -128;

    private static char PAD_CHAR = '=';

    /**
     * Indexed by character code; '=' and whitespace keep -1, so they count as invalid characters.
     */
    private static byte[] DECODE_TABLE = new byte[ASCII_LIMIT];

    private static char[] ENCODE_TABLE = new char[ALPHABET_SIZE];

    static {
        // Every entry starts at -1 so that only alphabet characters get a value.
        for (int i = 0; i < ASCII_LIMIT; i++) {
            DECODE_TABLE[i] = -1;
        }

        // 'A'..'Z' map to 0..25, 'a'..'z' to 26..51 and '0'..'9' to 52..61; for example 'c' is 26
        // + (99 - 97) = 28.
        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 65);
        }

        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (26 + (i - 97));
        }

        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (52 + (i - 48));
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }

        int offset = 26;

        // limit is 51 - 26 = 25, so this fills slots 26..51 with 'a'..'z'.
        for (int i = 0, limit = 51 - offset; i <= limit; i++) {
            ENCODE_TABLE[(i + offset)] = (char) ('a' + i);
        }

        offset = 52;

        for (int i = 0, limit = 61 - offset; i <= limit; i++) {
            ENCODE_TABLE[(i + offset)] = (char) ('0' + i);
        }

        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    private static boolean isValidBase64Char(char c) {
        boolean ret = false;
        // The c < 128 test comes first so that DECODE_TABLE is never indexed out of range.
        if (c < ASCII_LIMIT && DECODE_TABLE[c] != -1) {
            ret = true;
        }
        return ret;
    }

    private static boolean isPadding(char c) {
        return c == PAD_CHAR;
    }


    public static String encode(byte[] binaryData) {
        if (binaryData == null) {
            return null;
        }

        // Example: 5 bytes give 40 bits, 40 % 24 = 16 and one full triplet, so the output is 8
        // characters, the last group being two bytes plus one '='.
        int lengthDataBytes = binaryData.length * BITS_PER_BYTE;
        if (lengthDataBytes == 0) {
            return "";
        }

        int fewerThan24bits = lengthDataBytes % BITS_PER_GROUP;
        int numberTriplets = lengthDataBytes / BITS_PER_GROUP;
        char encodedData[] = null;

        if (fewerThan24bits != 0) {
            // data not divisible by 24 bit
            encodedData = new char[4 * (numberTriplets + 1)];
        } else {
            // data divisible by 24 bit
            encodedData = new char[4 * numberTriplets];
        }

        byte k = 0, l = 0, b1 = 0, b2 = 0, b3 = 0;

        int encodedIndex = 0;
        int dataIndex = 0;

        for (int i = 0; i < numberTriplets; i++) {
            b1 = binaryData[dataIndex++];
            b2 = binaryData[dataIndex++];
            b3 = binaryData[dataIndex++];

            l = (byte) (b2 & 0x0f);
            k = (byte) (b1 & 0x03);

            // Java shifts bytes with sign extension. For a negative byte, XOR with 0xc0 clears the
            // two copied sign bits, giving a value 0..63. Example: (byte)0xFF >> 2 is -1, -1 ^
            // 0xc0 has 0x3F in its low byte, so the result is 63.
            byte val1 = (b1 & SIGN_BIT_MASK) == 0 ? (byte) (b1 >> 2)
                    : (byte) ((b1) >> 2 ^ 0xc0);
            byte val2 = (b2 & SIGN_BIT_MASK) == 0 ? (byte) (b2 >> 4)
                    : (byte) ((b2) >> 4 ^ 0xf0);
            byte val3 = (b3 & SIGN_BIT_MASK) == 0 ? (byte) (b3 >> 6)
                    : (byte) ((b3) >> 6 ^ 0xfc);

            encodedData[encodedIndex++] = ENCODE_TABLE[val1];
            // The low two bits of b1 become the top of the second 6-bit value, and the low four
            // bits of b2 start the third.
            encodedData[encodedIndex++] = ENCODE_TABLE[val2 | (k << 4)];
            encodedData[encodedIndex++] = ENCODE_TABLE[(l << 2) | val3];
            encodedData[encodedIndex++] = ENCODE_TABLE[b3 & 0x3f];
        }

        // form integral number of 6-bit groups
        if (fewerThan24bits == BITS_PER_BYTE) {
            // One leftover byte makes two characters and two pads; for example the byte 65 encodes
            // as "QQ==".
            b1 = binaryData[dataIndex];
            k = (byte) (b1 & 0x03);

            byte val1 = (b1 & SIGN_BIT_MASK) == 0 ? (byte) (b1 >> 2)
                    : (byte) ((b1) >> 2 ^ 0xc0);

            encodedData[encodedIndex++] = ENCODE_TABLE[val1];
            encodedData[encodedIndex++] = ENCODE_TABLE[k << 4];
            encodedData[encodedIndex++] = PAD_CHAR;
            encodedData[encodedIndex++] = PAD_CHAR;
        } else if (fewerThan24bits == TWO_BYTE_BITS) {
            // Two leftover bytes make three characters and one pad, and the last character carries
            // b2's low four bits shifted left by two.
            b1 = binaryData[dataIndex];
            b2 = binaryData[dataIndex + 1];

            l = (byte) (b2 & 0x0f);
            k = (byte) (b1 & 0x03);

            byte val1 = (b1 & SIGN_BIT_MASK) == 0 ? (byte) (b1 >> 2)
                    : (byte) ((b1) >> 2 ^ 0xc0);
            byte val2 = (b2 & SIGN_BIT_MASK) == 0 ? (byte) (b2 >> 4)
                    : (byte) ((b2) >> 4 ^ 0xf0);

            encodedData[encodedIndex++] = ENCODE_TABLE[val1];
            encodedData[encodedIndex++] = ENCODE_TABLE[val2 | (k << 4)];
            encodedData[encodedIndex++] = ENCODE_TABLE[l << 2];
            encodedData[encodedIndex++] = PAD_CHAR;
        }

        return new String(encodedData);
    }

    public static byte[] decode(String encoded) {
        if (encoded == null) {
            return null;
        }

        char[] base64Data = encoded.toCharArray();
        // remove white spaces
        int len = removeWhitespace(base64Data);

        // Whitespace is removed first, so "QQ\n==" counts as 4 characters; any other length not
        // divisible by 4 yields null.
        if (len % HALF_BYTE_BITS != 0) {
            return null;// should be divisible by four
        }

        int numberQuadruple = (len / HALF_BYTE_BITS);

        // Empty or whitespace-only input decodes to an empty array.
        if (numberQuadruple == 0) {
            return new byte[0];
        }

        byte decodedData[] = null;
        byte b1 = 0, b2 = 0, b3 = 0, b4 = 0;
        char d1 = 0, d2 = 0, d3 = 0, d4 = 0;

        int i = 0;
        int encodedIndex = 0;
        int dataIndex = 0;
        // Sized for three bytes per quad; in the padded cases the result is copied into a shorter
        // array.
        decodedData = new byte[(numberQuadruple) * 3];

        // first a series of 6-bit groups is performed
        // until the last but one 4-group
        for (; i < numberQuadruple - 1; i++) {

            // '=' fails the validity check, so padding inside any quad but the last makes decode
            // return null.
            d1 = base64Data[dataIndex++];
            if (!isValidBase64Char(d1))
                return null;
            d2 = base64Data[dataIndex++];
            if (!isValidBase64Char(d2))
                return null;
            d3 = base64Data[dataIndex++];
            if (!isValidBase64Char(d3))
                return null;
            d4 = base64Data[dataIndex++];
            if (!isValidBase64Char(d4))
                return null;

            b1 = DECODE_TABLE[d1];
            b2 = DECODE_TABLE[d2];
            b3 = DECODE_TABLE[d3];
            b4 = DECODE_TABLE[d4];

            // restore appropriate 3 byte
            decodedData[encodedIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
            // The low four bits of b2 form the high nibble and the top four bits of b3 form the
            // low nibble.
            decodedData[encodedIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            decodedData[encodedIndex++] = (byte) (b3 << 6 | b4);
        }

        // if byte less than three in last group
        d1 = base64Data[dataIndex++];
        // The final quad is handled separately because only it may end in one or two '='
        // characters.
        if (!isValidBase64Char(d1))
            return null;
        d2 = base64Data[dataIndex++];
        if (!isValidBase64Char(d2))
            return null;

        // get appropriate value
        b1 = DECODE_TABLE[d1];
        b2 = DECODE_TABLE[d2];

        // looking for the last three
        d3 = base64Data[dataIndex++];
        // d3 and d4 are read without a check here because they may be padding; they are classified
        // below.
        d4 = base64Data[dataIndex++];

        // check for character validity
        if (!isValidBase64Char(d3) || !isValidBase64Char(d4)) {
            // represent one byte
            if (isPadding(d3) && isPadding(d4)) {

                // Example "QQ==": 'Q' is 16, 16 & 0xf is 0 so it passes, and the byte is (16 << 2)
                // | (16 >> 4) = 65.
                if ((b2 & 0xf) != 0) {// last 4 bits should be zero
                    return null;
                }

                // Here encodedIndex equals i * 3, the number of bytes from the full quads, so the
                // last byte lands just after them.
                byte[] tmp = new byte[i * 3 + 1];
                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[encodedIndex] = (byte) (b1 << 2 | b2 >> 4);
                return tmp;
            } else if (!isPadding(d3) && isPadding(d4)) {
                // represent two bytes
                b3 = DECODE_TABLE[d3];
                // With one pad, the last two bits of the third character carry no data, so they
                // must be zero.
                if ((b3 & 3) != 0) { // 2 last bits should be zero
                    return null;
                }

                byte[] tmp = new byte[i * 3 + 2];
                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
                tmp[encodedIndex] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                return tmp;
            } else {
                // an error like "valid_value? valid_value? ! ="
                return null;
            }
        } else {
            // No PAD e.g 3cQl
            b3 = DECODE_TABLE[d3];
            b4 = DECODE_TABLE[d4];
            // Unpadded last quad: fills the final three slots, so the full-size array is returned
            // as is.
            decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
            decodedData[encodedIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            decodedData[encodedIndex++] = (byte) (b4 | b3 << 6);

        }

        return decodedData;
    }


    /**
     * Compacts non-whitespace characters to the front of the array in place and returns their
     * count; later slots are ignored. The array comes from toCharArray, so the caller's String is
     * untouched.
     */
    private static int removeWhitespace(char[] data) {
        if (data == null) {
            return 0;
        }

        int newSize = 0;
        int len = data.length;
        for (int i = 0; i < len; i++) {
            if (!isWhitespace(data[i])) {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }

    private static boolean isWhitespace(char c) {
        // Only space, carriage return, newline and tab are skipped; any other character is checked
        // against the alphabet.
        return (c == ' ') || (c == '\r') || (c == '\n') || (c == '\t');
    }
}
