// Stand-in for the platform's ConvertUtils: converts a number or numeric text to a Long.
package kd.hdtc.hrdbs.common.util;

public class ConvertUtils {

    /** Null or blank gives null; a number gives its long value; other values are parsed as text. */
    public static Long toLong(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : Long.valueOf(text);
    }
}
