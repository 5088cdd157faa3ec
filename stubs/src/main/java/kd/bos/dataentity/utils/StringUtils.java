// Stand-in for the platform's StringUtils: blank check and joining.
package kd.bos.dataentity.utils;

import java.util.Arrays;
import java.util.stream.Collectors;

public class StringUtils {

    public static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    /** Joins the values' texts with the separator; a null value becomes an empty text. */
    public static String join(Object[] values, String separator) {
        if (values == null) {
            return null;
        }
        return Arrays.stream(values).map(v -> v == null ? "" : v.toString()).collect(Collectors.joining(separator));
    }
}
