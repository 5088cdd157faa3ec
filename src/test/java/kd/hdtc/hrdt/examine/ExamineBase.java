package kd.hdtc.hrdt.examine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.report.ReportView;
import kd.hdtc.hrdt.HostTest;

/** The examine report's world: two trainees, and the report as a trainer uses it. */
abstract class ExamineBase extends HostTest {

    /** The trainees: 甲 (number a1, phone 131) and 乙 (number b1, phone 132). */
    long a;
    long b;

    @BeforeEach
    void world() {
        a = id(save("bos_user", "number", "a1", "name", "甲", "phone", "131"));
        b = id(save("bos_user", "number", "b1", "name", "乙", "phone", "132"));
    }

    static void sql(String route, String table, String cols, Object... v) {
        DB.execute(DBRoute.of(route), "insert into " + table + "(" + cols + ") values(" + "?,".repeat(v.length - 1) + "?)", v);
    }

    /** An unsaved record of another app, as a reference another record holds. */
    static DynamicObject rec(Object... kv) {
        DynamicObject d = Store.newObject("bd_ref");
        for (int i = 0; i < kv.length; i += 2) {
            d.set((String) kv[i], kv[i + 1]);
        }
        return d;
    }

    /** A referenced record of that name. */
    static DynamicObject r(String name) {
        return rec("name", name);
    }

    /** Entry rows of the given fields, the values row after row. */
    static DynamicObjectCollection entry(String fields, Object... v) {
        String[] f = fields.split(" ");
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (int i = 0; i < v.length; i += f.length) {
            DynamicObject row = rows.addNew();
            for (int j = 0; j < f.length; j++) {
                row.set(f[j], v[i + j]);
            }
        }
        return rows;
    }

    static ReportView open() {
        return (ReportView) FormView.open("hrdt_examinereport");
    }

    /** Picks the trainees in the report, sets "isnew" and searches: the rows shown, by user id, in their order. */
    static Map<Long, Row> search(boolean isNew, Object... users) throws Throwable {
        return search(open(), isNew, users);
    }

    static Map<Long, Row> search(ReportView view, boolean isNew, Object... users) throws Throwable {
        view.setValue("selectuser", users);
        view.setValue("isnew", isNew);
        Map<Long, Row> rows = new LinkedHashMap<>();
        for (Row row : view.search()) {
            rows.put(row.getLong("userid"), row);
        }
        return rows;
    }

    static int score(Row row, String column) {
        Object v = row.get(column);
        return v == null ? 0 : new BigDecimal(v.toString()).intValueExact();
    }

    /** Checks "column score column score ..." of the row (0: no score). */
    static void has(Row row, String expected) {
        String[] w = expected.split(" ");
        for (int i = 0; i < w.length; i += 2) {
            assertEquals(Integer.parseInt(w[i + 1]), score(row, w[i]), w[i]);
        }
    }
}
