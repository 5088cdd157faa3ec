// Stand-in for the platform's Algo: creates in-memory data sets from rows and a row meta.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Algo {

    private Algo() {
    }

    public static Algo create(String key) {
        return new Algo();
    }

    /** Each value is converted to its field's type; missing trailing values are null. */
    public DataSet createDataSet(Iterator<Object[]> rows, RowMeta meta) {
        List<Object[]> list = new ArrayList<>();
        while (rows.hasNext()) {
            Object[] row = rows.next();
            Object[] values = new Object[meta.fields.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = meta.fields[i].type.convert(i < row.length ? row[i] : null);
            }
            list.add(values);
        }
        return new DataSet(meta, list);
    }
}
