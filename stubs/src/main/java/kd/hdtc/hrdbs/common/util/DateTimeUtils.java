// Stand-in for the platform's DateTimeUtils: compares two dates by calendar day.
package kd.hdtc.hrdbs.common.util;

import java.time.ZoneId;
import java.util.Date;

public class DateTimeUtils {

    /** True when both dates are set and fall on the same day in the default time zone. */
    public static boolean dayEquals(Date a, Date b) {
        if (a == null || b == null) {
            return false;
        }
        ZoneId zone = ZoneId.systemDefault();
        return a.toInstant().atZone(zone).toLocalDate().equals(b.toInstant().atZone(zone).toLocalDate());
    }
}
