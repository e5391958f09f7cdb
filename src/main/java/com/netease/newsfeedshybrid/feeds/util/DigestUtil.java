/*
 * Hashes text to a hex string.
 */
package com.netease.newsfeedshybrid.feeds.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

    /**
     * MD5 of the string's UTF-8 bytes, as lower-case hex
     */
    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes a negative byte print as two digits, so -1 gives "ff"
                // and the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Both checked exceptions are wrapped so that callers need no try block; a null text
            // throws from getBytes.
            throw new RuntimeException(e);
        }
    }
}
