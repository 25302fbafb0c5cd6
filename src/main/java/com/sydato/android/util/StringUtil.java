/*
 * Orders strings ignoring case, with null before any string.
 */
package com.sydato.android.util;

public class StringUtil {
    /**
     * Case-insensitive order with nulls first.
     */
    public static int nullSafeCompare(String a, String b) {
        if (a == null || b == null) {
            // Two nulls compare equal; (null, "a") gives -1.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareToIgnoreCase(b);
    }
}
