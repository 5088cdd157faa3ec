/*
 * Opens the batch model tool as a child of the client page, with a unit as its model, and saves
 * one entity model for each entry row. batch() fills two rows with the main entities
 * hrpi_pereduexp and hrpi_perregion. The success test checks the picker, the names taken from the
 * main entity, the new models and the record of the unit. The failure test makes the second row's
 * number collide with an existing model, so nothing is saved.
 */
package kd.hdtc.hrdt.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.QueryServiceHelper;

class BatchToolTest extends ToolTest {

    /**
     * The unit's id goes in as a string; the child at index 0 is the batch form only while the
     * parent has no other children.
     */
    private static FormView batch(FormView parent, DynamicObject unit) {
        kd.bos.form.FormShowParameter parameter = new kd.bos.form.FormShowParameter();
        parameter.setFormId("hrdt_batchbizmodeltool");
        parameter.setCustomParam("bizmodel.id", String.valueOf(id(unit)));
        parent.showForm(parameter);
        FormView view = parent.getChildren().get(0);
        view.getModel().batchCreateNewEntryRow("entryentity", 2);
        view.setValue("mainentity", save("bos_entityobject", "number", "hrpi_pereduexp", "name", "教育经历").getPkValue(), 0);
        view.setValue("mainentity", save("bos_entityobject", "number", "hrpi_perregion", "name", "户籍信息").getPkValue(), 1);
        return view;
    }

    @Test
    void batchCreatesOneEntityModelPerRowUnderTheUnit() {
        DynamicObject unit = unit();
        save("hrdt_bizmodelability", "bizmodel", unit, "tool", save("hrdt_tool", "number", "hrdt_batchbizmodeltool"), "enable", "1");
        FormView parent = FormView.open("hrdt_extendplatform");
        FormView view = batch(parent, unit);
        save("bos_entityobject", "number", "hrpi_nonlinetimeseqtpl");
        save("bos_entityobject", "number", "hrpi_linetimeseqtpl");
        // The mainentity picker's filter leaves only the two templates, not the entities already
        // picked for the rows.
        ListShowParameter picker = view.openF7("mainentity", 0);
        assertEquals(Set.of("hrpi_nonlinetimeseqtpl", "hrpi_linetimeseqtpl"), QueryServiceHelper.query(picker.getBillFormId(), "number",
            picker.getListFilterParameter().getQFilters().toArray(new QFilter[0])).stream().map(r -> r.getString("number")).collect(Collectors.toSet()));
        // Picking a main entity fills the row's number and name from it.
        assertEquals("hrpi_pereduexp 教育经历", view.getModel().getValue("enumber", 0) + " " + view.getModel().getValue("ename", 0));
        // A name edited by hand is the name the new model keeps.
        view.setValue("ename", "户籍", 1);

        view.invokeOperation("cus_save");
        assertEquals(List.of("保存成功。"), parent.getNotificationTexts("success"));
        // On success the form returns the unit's node id to the page and closes.
        assertEquals(Map.of("selectedNodeId", "hrpi_unit"), view.getReturnData());
        assertTrue(view.isClosed());
        // Each row becomes an entity-type model under the unit, numbered after its main entity.
        assertEquals("hrpi_pereduexp 教育经历 entity hrpi_pereduexp,hrpi_perregion 户籍 entity hrpi_perregion",
            QueryServiceHelper.query("hrdt_bizmodel", "number,name,bizmodeltype.number as type,mainentity.number as entity",
                new QFilter[] {new QFilter("parent.id", "=", id(unit))}).stream()
                .map(r -> String.join(" ", r.getString("number"), r.getString("name"), r.getString("type"), r.getString("entity")))
                .collect(Collectors.joining(",")));
        String result = QueryServiceHelper.queryOne("hrdt_bizmodelrecord", "entryentity.result_tag as result",
            new QFilter[] {new QFilter("bizmodel.id", "=", id(unit))}).getString("result");
        // The record saved for the unit must mention the id of every model created.
        QueryServiceHelper.query("hrdt_bizmodel", "id", new QFilter[] {new QFilter("parent.id", "=", id(unit))})
            .forEach(model -> assertTrue(result.contains(model.getString("id")), result));
    }

    @Test
    void aFailedBatchSaveKeepsTheFormWithTheError() {
        DynamicObject unit = unit();
        // An existing model already numbered hrpi_perregion collides with row 1.
        save("hrdt_bizmodel", "number", "hrpi_perregion");
        FormView view = batch(FormView.open("hrdt_extendplatform"), unit);
        view.invokeOperation("cus_save");
        // The error is shown on the batch form, which stays open.
        assertEquals(List.of("保存失败。"), view.getNotificationTexts("error"));
        assertFalse(view.isClosed());
        // Row 0 is not saved either, so the failing row rolls back the whole batch.
        assertFalse(QueryServiceHelper.exists("hrdt_bizmodel", new QFilter[] {new QFilter("number", "=", "hrpi_pereduexp")}));
    }
}
