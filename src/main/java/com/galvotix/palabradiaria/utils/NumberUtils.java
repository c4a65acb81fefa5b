/*
 * Parses an integer leniently: whitespace is trimmed, and null or non-numeric text gives 0.
 */
package com.galvotix.palabradiaria.utils;

public class NumberUtils {

    /**
     * The number in the text, or 0 when it holds none.
     */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
