/*
 * String helpers for random alphanumeric strings and reversal.
 */
package cn.evmevex.support;

import java.security.SecureRandom;

public final class StrUtils {

    /**
     * 62 characters, each drawn with equal chance.
     */
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    private StrUtils() {
    }

    /**
     * length random letters and digits.
     */
    public static String getRandomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        // A length of 0 gives "". A negative length makes the StringBuilder constructor throw.
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }

    public static String reverseString(String str) {
        // Reverses by char, so "abc" gives "cba".
        return new StringBuilder(str).reverse().toString();
    }
}
