package com.lanmenex.utils;

/**
 * Null-safe string checks used across the app.
 */
public class StringUtils {

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(CharSequence text) {
        if (text == null) return true;
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) return false;
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence text) { return !isBlank(text); }

    /** The text itself, or "" for null. */
    public static String defaultString(String text) { return defaultString(text, ""); }

    /** The text itself, or defaultText for null. */
    public static String defaultString(String text, String defaultText) { return text == null ? defaultText : text; }
}
