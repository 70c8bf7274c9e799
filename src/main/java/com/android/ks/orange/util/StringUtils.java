package com.android.ks.orange.util;

import java.util.regex.Pattern;

public class StringUtils {

    /** An optional minus sign, digits, and optionally a point followed by more digits. */
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /** True for a plain decimal number such as "12", "-3" or "12.5"; false for null or "null". */
    public static boolean isNumeric(String s) {
        return s != null && NUMBER.matcher(s.trim()).matches();
    }

    /**
     * Reads s as a number in the given radix and returns it in decimal, e.g. ("1A", 16) gives
     * "26". The BLE frames are read as hex pairs this way. Throws NumberFormatException for text
     * that is not a number in that radix.
     */
    public static String toDecimalString(String s, int radix) {
        return String.valueOf(Long.parseLong(s.trim(), radix));
    }
}
