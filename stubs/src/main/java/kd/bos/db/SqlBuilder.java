// Stand-in for the platform's SqlBuilder: SQL text with ? placeholders and the values bound to them.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {

    private final StringBuilder sql = new StringBuilder();
    final List<Object> params = new ArrayList<>();

    /** Appends the text as written; params are the values for the ? it contains. */
    public SqlBuilder append(String text, Object... params) {
        sql.append(text);
        Collections.addAll(this.params, params);
        return this;
    }

    /** Appends " column IN (?,...) " with one parameter per value; no values match no row. */
    public SqlBuilder appendIn(String column, Object[] values) {
        sql.append(' ').append(column).append(" IN (");
        if (values.length == 0) {
            sql.append("NULL");
        }
        for (int i = 0; i < values.length; i++) {
            sql.append(i == 0 ? "?" : ",?");
            params.add(values[i]);
        }
        sql.append(") ");
        return this;
    }

    String getSql() {
        return sql.toString();
    }
}
