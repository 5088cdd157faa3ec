// Stand-in for the platform's Row: one row of a data set, with typed getters that convert the stored value.
package kd.bos.algo;

import java.util.Date;

public class Row {

    private final RowMeta meta;
    private final Object[] values;

    Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    public Object get(String field) {
        return values[meta.indexOf(field)];
    }

    public String getString(String field) {
        return (String) DataType.StringType.convert(get(field));
    }

    public Integer getInteger(String field) {
        return (Integer) DataType.IntegerType.convert(get(field));
    }

    public Long getLong(String field) {
        return (Long) DataType.LongType.convert(get(field));
    }

    public Date getDate(String field) {
        return (Date) DataType.DateType.convert(get(field));
    }
}
