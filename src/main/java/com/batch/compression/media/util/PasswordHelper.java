/*
 * Static helper that the login screen and the tests use to turn a password into its stored form.
 */
package com.batch.compression.media.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordHelper {

    /**
     * 密码的 MD5 摘要，小写十六进制
     */
    public static String encrypt(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps the leading zero and prints a negative byte unsigned; e.g. 10 gives
                // 0a and -1 gives ff, so 16 bytes give 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
