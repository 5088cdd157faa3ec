/*
 * Tests the hrdt_examinereport report through ExamineBase. It checks searching with no trainee,
 * which trainees the picker offers, scoring on a first search, and reuse of stored hrdt_examine
 * rows until isnew is set. Source data is inserted with plain SQL into other apps' tables. Each
 * search is expected to leave one hrdt_examine row per trainee, which stored reads back by user
 * id.
 */
package kd.hdtc.hrdt.examine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Meta;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** The trainee examine report: its three jobs, then the rules of stored rows and of the total. */
class ExamineReportTest extends ExamineBase {

    static List<DynamicObject> stored(long user) {
        return Store.query("hrdt_examine", new QFilter("userid", "=", user).toArray(), null);
    }

    @Test
    void queryWithoutTraineeShowsTheTipAndRunsNoQuery() throws Throwable {
        var view = open();
        // A null result, the tip, and an empty hrdt_examine store together show the search stops
        // before any scoring.
        assertNull(view.search());
        assertEquals(List.of("请选择学员"), view.getNotificationTexts("tip"));
        assertTrue(Store.query("hrdt_examine", null, null).isEmpty());
    }

    /** The trainees the selectuser F7 lists. */
    static List<String> picks() {
        ListShowParameter picker = open().openF7("selectuser");
        // The F7's own filters are replayed against its list entity, so the numbers are exactly
        // what the picker would list.
        QFilter[] filters = picker.getListFilterParameter().getQFilters().toArray(new QFilter[0]);
        return QueryServiceHelper.query(picker.getBillFormId(), "number", filters).stream().map(u -> u.getString("number")).toList();
    }

    @Test
    void traineePickerListsOnlyTheUserUnlessWhitelisted() {
        // The configured numbers decide who may pick anyone. "x1,b1" lacks the current user admin,
        // so only admin is listed. " admin ," names admin once trimmed, so all users appear.
        save("hrdt_baseconfig", "number", "hrdt_examinereport", "value", "x1,b1");
        assertEquals(List.of("admin"), picks());
        save("hrdt_baseconfig", "number", "hrdt_examinereport", "value", " admin ,");
        assertEquals(List.of("admin", "a1", "b1"), picks());
    }

    @Test
    void queryScoresEachTraineeAndStoresTheRows() throws Throwable {
        sql("hr", "t_homs_orgchgbill", "fid,fcreatorid,fbillstatus", 1, a, "C");
        var view = open();
        Map<Long, Row> rows = search(view, false, a, b);
        Row row = rows.get(a);
        assertEquals("甲", row.get("username"));
        assertEquals("a1", row.get("usernumber"));
        assertNotNull(row.get("examinedate"));
        // 甲 created one org bill with status C, worth 2. inforcollect is 4 for both trainees with
        // no data inserted, and totalscore is the sum, 2 + 4 = 6.
        has(row, "orgbill 2 inforcollect 4 totalscore 6");
        has(rows.get(b), "orgbill 0 inforcollect 4 totalscore 4");
        // every column of hrdt_examine (the five services' scores among them) is shown
        assertEquals(Meta.entityType("hrdt_examine").getProperties().stream().skip(1).map(p -> p.getName()).collect(Collectors.toSet()),
            Set.of(view.getData().getRowMeta().getFieldNames()));
        assertEquals(6, stored(a).get(0).getInt("totalscore"));
        assertEquals("b1", stored(b).get(0).getString("usernumber"));
    }

    @Test
    void storedRowsAreShownUntilIsNewScoresAgain() throws Throwable {
        save("hrdt_examine", "userid", a, "usernumber", "a1", "totalscore", 99, "examinedate", new Date(0));
        var view = open();
        Map<Long, Row> rows = search(view, false, a, b);
        // a's stored row is shown as saved (99, with unstored columns empty) and listed after b,
        // whose row is scored fresh.
        assertEquals(List.of(b, a), List.copyOf(rows.keySet()));
        has(rows.get(a), "totalscore 99 inforcollect 0");
        has(rows.get(b), "totalscore 4");
        sql("hr", "t_homs_orgchgbill", "fid,fcreatorid,fbillstatus", 1, b, "C");
        // b's row is stored now, so a new org bill does not change it on a plain search.
        has(search(view, false, a, b).get(b), "totalscore 4 orgbill 0");
        // With isnew both trainees are scored again and a's old row is replaced, not added to: a
        // gets 4 with no bills, and b gets 2 + 4 = 6.
        rows = search(view, true, a, b);
        has(rows.get(a), "totalscore 4");
        has(rows.get(b), "totalscore 6 orgbill 2");
        assertEquals(1, stored(a).size());
        assertEquals(4, stored(a).get(0).getInt("totalscore"));
        assertEquals(6, stored(b).get(0).getInt("totalscore"));
    }
}
