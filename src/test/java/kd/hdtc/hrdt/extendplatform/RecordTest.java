/*
 * Builds one modelling record by hand and checks the forms that read it: the record list, its
 * detail, the rollback script and the code package. record() saves two abilities on model emp and
 * a record with one entry row for each. list(menu) opens either list variant: without menulist the
 * list shows rollbackdata and hides downcodepackage, and the detail shows its operate panel; with
 * menulist both are reversed. Downloads are checked by reading the file behind their URL.
 */
package kd.hdtc.hrdt.extendplatform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The modelling records: their list, their detail, the code package and the rollback script. */
class RecordTest extends ExtendPlatformTest {

    /**
     * Id of the record saved by record(), selected in the list by each test.
     */
    long record;

    /** A record of model emp: ability a1 created form extp_emp and model types 11, 12 (its full result in the tag); a2 user 5. */
    void record() {
        models();
        DynamicObject a1 = save("hrdt_bizmodelability", "number", "a1", "name", "建模", "bizmodel", id(entity));
        DynamicObject a2 = save("hrdt_bizmodelability", "number", "a2", "name", "授权", "bizmodel", id(entity));
        DynamicObject rec = kd.bos.servicehelper.BusinessDataServiceHelper.newDynamicObject("hrdt_bizmodelrecord");
        rec.set("bizmodel", id(entity));
        DynamicObject row = rec.getDynamicObjectCollection("entryentity").addNew();
        row.set("ability", id(a1));
        String result = "{\"meta\":[{\"number\":\"extp_emp\"}],\"data\":[{\"number\":\"hrdt_bizmodeltype\",\"ids\":[11,12]}]}";
        // Only a 20-character prefix goes in result, which is not valid JSON, so rows parsed from
        // the full text show the detail reads result_tag.
        row.set("result", result.substring(0, 20));
        row.set("result_tag", result);
        row = rec.getDynamicObjectCollection("entryentity").addNew();
        row.set("ability", id(a2));
        row.set("result", "{\"data\":[{\"number\":\"bos_user\",\"ids\":[5]}]}");
        SaveServiceHelper.save(new DynamicObject[] {rec});
        record = id(rec);
    }

    /**
     * The menulist parameter is set only for the menu variant.
     */
    static ListView list(boolean menu) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("hrdt_bizmodelrecord");
        if (menu) {
            parameter.setCustomParam("menulist", "1");
        }
        return (ListView) FormView.open(parameter);
    }

    static List<String> column(FormView view, String entry, String field) {
        return view.getModel().getEntryEntity(entry).stream().map(r -> r.getString(field)).toList();
    }

    /**
     * The download URL must be a file URI; Path.of throws for other schemes.
     */
    static String text(String url) throws Exception {
        return Files.readString(Path.of(URI.create(url)), StandardCharsets.UTF_8);
    }

    @Test
    void viewDetailShowsWhatEachToolCreated() {
        record();
        ListView list = list(false);
        assertTrue(list.isVisible("rollbackdata"));
        assertFalse(list.isVisible("downcodepackage"));
        list.select(record);
        list.invokeOperation("viewdetail");
        FormView detail = list.getChildren().get(0);
        assertEquals("emp", detail.getModel().getValue("bizmodelnumber"));
        assertEquals(List.of("extp_emp"), column(detail, "metaentity", "metanumber"));
        assertEquals(List.of("员工档案"), column(detail, "metaentity", "metaname"));
        assertEquals(List.of("建模"), column(detail, "metaentity", "metaability"));
        // The data rows are sorted because their order is not asserted; ids of one table are
        // joined with commas, as in 11,12.
        assertEquals(List.of("11,12", "5"), column(detail, "dataentity", "dataid").stream().sorted().toList());
        // Table names are the entity numbers prefixed with t_.
        assertTrue(column(detail, "dataentity", "datatable").contains("t_hrdt_bizmodeltype"));
        assertTrue(detail.isVisible("operatepanel"));
    }

    @Test
    void abilityLinkShowsThatRowOnly() {
        record();
        ListView list = list(false);
        // List row 1 is the record's second entry row, ability a2, so the detail shows only its
        // bos_user data and no meta rows.
        list.hyperLinkClick("ability_name", 1);
        FormView detail = list.getChildren().get(0);
        assertEquals(List.of("bos_user"), column(detail, "dataentity", "datanumber"));
        assertEquals(0, detail.getModel().getEntryRowCount("metaentity"));
    }

    @Test
    void rollbackOpensOneDetailWhoseRollbackDownloadsTheScript() throws Exception {
        record();
        ListView list = list(false);
        // Rollback needs exactly one selected record; with two it shows a tip and opens nothing.
        list.select(record, id(save("hrdt_bizmodelrecord", "bizmodel", id(unit))));
        list.invokeOperation("rollbackdata");
        assertEquals(List.of("请选择一条回滚"), list.getNotificationTexts("tip"));
        assertTrue(list.getChildren().isEmpty());
        list.select(record);
        list.invokeOperation("rollbackdata");
        FormView detail = list.getChildren().get(0);
        detail.invokeOperation("rollbackdata");
        assertEquals(List.of("下载成功"), detail.getNotificationTexts("success"));
        String script = text(detail.getDownloads().get(0));
        // The delete for bos_user, from the second entry row, must come before the one for the
        // first row's hrdt_bizmodeltype.
        assertTrue(script.indexOf("DELETE FROM t_bos_user WHERE fid IN (5);")
            < script.indexOf("DELETE FROM t_hrdt_bizmodeltype WHERE fid IN (11,12);"), script);
        // The created form appears only as an SQL comment, not as a delete.
        assertTrue(script.contains("-- form extp_emp"), script);
    }

    @Test
    void menuListDownloadsTheCodePackage() throws Exception {
        record();
        ListView list = list(true);
        assertFalse(list.isVisible("rollbackdata"));
        list.select(record);
        list.invokeOperation("downcodepackage");
        assertEquals(List.of("下载成功"), list.getNotificationTexts("success"));
        // The package is a zip whose first entry is named after the model number and the record
        // id.
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(Path.of(URI.create(list.getDownloads().get(0)))))) {
            ZipEntry entry = zip.getNextEntry();
            assertEquals("emp_" + record + ".json", entry.getName());
            String pack = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(pack.contains("\"table\":\"t_hrdt_bizmodeltype\"") && pack.contains("\"grade\""), pack);
        }
        // With nothing selected the download fails with an error message.
        list.select();
        list.invokeOperation("downcodepackage");
        assertEquals(List.of("下载失败"), list.getNotificationTexts("error"));
        list.select(record);
        list.invokeOperation("viewdetail");
        // The detail opened from the menu variant hides its operate panel.
        assertFalse(list.getChildren().get(0).isVisible("operatepanel"));
    }
}
