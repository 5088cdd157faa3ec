/*
 * Tests the business model forms and lists by opening them through FormView. The records come from
 * ExtendPlatformTest's models() and its type constants, or are saved here. Records are opened in
 * EDIT status so the tests can see a plug-in switch them to VIEW. Lists take an optional level
 * custom parameter, and results are compared through the number column in display order.
 */
package kd.hdtc.hrdt.extendplatform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

/** The business model, entity detail and ability forms and the model, type and ability lists. */
class BizModelFormsTest extends ExtendPlatformTest {

    static FormView edit(String form, DynamicObject record) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(form);
        parameter.setPkId(record.getPkValue());
        parameter.setStatus(OperationStatus.EDIT);
        return FormView.open(parameter);
    }

    static ListView list(String entity, String level) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(entity);
        if (level != null) {
            // The level is set only when given, so a null level opens the list without a level
            // filter.
            parameter.setCustomParam("level", level);
        }
        return (ListView) FormView.open(parameter);
    }

    static List<String> numbers(ListView list) {
        return list.getRecords().stream().map(r -> r.getString("number")).toList();
    }

    @Test
    void modelFormFollowsTheTypeAndPicksTheUnit() {
        long app = id(save("bos_devportal_bizapp", "number", "hr"));
        save("bos_funcpacket", "number", "pk1", "app", app, "name", "人员管理");
        DynamicObject model = save("hrdt_bizmodel", "number", "per", "name", "人员", "bizmodeltype", UNIT,
            "bizapp", app, "bizunit", "pk1");
        FormView form = edit("hrdt_bizmodel", model);
        assertEquals("人员管理", form.getModel().getValue("bizunitname"));
        assertTrue(form.isVisible("bizmodelpanelap") && form.isVisible("bizapp") && form.isMustInput("bizunitname"));
        assertFalse(form.isVisible("mainentity") || form.isMustInput("mainentity"));

        // An entry row is added first so that changing the type can be seen clearing it.
        form.getModel().createNewEntryRow("inheritentryentity");
        // Switching to ENTITY clears bizapp and the inherit entries and swaps which fields are
        // shown and required.
        form.setValue("bizmodeltype", ENTITY);
        assertNull(form.getModel().getValue("bizapp"));
        assertEquals(0, form.getModel().getEntryRowCount("inheritentryentity"));
        assertTrue(form.isVisible("mainentity") && form.isMustInput("mainentity") && form.isVisible("subentityflex"));
        assertFalse(form.isVisible("bizapp") || form.isMustInput("bizapp"));

        // Without a business app, the unit picker only reports an error. Once the app is set, the
        // picker gets the app id as a string custom parameter, and its returned nodeid and
        // nodename fill bizunit and bizunitname.
        form.click("bizunitname");
        assertEquals(List.of("请先选择所属业务领域。"), form.getNotificationTexts("error"));
        form.setValue("bizapp", app);
        form.click("bizunitname");
        FormView picker = form.getChildren().get(0);
        assertEquals(String.valueOf(app), picker.getFormShowParameter().getCustomParam("appid"));
        picker.returnDataToParent(Map.of("nodeid", "pk2", "nodename", "考勤"));
        picker.close();
        assertEquals("考勤", form.getModel().getValue("bizunitname"));
        assertEquals("pk2", form.getModel().getValue("bizunit"));
    }

    @Test
    void modelPickersKeepTheAllowedLevelsAndModels() {
        models();
        FormView form = edit("hrdt_bizmodel", entity);
        ListShowParameter types = form.openF7("bizmodeltype");
        // The type F7 carries level 3 and lists only bizunit and entity. The main entity F7 is
        // limited to base and bill form models.
        assertEquals("3", types.getCustomParam("level"));
        assertEquals(List.of("bizunit", "entity"), numbers((ListView) FormView.open(types)));
        ListShowParameter forms = form.openF7("mainentity");
        assertEquals("modeltype in [BaseFormModel, BillFormModel]", forms.getListFilterParameter().getQFilters().get(0).toString());
    }

    @Test
    void entityDetailListsTheMainEntityFieldsNewestFirst() {
        models();
        FormView detail = edit("hrdt_bizmodel_entity", entity);
        List<DynamicObject> rows = detail.getModel().getEntryEntity("subentryentity_show");
        // number is expected last and rate first, and extension and inherited fields are told
        // apart by the isext and isinherit flags.
        assertEquals(List.of("rate", "kind", "grade", "level", "name", "number"),
            rows.stream().map(r -> r.getString("fieldcode")).toList());
        DynamicObject grade = rows.get(2);
        assertEquals("ComboField", grade.getString("fieldtype"));
        assertEquals("职级", grade.getString("fieldname"));
        // A combo field's config lists its items joined by commas. The kind field's config is a
        // display name.
        assertEquals("初级,高级", grade.getString("fieldconfig"));
        assertEquals("业务模型类型", rows.get(1).getString("fieldconfig"));
        assertTrue(grade.getBoolean("isext") && !grade.getBoolean("isinherit"));
        assertTrue(rows.get(5).getBoolean("isinherit") && !rows.get(5).getBoolean("isext"));
    }

    @Test
    void abilityFormLocksWhatItMust() {
        models();
        DynamicObject ability = save("hrdt_bizmodelability", "number", "a1", "name", "能力", "bizmodel", id(unit),
            "bizmodeltype", UNIT, "enable", "0", "issyspreset", true);
        FormView form = edit("hrdt_bizmodelability", ability);
        // A preset ability opens in VIEW with modify hidden and number and tool locked.
        assertEquals(OperationStatus.VIEW, form.getFormShowParameter().getStatus());
        assertFalse(form.isVisible("bar_modify"));
        assertFalse(form.isEnabled("number") || form.isEnabled("tool"));
        ListShowParameter models = form.openF7("bizmodel");
        assertEquals("3", models.getCustomParam("level"));
        // The model F7 at level 3 lists hr and per but not emp.
        assertEquals(List.of("hr", "per"), numbers((ListView) FormView.open(models)));

        FormView added = FormView.open("hrdt_bizmodelability");
        assertEquals(OperationStatus.ADDNEW, added.getFormShowParameter().getStatus());
        assertTrue(added.isVisible("bar_modify") && added.isEnabled("number"));
        // A new ability passes no level to the model picker.
        assertNull(added.openF7("bizmodel").getCustomParam("level"));
    }

    @Test
    void listsFilterByLevelAndOrder() {
        models();
        // With no level all three models appear, while level 1 keeps only hr. Level 2 shows three
        // of the four types.
        assertEquals(List.of("hr", "per", "emp"), numbers(list("hrdt_bizmodel", null)));
        assertEquals(List.of("hr"), numbers(list("hrdt_bizmodel", "1")));
        assertEquals(List.of("bizsubarea", "bizunit", "entity"), numbers(list("hrdt_bizmodeltype", "2")));
        assertEquals(4, list("hrdt_bizmodeltype", null).getRecords().size());
    }

    @Test
    void abilityTreeListsModelsInTheirOrder() {
        models();
        // The new model with index 1 under area is expected first among area's children, ahead of
        // 人员.
        save("hrdt_bizmodel", "number", "adm", "name", "行政", "index", 1, "parent", id(area), "bizmodeltype", UNIT);
        ListView list = list("hrdt_bizmodelability", null);
        // Refreshing node "0" loads the tree from its root before its children are read.
        list.refreshNode("0");
        var root = list.getTreeModel().getRoot();
        assertEquals("人力", root.getChildren().get(0).getText());
        assertEquals(List.of("行政", "人员"), root.getChildren().get(0).getChildren().stream().map(n -> n.getText()).toList());
    }
}
