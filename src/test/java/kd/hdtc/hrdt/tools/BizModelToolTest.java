/*
 * Drives the business model tool form through the ToolTest helpers: opening it for a unit, copying
 * from an existing model, prefixing field codes and filtering its model picker. Each test builds
 * its own unit and models, opens the form with custom parameters as a tool page would, sets values
 * and invokes operations on the returned FormView, then asserts on model values, control state,
 * return data and what the store holds afterwards. Entry rows are compared as joined strings, so
 * one assertion checks row order and every column at once.
 */
package kd.hdtc.hrdt.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class BizModelToolTest extends ToolTest {

    /**
     * Flattens an entry into one string: each row's named fields joined by spaces, rows joined by
     * commas, in entry order, e.g. "a1 b1,a2 b2" for two rows and fields a,b; a null value is
     * joined as the text null, which the copy test expects.
     */
    private static String rows(IDataModel model, String entry, String... fields) {
        return model.getEntryEntity(entry).stream().map(r -> List.of(fields).stream().map(r::getString)
            .collect(Collectors.joining(" "))).collect(Collectors.joining(","));
    }

    /**
     * Follows a new tool from opening to save-and-effect: the unit id passed as a custom parameter
     * must land in bizmodel, and the template combo must list exactly the two inherit rows unit()
     * saved, in that loop's order.
     */
    @Test
    void newToolOffersTheUnitsTemplatesListsTheirFieldsAndSavesAndEffects() {
        DynamicObject unit = unit();
        FormView view = open("hrdt_bizmodeltool", "bizmodel.id", unit);
        assertEquals("业务模型工具", view.getFormShowParameter().getCaption());
        assertEquals(id(unit), view.getModel().getDataEntity().getLong("bizmodel.id"));
        ComboEdit templates = view.getControl("inherittpl");
        assertEquals(List.of("hrpi_nonlinetimeseqtpl", "hrpi_linetimeseqtpl"),
            templates.getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toList()));

        // Choosing a template is expected to fill inheritentryentity with its fields; here only
        // the end date row is not must-input.
        view.setValue("inherittpl", "hrpi_linetimeseqtpl");
        assertEquals("person 人员 true,bsed 生效日期 true,bsled 失效日期 false",
            rows(view.getModel(), "inheritentryentity", "inheritfieldnumber", "inheritfieldname", "inheritmustinput"));
        // Number and field code are entered in mixed case; both are expected back lower-cased, as
        // hrpi_skill and level.
        view.setValue("number", "Hrpi_Skill");
        // The row must exist before values can be set at index 0.
        view.getModel().createNewEntryRow("entryentity");
        view.setValue("fieldcode", "Level", 0);
        // The extended-attribute cell is enabled per type: a date field disables it and switching
        // the same row to a text field enables it again.
        view.setValue("fieldtype", "DateField", 0);
        assertFalse(view.isEnabled("fieldextattrname", 0));
        view.setValue("fieldtype", "TextField", 0);
        assertTrue(view.isEnabled("fieldextattrname", 0));
        assertEquals("hrpi_skill level", view.getModel().getValue("number") + " " + view.getModel().getValue("fieldcode", 0));

        // Save-and-effect must both close the form and return the lower-cased number under
        // selectedNodeId.
        view.invokeOperation("saveandeffect");
        assertEquals(Map.of("selectedNodeId", "hrpi_skill"), view.getReturnData());
        assertTrue(view.isClosed());
        // Reads back through the query service, aliasing the entry field as code, so the check
        // covers what was stored and not only the view's model.
        DynamicObject stored = QueryServiceHelper.queryOne("hrdt_bizmodeltool", "number,entryentity.fieldcode as code",
            new QFilter[] {new QFilter("bizmodel.id", "=", id(unit))});
        assertEquals("hrpi_skill level", stored.getString("number") + " " + stored.getString("code"));
        // Opens the model record list; it must stay empty because unit() gave the unit no tool
        // ability.
        ListShowParameter records = new ListShowParameter();
        records.setBillFormId("hrdt_bizmodelrecord");
        assertTrue(((ListView) FormView.open(records)).getRecords().isEmpty(), "the unit offers no model tool ability");
    }

    /**
     * With sourcetype copy and a model id, bizmodel is expected to move to the model's parent
     * unit, and name, description and template to be filled from the model.
     */
    @Test
    void copyFillsModelNameTemplateAndOwnFieldsWithTheTemplateLocked() {
        DynamicObject unit = unit();
        DynamicObject model = model(unit, "hrpi_pereduexp");
        // The description is saved before opening so the copy has something to pick up; model()
        // already named it entity plus 模型.
        model.set("description", "学历");
        SaveServiceHelper.save(new DynamicObject[] {model});
        FormView view = open("hrdt_bizmodeltool", "sourcetype", "copy", "bizmodel.id", model);
        IDataModel m = view.getModel();
        assertEquals(id(unit), m.getDataEntity().getLong("bizmodel.id"));
        assertEquals("hrpi_pereduexp模型 学历 hrpi_nonlinetimeseqmultpl",
            String.join(" ", m.getDataEntity().getString("name"), m.getDataEntity().getString("description"), m.getDataEntity().getString("inherittpl")));
        // Template and model must both be locked in a copy.
        assertFalse(view.isEnabled("inherittpl") || view.isEnabled("bizmodel"));
        // The copied own fields keep this order; the text field has no extended attributes, so its
        // cell is null, while the combo cell lists its captions.
        assertEquals("TextField school 学校 null,ComboField degree 学位 学士,硕士",
            rows(m, "entryentity", "fieldtype", "fieldcode", "fieldname", "fieldextattrname"));
        assertEquals("person", rows(m, "inheritentryentity", "inheritfieldnumber"));
    }

    /**
     * With kd.isv set to abc, a code lacking that prefix gets abc_ in front and is lower-cased,
     * while one already starting with abc is kept exactly, mixed case included.
     */
    @Test
    void fieldCodeGetsTheIsvPrefixUnlessItHasIt() {
        System.setProperty("kd.isv", "abc");
        FormView view = open("hrdt_bizmodeltool");
        view.getModel().createNewEntryRow("entryentity");
        view.setValue("fieldcode", "Level", 0);
        assertEquals("abc_level", view.getModel().getValue("fieldcode", 0));
        view.setValue("fieldcode", "abcLevel", 0);
        assertEquals("abcLevel", view.getModel().getValue("fieldcode", 0));
    }

    /**
     * Of three models, only kept has an enabled ability of this tool: hrpi_b's ability is of the
     * person tool and hrpi_c's ability of this tool is saved with enable 0.
     */
    @Test
    void modelPickerKeepsOnlyModelsWithAnEnabledAbilityOfTheTool() {
        DynamicObject unit = unit();
        DynamicObject kept = model(unit, "hrpi_a", BIZ_TOOL);
        model(unit, "hrpi_b", PERSON_TOOL);
        save("hrdt_bizmodelability", "bizmodel", model(unit, "hrpi_c"), "tool", BIZ_TOOL, "enable", "0");
        // models() loads hrdt_bizmodel with the picker's own QFilters, so this checks the filter
        // itself rather than a rendered list.
        assertEquals(List.of(kept.getPkValue()), models(open("hrdt_bizmodeltool").openF7("bizmodel").getListFilterParameter().getQFilters()));
    }
}
