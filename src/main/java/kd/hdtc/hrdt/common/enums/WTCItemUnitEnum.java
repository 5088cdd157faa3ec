package kd.hdtc.hrdt.common.enums;

import java.math.BigDecimal;

/**
 * 考勤项目单位：单位值及一个单位折合的秒数（天按24小时计）
 */
public enum WTCItemUnitEnum {
    DAY("day", 86400),
    HOUR("hour", 3600),
    MINUTE("minute", 60),
    SECOND("second", 1);

    private final String value;
    private final long seconds;

    WTCItemUnitEnum(String value, long seconds) {
        this.value = value;
        this.seconds = seconds;
    }

    /**
     * The value, given in that unit, in seconds; null for a unit not listed here or a null value.
     */
    public static BigDecimal changeValueToSecond(String unit, BigDecimal value) {
        for (WTCItemUnitEnum item : values()) {
            if (item.value.equals(unit)) {
                return value == null ? null : value.multiply(BigDecimal.valueOf(item.seconds));
            }
        }
        return null;
    }
}
