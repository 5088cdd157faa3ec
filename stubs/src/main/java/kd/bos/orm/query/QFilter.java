// Stand-in for the platform's query filter: "property compare value", joined with and / or, evaluated in
// memory by the stand-in store over dotted paths through references and entry rows. A null value matches no
// comparison, as in SQL.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.host.Values;

public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"or", filter});
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether the record passes this filter and the filters joined to it, and binding before or. */
    public boolean test(DynamicObject record) {
        boolean result = testSelf(record);
        List<Boolean> ors = new ArrayList<>();
        for (Object[] nest : nests) {
            boolean r = ((QFilter) nest[1]).test(record);
            if ("and".equals(nest[0])) {
                result = result && r;
            } else {
                ors.add(result);
                result = r;
            }
        }
        for (boolean b : ors) {
            result = result || b;
        }
        return result;
    }

    private boolean testSelf(DynamicObject record) {
        List<Object> values = Store.valuesAt(record, property);
        if (values.isEmpty()) {
            values.add(null);
        }
        boolean negative = cp.startsWith("not") || "!=".equals(cp);
        for (Object v : values) {
            boolean m = matches(v);
            if (negative && !m) {
                return false;
            }
            if (!negative && m) {
                return true;
            }
        }
        return negative;
    }

    private boolean matches(Object v) {
        switch (cp) {
            case "=":
                return v != null && Values.compare(v, value) == 0;
            case "!=":
                return v != null && Values.compare(v, value) != 0;
            case ">=":
                return v != null && Values.compare(v, value) >= 0;
            case "<":
                return v != null && Values.compare(v, value) < 0;
            case "<=":
                return v != null && Values.compare(v, value) <= 0;
            case "in":
                return v != null && items().stream().anyMatch(i -> Values.compare(v, i) == 0);
            case "not in":
                return v != null && items().stream().noneMatch(i -> Values.compare(v, i) == 0);
            case "like":
                return v != null && like(v);
            // This stub throws for any operator not listed here, such as ">", which the platform's
            // QFilter accepts.
            default:
                throw new IllegalArgumentException("Unknown compare operator " + cp);
        }
    }

    private boolean like(Object v) {
        String regex = Pattern.quote(String.valueOf(value)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
        return Pattern.compile(regex, Pattern.DOTALL).matcher(Values.toStr(v)).matches();
    }

    private Collection<?> items() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.stream((long[]) value).boxed().toList();
        }
        return List.of(value);
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " " + nests.size() + " more");
    }
}
