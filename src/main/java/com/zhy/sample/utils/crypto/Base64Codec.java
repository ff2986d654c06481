/*
 * Encodes byte arrays to standard Base64 text using + and / with = padding, and decodes such text
 * back. Both directions use lookup tables filled once in the static block: encodeTable maps a
 * 6-bit value to its character, and decodeTable maps an ASCII character to its value or -1. decode
 * first removes spaces, tabs, CR and LF. It returns null for malformed input, such as a length not
 * divisible by four, an unknown character or nonzero padding bits.
 */
package com.zhy.sample.utils.crypto;

/**
 * 类名: Base64Codec
 * 作用：Base64 编码
 */

public final class Base64Codec {

    private static char[] encodeTable;
    private static byte[] decodeTable;
    private static char padChar = '=';

    private static final int bitsPerByte = 8;
    private static final int byteTableSize = 128;
    private static final int sixBitRange = 64; // 6 bits represent one base 64 char
    private static final int quadChars = 4; // 4 base 64 chars
    private static final int bitsPer3Bytes = bitsPerByte * 3;
    private static final int signBit = -128;
    private static final int bitsPer2Bytes = 2 * bitsPerByte;

    static {
        // Every slot starts at -1, so any ASCII character outside the alphabet, '=' included,
        // fails isBase64Char. The loops then set A-Z to 0-25, a-z to 26-51 and 0-9 to 52-61; for
        // example, 'c' maps to 28.
        decodeTable = new byte[byteTableSize]; // byte to base 64 index
        encodeTable = new char[sixBitRange];

        for (int i = 0; i < byteTableSize; i++) {
            decodeTable[i] = -1;
        }
        for (int i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        // encodeTable is the inverse of the decode entries, so decodeTable[encodeTable[i]] == i
        // for every i from 0 to 63.
        for (int i = 0; i <= 25; i++) {
            encodeTable[i] = (char) ('A' + i);
        }
        for (int i = 26, j = 0; i <= 51; i++, j++) {
            encodeTable[i] = (char) ('a' + j);
        }
        for (int i = 52, j = 0; i <= 61; i++, j++) {
            encodeTable[i] = (char) ('0' + j);
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    /**
     * If Char c is a white space character.
     */
    private static boolean isWhitespace(final char c) {
        return (c == ' ' || c == '\r' || c == '\n' || c == '\t');
    }

    /**
     * If Octect is a padding char.
     */
    private static boolean isPad(final char c) {
        return (c == padChar);
    }

    /**
     * If Octect is a base 64 char.
     */
    private static boolean isBase64Char(final char c) {
        return ((c < byteTableSize) && (decodeTable[c] != -1));
    }

    /**
     * Encode a byte array into a String using the Base64 algorithm.
     * @param source The raw bytes to encode.
     * @return Base64-encoded character data.
     */
    public static String encode(final byte[] source) {
        if (source == null) {
            return null;
        }
        // Lengths are counted in bits. For 5 input bytes that is 40 bits, so tripletCount is 1,
        // leftOver is 16 and the output holds 2 quads, 8 chars.
        final int sourceLength = source.length * bitsPerByte;
        if (sourceLength == 0) {
            return "";
        }
        final int tripletCount = sourceLength / bitsPer3Bytes;
        final int leftOver = sourceLength % bitsPer3Bytes;
        final char[] destination = new char[(leftOver != 0 ? tripletCount + 1 : tripletCount) * quadChars];

        // encode tripletCount chunks, 3 bytes -> 4 base 64 chars
        int s = 0; // state
        for (int i = 0, d = 0; i < tripletCount; i++) {
            final byte b1 = source[s++];
            final byte b2 = source[s++];
            final byte b3 = source[s++];
            final byte lowBits2 = (byte) (b2 & 0xf);
            final byte highBits1 = (byte) (b1 & 3);
            // Shifting a negative byte sign-extends, so the top bits are cleared by XOR. For b2 =
            // 0xF3, b2 >> 4 is -1 (0xFF), and XOR 0xf0 leaves 0x0F, the wanted top nibble.
            final byte highBits2 = ((b2 & 0x80) == 0) ? (byte) (b2 >> 4) : (byte) ((b2 >> 4) ^ 0xf0);
            final byte highBits3 = ((b3 & 0x80) == 0) ? (byte) (b3 >> 6) : (byte) ((b3 >> 6) ^ 0xfc);
            // The four chars take b1's top 6 bits, then b1's low 2 bits with b2's top 4, then b2's
            // low 4 bits with b3's top 2, and finally b3's low 6 bits.
            destination[d++] = encodeTable[((b1 & 0x80) == 0)
                    ? (byte) (b1 >> 2)
                    : (byte) ((b1 >> 2) ^ 0xc0)];
            destination[d++] = encodeTable[highBits2 | (highBits1 << 4)];
            destination[d++] = encodeTable[highBits3 | (lowBits2 << 2)];
            destination[d++] = encodeTable[b3 & 0x3f];
        }

        // encode left over bytes
        if (leftOver == bitsPerByte) {
            // One leftover byte yields two chars and two pads. For 'M' (0x4D) the top 6 bits are
            // 19 ('T') and the low 2 bits, 1 shifted to 16, give 'Q', so the result is 'TQ=='.
            final byte b1 = source[s++];
            final byte highBits1 = (byte) (b1 & 3);
            final byte highBits2 = ((b1 & 0x80) == 0)
                                   ? (byte) (b1 >> 2)
                                   : (byte) ((b1 >> 2) ^ 0xc0);
            destination[destination.length - quadChars] =  encodeTable[highBits2];
            destination[destination.length - quadChars + 1] = encodeTable[highBits1 << 4];
            destination[destination.length - quadChars + 2] = padChar;
            destination[destination.length - quadChars + 3] = padChar;
        } else if (leftOver == bitsPer2Bytes) {
            // Two leftover bytes yield three chars and one pad; the last char carries b2's low 4
            // bits shifted left by 2, so its bottom 2 bits are zero.
            final byte b1 = source[s++];
            final byte b2 = source[s++];
            final byte lowBits2 = (byte) (b2 & 0xf);
            final byte highBits1 = (byte) (b1 & 3);
            final byte highBits2 = ((b1 & 0x80) == 0) ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ 0xc0);
            final byte highBits3 = ((b2 & 0x80) == 0) ? (byte) (b2 >> 4) : (byte) ((b2 >> 4) ^ 0xf0);
            destination[destination.length - quadChars] =  encodeTable[highBits2];
            destination[destination.length - quadChars + 1] = encodeTable[highBits3 | (highBits1 << 4)];
            destination[destination.length - quadChars + 2] = encodeTable[lowBits2 << 2];
            destination[destination.length - quadChars + 3] = padChar;
        }
        return new String(destination);
    }

    /**
     * Decode an encoded String using the Base64 algorithm.
     * @param source The encoded data to decode.
     * @return Decoded data bytes.
     */
    public static byte[] decode(final String source) {
        byte[] output = null;
        if (source == null) {
            return null;
        }

        final char[] temp = source.toCharArray();
        // Whitespace is compacted in a copy, not in the caller's string, and only the first
        // charCount chars are read afterwards.
        final int charCount = stripWhitespace(temp);
        if (charCount % quadChars != 0) {
            return null;
        }
        final int decodedBlocks = charCount / quadChars;
        // if source is blank string
        if (decodedBlocks == 0) {
            // Empty or whitespace-only input decodes to an empty array rather than null.
            return new byte[0];
        }

        int blocks = -1;

        // Sized as if every block were full. The padded branches copy into a shorter array, so
        // rawBytes itself is returned only when the last block has no padding.
        byte[] rawBytes = new byte[decodedBlocks * 3];

        int p = 0;
        int state = 0;

        // decode quadruple chars except last block of quadruple chars.
        for (int j = 0; j < decodedBlocks - 1; j++) {
            char c1 = temp[p++];
            char c2 = temp[p++];
            char c3 = temp[p++];
            char c4 = temp[p++];
            // A '=' before the final block, or any non-alphabet char, returns null here because
            // output is still null.
            if (!isBase64Char(c1) || !isBase64Char(c2)
                    || !isBase64Char(c3) || !isBase64Char(c4)) {
                return output;
            }
            final byte tmp1 = decodeTable[c1];
            final byte tmp2 = decodeTable[c2];
            final byte tmp3 = decodeTable[c3];
            final byte tmp4 = decodeTable[c4];

            // Table values are 0-63, so the right shifts never bring in sign bits, and the byte
            // casts drop any bits shifted above bit 7.
            rawBytes[state++] = (byte) ((tmp1 << 2) | (tmp2 >> 4));
            rawBytes[state++] = (byte) (((tmp2 & 0xf) << 4) | ((tmp3 >> 2) & 0xf));
            rawBytes[state++] = (byte) ((tmp3 << 6) | tmp4);
        }

        // decode last block of quadruple chars
        char c1 = temp[p++];
        // Only the first two chars of the last block are required to be alphabet chars; the last
        // two decide among the full, one-pad and two-pad cases.
        char c2 = temp[p++];
        if (!isBase64Char(c1) || !isBase64Char(c2)) {
            return output;
        }
        byte tmp1 = decodeTable[c1];
        byte tmp2 = decodeTable[c2];

        char c3 = temp[p++];
        char c4 = temp[p++];
        if (isBase64Char(c3) && isBase64Char(c4)) {
            final byte b3 = decodeTable[c3];
            final byte b4 = decodeTable[c4];
            rawBytes[state++] = (byte) ((tmp1 << 2) | (tmp2 >> 4));
            rawBytes[state++] = (byte) (((tmp2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            rawBytes[state++] = (byte) ((b3 << 6) | b4);
            return rawBytes;
        } else if (isPad(c3) && isPad(c4)) { // last block of quadruple chars
            // base 64 has one byte left
            if ((tmp2 & 0xf) != 0) { // last 4 bits should be 0 if 8 bits left
                return output;
            }

            // For 'TQ==' the values are 19 and 16. Since 16 & 0xf is 0 the check passes, and 19 <<
            // 2 | 16 >> 4 = 77, the byte 'M'. At this point state equals (decodedBlocks - 1) * 3,
            // the first index after the copied full blocks.
            blocks = (decodedBlocks - 1) * 3 + 1;
            output = new byte[blocks];
            // bytes of the full blocks
            System.arraycopy(rawBytes, 0, output, 0, (decodedBlocks - 1) * 3);
            // last byte
            output[state] = (byte) ((tmp1 << 2) | (tmp2 >> 4));
        } else if (isBase64Char(c3) && isPad(c4)) { // last block of quadruple chars
            // base 64 has 2 bytes left
            final byte b3 = decodeTable[c3];
            // With one pad, the third char adds only 4 data bits; its low 2 bits must be zero, or
            // the input is rejected.
            if ((b3 & 3) != 0) { // last 2 bits should be 0 if 16 bits left
                return output;
            }

            blocks = (decodedBlocks - 1) * 3 + 2;
            output = new byte[blocks];
            // bytes of the full blocks
            System.arraycopy(rawBytes, 0, output, 0, (decodedBlocks - 1) * 3);
            // last two bytes
            output[state++] = (byte) ((tmp1 << 2) | (tmp2 >> 4));
            output[state] = (byte) (((tmp2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
        } else {
            // Covers the remaining shapes, such as '=' followed by an alphabet char or an unknown
            // char, which yield null.
            return output;
        }

        return output;
    }

    /**
     * Eliminates whitespace from array of char.
     */
    private static int stripWhitespace(final char[] data) {
        int newIndex = 0;

        if (data == null) {
            return newIndex;
        }

        for (char datum : data) {
            if (!isWhitespace(datum)) {
                // Non-whitespace chars move to the front in order; the tail keeps stale chars,
                // which callers ignore by using the returned count.
                data[newIndex++] = datum;
            }
        }
        return newIndex;
    }
}
