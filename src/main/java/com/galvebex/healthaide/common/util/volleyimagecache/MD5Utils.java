/*
 * Returns the lowercase hexadecimal MD5 of the string's UTF-8 bytes, giving a fixed 32-character
 * key.
 */
package com.galvebex.healthaide.common.util.volleyimagecache;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * 字符串（UTF-8）的 MD5，32 位小写十六进制。
     */
    public static String md5(String string) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02x pads single
                // digits, so a byte of -1 prints as ff and 5 as 05, keeping two characters per
                // byte.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
