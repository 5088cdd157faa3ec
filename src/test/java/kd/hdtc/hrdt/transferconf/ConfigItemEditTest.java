/*
 * Checks the config item edit form and the add form: flags derived from the business entity, the
 * related config item, key field choices, the related entity tree rows, the buttons shown after
 * modify, and the field paths offered for a related entity. Items are saved with a bizentity and
 * opened in view status by primary key before controls and model values are read back.
 */
package kd.hdtc.hrdt.transferconf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The config item edit form and the related-entity rows of the config item pages. */
class ConfigItemEditTest extends ConfTest {

    private static DynamicObject entity(String number) {
        return save("bos_entityobject", "number", number);
    }

    private static DynamicObject item(String name, DynamicObject entity) {
        return save("hrdt_configitems", "number", name, "name", name, "bizentity", entity.getPkValue());
    }

    /**
     * Saves again before opening because callers change an item's tree rows after item() first
     * saved it.
     */
    private static FormView open(DynamicObject item) {
        SaveServiceHelper.save(new DynamicObject[] {item});
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("hrdt_configitems");
        parameter.setPkId(item.getPkValue());
        // View status keeps the row buttons hidden until modify.
        parameter.setStatus(OperationStatus.VIEW);
        return FormView.open(parameter);
    }

    private static List<String> choices(FormView view, String key) {
        return ((ComboEdit) view.getControl(key)).getComboItems().stream().map(c -> c.getValue()).collect(Collectors.toList());
    }

    /**
     * An item for tc_hisentity is expected to be marked as history and control entity, with
     * needallhis enabled and orgitem as its related config item.
     */
    @Test
    void editDerivesFromTheEntityAndModifyShowsTheRowButtons() {
        DynamicObject org = entity("bos_org");
        item("orgitem", org);
        DynamicObject his = item("his", entity("tc_hisentity"));
        // The child row, id 12 under pid 11, is added before its parent; the form must list the
        // parent first.
        DynamicObjectCollection rows = his.getDynamicObjectCollection("treeentryentity");
        DynamicObject child = rows.addNew();
        child.set("id", 12L);
        child.set("pid", 11L);
        DynamicObject top = rows.addNew();
        top.set("id", 11L);
        // The top row relates to bos_org, whose item orgitem should then show as the related
        // config item.
        top.set("relentity", org.getPkValue());
        FormView view = open(his);
        IDataModel model = view.getModel();
        assertFalse(view.isVisible("newentry"));
        assertEquals(true, model.getValue("ishismod"));
        assertTrue(view.isEnabled("needallhis"));
        assertEquals(true, model.getValue("iscontrolentity"));
        assertEquals("orgitem", model.getValue("relconfigitem"));
        assertTrue(choices(view, "keyfields").containsAll(List.of("boid", "createorg")));
        assertEquals(List.of(11L, 12L), model.getEntryEntity("treeentryentity").stream()
                .map(r -> r.getLong("id")).collect(Collectors.toList()));
        assertFalse(((TreeEntryGrid) view.getControl("treeentryentity")).isCollapse());
        // Modify must show the add-row button while locking relentity on existing rows.
        view.invokeOperation("modify");
        assertTrue(view.isVisible("newentry"));
        assertFalse(view.isEnabled("relentity", 0));
        // The option is passed into save so the form can set ispagesave on it.
        OperateOption option = OperateOption.create();
        view.invokeOperation("save", option);
        assertEquals("true", option.getVariableValue("ispagesave"));
    }

    /**
     * An entity without history or control fields gives both flags false, disables needallhis and
     * leaves relconfigitem an empty string rather than null.
     */
    @Test
    void anEntityWithoutHistoryOrControlFieldsGivesNoFlags() {
        FormView view = open(item("plain", entity("hrdt_configgroup")));
        assertEquals(false, view.getModel().getValue("ishismod"));
        assertFalse(view.isEnabled("needallhis"));
        assertEquals(false, view.getModel().getValue("iscontrolentity"));
        assertEquals("", view.getModel().getValue("relconfigitem"));
    }

    /**
     * Picking a related entity for an add-form row must list its field paths, entry fields as
     * entry.field, but not the entry itself.
     */
    @Test
    void pickingARelatedEntityListsItsFieldPathsForTheRow() {
        FormView view = FormView.open("hrdt_addconfigitems");
        view.getModel().createNewEntryRow("treeentryentity");
        view.setValue("relentity", entity("tc_hisentity").getPkValue(), 0);
        List<String> paths = choices(view, "relfield");
        assertTrue(paths.containsAll(List.of("boid", "createorg", "lines.note")), paths.toString());
        assertFalse(paths.contains("lines"));
    }
}
