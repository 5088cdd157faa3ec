/*
 * Checks the person file tools: default views and must-input flags that follow the business type
 * and the model's template, the filters of the view and model pickers, and refusal of a model
 * whose main entity is missing. Views are opened for models made by ToolTest, values are changed
 * as a user would, and combo items, filters and must-input states are read back. The multi-row
 * tool is checked per row and by reopening after save.
 */
package kd.hdtc.hrdt.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.form.FormView;

class PersonToolsTest extends ToolTest {

    /**
     * Joins a combo's item values with no separator, so items 1 and 2 give "12"; the callers
     * compare against one-character view codes.
     */
    private static String items(FormView view, String key) {
        return ((ComboEdit) view.getControl(key)).getComboItems().stream().map(ComboItem::getValue).collect(Collectors.joining());
    }

    /**
     * For a model with the person tool ability, the file tool opens with its title and pc view 2,
     * and only pcview is required while no business type is set.
     */
    @Test
    void personFileToolFollowsTheModelsTemplateAndFiltersItsViewPickers() {
        DynamicObject model = model(unit(), "hrpi_pereduexp", PERSON_TOOL);
        FormView view = open("hrdt_personfiletool", "bizmodel.id", model);
        assertEquals("人员添加附表", view.getFormTitle().getLocaleValue());
        assertEquals("2", view.getModel().getValue("pcview"));
        assertTrue(view.isMustInput("pcview") && !view.isMustInput("employeepcview"));
        long fileType = id(save("hspm_erfiletype", "number", "edu"));
        view.setValue("filetype", fileType);
        // Compares the filters' toString, so their order and exact text are part of the
        // expectation; employee is false before business type 1 is chosen.
        assertEquals("[erfiletype.id = " + fileType + ", employee = false]",
            view.openF7("personfileviews").getListFilterParameter().getQFilters().toString());
        view.setValue("biztype", "1");
        assertEquals("[erfiletype.id = " + fileType + ", employee = true]", view.openF7("pcfileviews").getListFilterParameter().getQFilters().toString());
        // Business type 1 swaps the required views: both employee views become must-input and
        // pcview no longer is.
        assertTrue(view.isMustInput("employeepcview") && view.isMustInput("employeemobileview") && !view.isMustInput("pcview"));
    }

    /**
     * Runs the same checks for two main entities with the view code each should yield, 2 for
     * hrpi_pereduexp and 1 for hrpi_perregion, passing the entity as the failure message.
     */
    @Test
    void viewsFollowTheBusinessTypeAndWhetherTheTemplateIsMultiRow() {
        DynamicObject unit = unit();
        for (String[] c : new String[][] {{"hrpi_pereduexp", "2"}, {"hrpi_perregion", "1"}}) {
            DynamicObject model = model(unit, c[0]);
            FormView person = open("hrdt_personfiletool", "bizmodel.id", model);
            FormView cadre = open("hrdt_cadrefiletool", "bizmodel.id", model);
            // Person and cadre tools must open with the same default pc view.
            assertEquals(c[1] + c[1], "" + person.getModel().getValue("pcview") + cadre.getModel().getValue("pcview"), c[0]);
            person.setValue("biztype", "1");
            // After business type 1, region becomes 1, and the employee pc view takes the case's
            // code, which is also the only item each employee combo offers.
            assertEquals("1" + c[1] + c[1] + c[1], person.getModel().getValue("region") + "" + person.getModel().getValue("employeepcview")
                + items(person, "employeepcview") + items(person, "employeemobileview"), c[0]);

            FormView mul = open("hrdt_mulpersonfiletool", "bizmodel.id", model);
            // Row 0 goes to type 1 and back to 0, which must clear its employee views and give
            // region 3 with the pc view; row 1 keeps type 1.
            mul.getModel().batchCreateNewEntryRow("personfileentry", 2);
            mul.setValue("biztype", "1", 0);
            mul.setValue("biztype", "0", 0);
            mul.setValue("biztype", "1", 1);
            // Per row: region, pcview, employeepcview, employeemobileview; a null field is joined
            // as null.
            assertEquals("3 " + c[1] + " null null,1 null " + c[1] + " " + c[1], mul.getModel().getEntryEntity("personfileentry").stream()
                .map(r -> String.join(" ", r.getString("region"), r.getString("pcview"), r.getString("employeepcview"), r.getString("employeemobileview")))
                .collect(Collectors.joining(",")), c[0]);
            assertEquals(c[1], items(mul, "employeepcview"));
            // a saved row whose business type was cleared opens again
            mul.setValue("biztype", null, 0);
            // A row saved with its business type cleared must not stop the bill from loading again
            // with both rows.
            mul.invokeOperation("save");
            BillShowParameter again = new BillShowParameter();
            again.setFormId("hrdt_mulpersonfiletool");
            again.setPkId(mul.getModel().getDataEntity().getPkValue());
            assertEquals(2, FormView.open(again).getModel().getEntryRowCount("personfileentry"), c[0]);
        }
    }

    /**
     * Per tool form, with its ability id or none for the sync search, the model picker must keep
     * only the model with that ability, and choosing a model whose main entity cannot be found
     * must raise the error and leave bizmodel empty.
     */
    @Test
    void eachToolsModelPickerKeepsItsToolsModelsAndAModelWithoutMainEntityIsRefused() {
        DynamicObject unit = unit();
        Object[][] forms = {{"hrdt_personfiletool", PERSON_TOOL}, {"hrdt_cadrefiletool", CADRE_TOOL},
            {"hrdt_mulpersonfiletool", MUL_TOOL}, {"hrdt_personmassmaint", MASS_TOOL}, {"hrdt_syncsearch", null}};
        for (Object[] f : forms) {
            String form = (String) f[0];
            // The sync search row has no ability id, so its model gets no ability and its picker
            // filter is not checked.
            DynamicObject model = f[1] == null ? model(unit, "hrpi_gone") : model(unit, form + "_gone", (long) f[1]);
            FormView view = open(form);
            if (f[1] != null) {
                assertEquals(List.of(model.getPkValue()), models(view.openF7("bizmodel").getListFilterParameter().getQFilters()), form);
            }
            view.setValue("bizmodel", id(model));
            // The message embeds the model's name, which model() set to the entity plus 模型.
            assertEquals(List.of("业务模型:" + model.getString("name") + "关联的主实体不存在，请确认"), view.getNotificationTexts("error"), form);
            assertNull(view.getModel().getValue("bizmodel"), form);
        }
    }
}
