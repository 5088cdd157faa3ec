/*
 * Checks the per-type configuration dialogs that a field row's extended-attribute cell opens, and
 * their validation. config() selects a row, clicks the cell and takes the newest child view as
 * that dialog. The tests fill it, confirm with btnok, check the summary written back to the row
 * and that reopening shows the same settings. Changing a row's type is expected to drop its stored
 * config.
 */
package kd.hdtc.hrdt.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;

class FieldDialogTest extends ToolTest {

    /** Clicks the config of that row of the tool and returns the dialog it opens. */
    private static FormView config(FormView tool, int row) {
        // The click acts on the entry's current row, so the row is made current first; otherwise
        // the dialog would belong to another row.
        tool.getModel().setEntryCurrentRowIndex("entryentity", row);
        tool.click("fieldextattrname");
        // Each click appends a new child view and earlier dialogs stay in the list, so the last
        // one is the dialog just opened.
        return tool.getChildren().get(tool.getChildren().size() - 1);
    }

    /**
     * Configures one row of each type, in the order combo, decimal, basedata, text, and then
     * reopens each dialog to see its settings again.
     */
    @Test
    void eachTypesDialogReturnsItsSettingsToTheRowAndShowsThemAgain() {
        // The saved form meta's name, 人员, is what the basedata row's summary should show.
        long person = id(save("bos_formmeta", "number", "hrpi_person", "name", "人员", "dentityid", "hrpi_person"));
        FormView tool = open("hrdt_bizmodeltool");
        String[] types = {"ComboField", "DecimalField", "BasedataField", "TextField"};
        for (int i = 0; i < types.length; i++) {
            // Rows are created and typed in index order, so row i has types[i], which config(tool,
            // i) relies on.
            tool.getModel().createNewEntryRow("entryentity");
            tool.setValue("fieldtype", types[i], i);
        }
        FormView combo = config(tool, 0);
        assertEquals("hrdt_combofielditems", combo.getFormShowParameter().getFormId());
        // Two combo items are added, with values 1 and 2.
        combo.getModel().batchCreateNewEntryRow("entryentity", 2);
        for (int i = 0; i < 2; i++) {
            combo.setValue("caption", i == 0 ? "男" : "女", i);
            combo.setValue("value", String.valueOf(i + 1), i);
        }
        combo.click("btnok");
        assertTrue(combo.isClosed());
        // Only the key set of the returned map is checked, not its values.
        assertEquals(Set.of("type", "value", "alias"), ((Map<?, ?>) combo.getReturnData()).keySet());
        FormView decimal = config(tool, 1);
        decimal.setValue("scale", 4);
        decimal.click("btnok");
        FormView basedata = config(tool, 2);
        basedata.setValue("basedatafield", person);
        basedata.click("btnok");
        FormView text = config(tool, 3);
        text.setValue("MinLength", 2);
        text.setValue("MaxLength", 30);
        text.click("btnok");
        // Expected summaries: the combo captions joined by commas, the decimal scale, the chosen
        // form's name, and the text lengths as [min,max].
        assertEquals("男,女 4 人员 [2,30]", tool.getModel().getEntryEntity("entryentity").stream()
            .map(r -> r.getString("fieldextattrname")).collect(Collectors.joining(" ")));

        // A fresh dialog for row 0 must be prefilled from the row's stored config, so its second
        // item comes back as 女 with value 2.
        DynamicObject item = config(tool, 0).getModel().getEntryEntity("entryentity").get(1);
        assertEquals("女 2", item.getString("caption") + " " + item.getString("value"));
        assertEquals(4, config(tool, 1).getModel().getValue("scale"));
        assertEquals(person, config(tool, 2).getModel().getDataEntity().getLong("basedatafield.id"));
        text = config(tool, 3);
        assertEquals(List.of(2, 30), List.of(text.getModel().getValue("MinLength"), text.getModel().getValue("MaxLength")));
        // Switching row 0 from combo to decimal must clear fieldconfig, so the combo items do not
        // carry over to the new type.
        tool.setValue("fieldtype", "DecimalField", 0);
        assertNull(tool.getModel().getValue("fieldconfig", 0));
    }

    /**
     * Both dialogs are opened on their own and must stay open with errors on confirm: the combo
     * dialog for a repeated value and an empty one, the text dialog for a minimum above the
     * maximum.
     */
    @Test
    void comboDialogReportsARepeatedValueAndRefusesAnEmptyOneTextDialogAMinimumAboveTheMaximum() {
        FormView combo = FormView.open("hrdt_combofielditems");
        combo.getModel().batchCreateNewEntryRow("entryentity", 3);
        combo.setValue("value", "a", 0);
        combo.setValue("value", "a", 1);
        // a row set while another is focused is checked as itself; a cleared value repeats nothing
        combo.getModel().setValue("value", "b", 2);
        combo.setValue("value", null, 1);
        combo.click("btnok");
        // The repeat message comes first, as it is raised when the second a is entered; confirming
        // then finds only the now empty value.
        assertEquals(List.of("第2行“下拉值”与第1行重复。", "“下拉值”不能为空"), combo.getNotificationTexts("error"));
        assertFalse(combo.isClosed());

        FormView text = FormView.open("hrdt_textitems");
        // A minimum of 9 with a maximum of 3 must be refused when confirmed.
        text.setValue("MinLength", 9);
        text.setValue("MaxLength", 3);
        text.click("btnok");
        assertEquals(List.of("最小长度不能大于最大长度，请修改。"), text.getNotificationTexts("error"));
        assertFalse(text.isClosed());
    }
}
