// Stand-in for the platform's RowMeta: the ordered columns of a data set, looked up by name ignoring case.
package kd.bos.algo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RowMeta {

    final Field[] fields;
    private final Map<String, Integer> index = new HashMap<>();

    public RowMeta(Field[] fields) {
        this.fields = fields.clone();
        for (int i = 0; i < fields.length; i++) {
            index.putIfAbsent(fields[i].name.toLowerCase(Locale.ROOT), i);
        }
    }

    /** Column names in order (for hosts that show a data set). */
    public String[] getFieldNames() {
        String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i].name;
        }
        return names;
    }

    int indexOf(String name) {
        Integer i = index.get(name.toLowerCase(Locale.ROOT));
        if (i == null) {
            throw new IllegalArgumentException("no field " + name + " in data set");
        }
        return i;
    }
}
