/*
 * Turns standard Base64 text into bytes, one four-character group per loop pass, writing them to
 * any OutputStream. decode wraps this with an in-memory buffer and returns the collected bytes.
 */
package com.netease.newsfeedshybrid.feeds.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decodes Base64 strings, four characters at a time.
 */
public class Base64Decoder {


    /**
     * Maps one Base64 character to its 6-bit value: 'A'-'Z' give 0-25, 'a'-'z' give 26-51, '0'-'9'
     * give 52-61, '+' gives 62 and '/' gives 63. Padding '=' counts as 0 so it adds no bits, and
     * any other character throws.
     */
    private static int charToValue(char code) {
        if (code >= 'A' && code <= 'Z') {
            return code - 'A';
        }
        if (code >= 'a' && code <= 'z') {
            return code - 'a' + 26;
        }
        if (code >= '0' && code <= '9') {
            return code - '0' + 26 + 26;
        }
        switch (code) {
            case '+':
                return 62;
            case '/':
                return 63;
            case '=':
                return 0;
            default:
                throw new RuntimeException("unexpected code: " + code);
        }
    }

    /**
     * Decodes the given Base64 String to a raw stream.
     *
     * @param encoded the Base64 String to decode
     * @param os      the output stream
     * @throws IOException if an I/O error occurs
     */
    public static void decodeTo(
            String encoded, OutputStream os) throws IOException {
        // The index only advances by whole groups of four. Whitespace (any char at or below space)
        // is skipped only at group boundaries, never inside a group.
        for (int i = 0; i < encoded.length(); ) {
            // Skip whitespace before 4 bytes of data
            while (i < encoded.length() && encoded.charAt(i) <= ' ') {
                ++i;
            }
            if (i == encoded.length()) {
                break;
            }
            // Packs four 6-bit values into one 24-bit int. For example, "TWFu" gives 19, 22, 5 and
            // 46, so code is 0x4D616E and the three bytes written are 0x4D, 0x61 and 0x6E.
            int code =
                    (charToValue(encoded.charAt(i)) << 18)
                            + (charToValue(encoded.charAt(i + 1)) << 12)
                            + (charToValue(encoded.charAt(i + 2)) << 6)
                            + (charToValue(encoded.charAt(i + 3)));
            os.write((code >> 16) & 0xFF);
            // A '=' in the third slot means the group carried one byte, so decoding stops; any
            // text after a padded group is ignored.
            if (encoded.charAt(i + 2) == '=') {
                break;
            }
            os.write((code >> 8) & 0xFF);
            // A '=' in the fourth slot means the group carried two bytes.
            if (encoded.charAt(i + 3) == '=') {
                break;
            }
            os.write(code & 0xFF);
            i += 4;
        }
    }

    /**
     * Decodes the Base64 String to a byte array.
     *
     * @param encoded the Base64 String to decode
     * @return the decoded bytes
     * @throws RuntimeException if an I/O error occurs
     */
    public static byte[] decode(String encoded) {
        // An IOException from the in-memory stream becomes a RuntimeException with no message. A
        // close failure is only logged, since the bytes have already been copied.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            decodeTo(encoded, os);
        } catch (IOException e) {
            throw new RuntimeException();
        }
        byte[] byteArray = os.toByteArray();
        try {
            os.close();
        } catch (IOException e) {
            System.err.println("Error while decoding BASE64: " + e.toString());
        }
        return byteArray;
    }
}
