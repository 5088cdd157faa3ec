// Stand-in for the platform's DataType: column types of a data set, converting values to their Java type.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public enum DataType {
    StringType, IntegerType, LongType, BigDecimalType, BooleanType, DateType, AnyType;

    Object convert(Object v) {
        if (v == null) {
            return null;
        }
        switch (this) {
            case StringType:
                return v.toString();
            case IntegerType:
                return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
            case LongType:
                return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
            case BigDecimalType:
                return v instanceof BigDecimal ? v : new BigDecimal(v.toString().trim());
            case BooleanType:
                if (v instanceof Boolean) {
                    return v;
                }
                String s = v.toString().trim();
                return v instanceof Number ? new BigDecimal(s).signum() != 0 : "1".equals(s) || "true".equalsIgnoreCase(s);
            case DateType:
                if (v instanceof Date) {
                    return new Date(((Date) v).getTime());
                }
                throw new IllegalArgumentException("not a date: " + v);
            default:
                return v;
        }
    }
}
