// Stand-in for the platform's StringUtils: null-safe string checks and comparisons.
package kd.hdtc.hrdbs.common.util;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** True when every given text is non-null and not only whitespace. */
    public static boolean isNotBlank(CharSequence... texts) {
        if (texts == null) {
            return false;
        }
        for (CharSequence text : texts) {
            if (text == null || text.toString().isBlank()) {
                return false;
            }
        }
        return true;
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
