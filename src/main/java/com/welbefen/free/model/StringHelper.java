package com.welbefen.free.model;

import java.util.regex.Pattern;

/**
 * Null-safe string checks.
 */
public class StringHelper {

    /**
     * Whitespace counts as text: " " is not empty.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean areEquals(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * True when the (already quoted) pattern is found in the text, ignoring case.
     */
    public static boolean wordMatches(String text, String quotedPattern) {
        if (text == null) {
            return false;
        }
        // find matches anywhere, even inside a longer word. UNICODE_CASE extends case folding past
        // ASCII, so "É" matches "é".
        return Pattern.compile(quotedPattern, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text).find();
    }
}
