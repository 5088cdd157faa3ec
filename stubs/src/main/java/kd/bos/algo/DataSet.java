// Stand-in for the platform's DataSet: in-memory rows, read once; copy, union and orderBy give new data sets.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {

    private final RowMeta meta;
    private List<Object[]> rows;
    private int pos;

    DataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public boolean hasNext() {
        return pos < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new Row(meta, rows.get(pos++));
    }

    /** The data set itself: iterating it consumes it. */
    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    /** The unread rows, as an independent data set; this one is left unread. */
    public DataSet copy() {
        return new DataSet(meta, new ArrayList<>(rows.subList(pos, rows.size())));
    }

    /** This data set's unread rows followed by the other's (duplicates kept); columns must match by position. */
    public DataSet union(DataSet other) {
        if (other.meta.fields.length != meta.fields.length) {
            throw new IllegalArgumentException("union of data sets with different columns");
        }
        List<Object[]> list = new ArrayList<>(rows.subList(pos, rows.size()));
        list.addAll(other.rows.subList(other.pos, other.rows.size()));
        return new DataSet(meta, list);
    }

    /** Sorted by the given fields, each "name", "name asc" or "name desc"; nulls come first in ascending order. */
    public DataSet orderBy(String[] fields) {
        Comparator<Object[]> order = (a, b) -> 0;
        for (String spec : fields) {
            String[] parts = spec.trim().split("\\s+");
            int i = meta.indexOf(parts[0]);
            Comparator<Object[]> c = (a, b) -> compare(a[i], b[i]);
            order = order.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? c.reversed() : c);
        }
        List<Object[]> list = new ArrayList<>(rows.subList(pos, rows.size()));
        list.sort(order);
        return new DataSet(meta, list);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return ((Comparable) a).compareTo(b);
    }

    @Override
    public void close() {
        rows = new ArrayList<>();
        pos = 0;
    }
}
