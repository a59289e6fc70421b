/*
 * Static formatting and text helpers: DecimalFormat patterns for amounts, an MD5 hex digest for
 * passwords, an InputFilter that limits password input, and string slicing for paths.
 */
package com.brivilin.weicai.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

/**
 * Amount texts, plus the string, path and password helpers the screens share.
 */
public class MoneyFormatter {

    /**
     * Whole numbers with grouping: 1000 gives "1,000".
     */
    public static String format(long value) {
        // DecimalFormat uses the default locale, so the grouping and decimal signs follow the
        // device's settings.
        return new DecimalFormat("#,##0").format(value);
    }

    /**
     * Money with two decimals: 12.5 gives "12.50", 1234.5 gives "1,234.50".
     */
    public static String format(double value) {
        // Rounds half-even, the DecimalFormat default: 0.125 gives "0.12".
        return new DecimalFormat("#,##0.00").format(value);
    }

    public static String formatPrice(double price) {
        return "￥" + format(price);
    }

    /**
     * 5 gives "05"; two or more digits stay as they are.
     */
    public static String padTwo(int value) {
        // A negative value counts its sign within the width: -5 gives "-5".
        return String.format("%02d", value);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * The password as sent to the server: the lowercase hex MD5 of its UTF-8 text. An empty
     * password stays empty, so the login button can tell that nothing was typed.
     */
    public static String encrypt(String text) {
        if (isEmpty(text)) return "";
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Masking turns negative bytes into 0 to 255 so each prints as exactly two digits;
                // the 16 digest bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets only visible ASCII characters into a password field: no spaces, no Chinese.
     */
    public static InputFilter inputFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    // Keeps only the characters 0x21 to 0x7E, so typing "a b" keeps "ab" and
                    // Chinese characters are dropped.
                    if (c > ' ' && c <= '~') kept.append(c);
                }
                // null tells the field to accept the input unchanged; otherwise the filtered text
                // replaces what was typed or pasted.
                return kept.length() == end - start ? null : kept;
            }
        };
    }

    /**
     * The last part of a path or URL: ".../wheel.zip" gives "wheel.zip".
     */
    public static String getFileName(String path) {
        // With no slash, lastIndexOf is -1 and the whole string is returned; a trailing slash
        // gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The folder of a path: "/res/7_wheel.zip" gives "/res", a bare name gives "".
     */
    public static String getParentPath(String path) {
        int slash = path.lastIndexOf('/');
        // A path whose only slash is the leading one, as in "/a", gives "".
        return slash < 0 ? "" : path.substring(0, slash);
    }
}
