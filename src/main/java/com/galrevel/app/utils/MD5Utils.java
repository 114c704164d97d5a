package com.galrevel.app.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * MD5 of buffer as 32 lowercase hex digits. Callers upper-case it where WeChat needs that.
     */
    public static String getMessageDigest(byte[] buffer) {
        try {
            byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
            char[] hexChars = new char[md.length * 2];
            int k = 0;
            for (byte b : md) {
                hexChars[k++] = HEX_DIGITS[b >>> 4 & 0xf];
                hexChars[k++] = HEX_DIGITS[b & 0xf];
            }
            return new String(hexChars);
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime ships MD5.
            throw new IllegalStateException(e);
        }
    }
}
