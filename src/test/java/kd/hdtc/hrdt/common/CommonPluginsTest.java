/*
 * Tests the shared plug-ins by opening forms and lists through FormView against records saved into
 * the fresh store each test gets. It covers view versus edit status and the modify button on base
 * data, the new and delete buttons on lists when an ISV property is set, and the production gate
 * on tool pages driven by a base config value. It also covers the icon picker round trip and the
 * import page's hidden options. The record helper always asks for EDIT, so a VIEW status seen
 * afterwards must come from a plug-in.
 */
package kd.hdtc.hrdt.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Vector;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdt.HostTest;
import kd.hdtc.hrdt.formplugin.web.common.form.HRDTBaseImportEditPlugin;

/** The common plug-ins on the forms and lists of this product that use them. */
class CommonPluginsTest extends HostTest {

    private static FormView record(String form, Object pk) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(form);
        p.setPkId(pk);
        p.setStatus(OperationStatus.EDIT);
        return FormView.open(p);
    }

    private static FormView list(String entity) {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(entity);
        return FormView.open(p);
    }

    @Test
    void baseDataRecordsOpenInViewAndOnlyEnabledOwnOnesCanBeModified() {
        // A new record with no pk keeps ADDNEW; only an opened existing record is switched to
        // VIEW.
        assertEquals(OperationStatus.ADDNEW, FormView.open("hrdt_knowledge").getFormShowParameter().getStatus());
        FormView own = record("hrdt_knowledge", id(save("hrdt_knowledge", "number", "k1", "enable", "1")));
        assertEquals(OperationStatus.VIEW, own.getFormShowParameter().getStatus());
        assertTrue(own.isVisible("bar_modify"));
        // An enable value of "0" hides the modify button even on a non-preset record. A preset
        // record hides it even when enabled.
        assertFalse(record("hrdt_knowledge", id(save("hrdt_knowledge", "enable", "0"))).isVisible("bar_modify"));
        FormView preset = record("hrdt_workitemset", id(save("hrdt_workitemset", "enable", "1", "issyspreset", true)));
        assertEquals(OperationStatus.VIEW, preset.getFormShowParameter().getStatus());
        assertFalse(preset.isVisible("bar_modify"));
    }

    @Test
    void listHidesNewAndDeleteOutsideTheVendorsIsv() {
        FormView vendor = list("hrdt_bizmodeltype");
        assertTrue(vendor.isVisible("tblnew") && vendor.isVisible("tbldel"));
        // Setting kd.isv to another name hides both buttons. HostTest clears this property before
        // each test, so the first list sees the default.
        System.setProperty("kd.isv", "acme");
        FormView partner = list("hrdt_bizmodeltype");
        assertFalse(partner.isVisible("tblnew"));
        assertFalse(partner.isVisible("tbldel"));
    }

    @Test
    void productionOpensTheToolPagesOnlyWhenEnabledInBaseConfig() {
        assertTrue(FormView.open("hrdt_bizmodeltool").isOpened());
        assertTrue(list("hrdt_bizmodeltool").isOpened());
        System.setProperty("kd.env.prod", "true");
        FormView form = FormView.open("hrdt_bizmodeltool");
        assertFalse(form.isOpened());
        assertEquals(List.of("生产环境不支持使用该功能。"), form.getNotificationTexts("error"));
        assertFalse(list("hrdt_bizmodeltool").isOpened());
        // The test expects a value of "1" to leave the pages closed and " TRUE " to open them. So
        // the setting is read as a padded, upper-case-tolerant true, not as a number.
        DynamicObject config = save("hrdt_baseconfig", "number", "hrdt_prod_function_enable", "value", "1");
        assertFalse(FormView.open("hrdt_bizmodeltool").isOpened());
        config.set("value", " TRUE ");
        // The changed config must be saved again before the next open can see it.
        SaveServiceHelper.save(new DynamicObject[] {config});
        assertTrue(FormView.open("hrdt_bizmodeltool").isOpened());
        assertTrue(list("hrdt_bizmodeltool").isOpened());
    }

    /**
     * Clicks the icon control and answers the newest child view, which is the picker just opened.
     * It passes a map holding the value, or null to act like closing without a choice.
     */
    private static void pickIcon(FormView view, String value) {
        view.click("vectorap");
        List<FormView> pickers = view.getChildren();
        FormView picker = pickers.get(pickers.size() - 1);
        picker.returnDataToParent(value == null ? null : Collections.singletonMap("value", value));
        picker.close();
    }

    @Test
    void iconPickerSetsStoresAndClearsTheIcon() {
        FormView set = FormView.open("hrdt_workitemset");
        set.click("vectorap");
        FormShowParameter shown = set.getShownForms().get(0);
        assertEquals("ide_vectorlist", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        pickIcon(set, "kdfont kdfont-gongju");
        set.invokeOperation("save");

        FormView reopened = record("hrdt_workitemset", set.getModel().getDataEntity().getPkValue());
        Vector icon = reopened.getControl("vectorap");
        assertEquals("kdfont kdfont-gongju", icon.getFontClass());
        // A null return leaves the stored value and icon as they were. A blank value switches the
        // icon to the other font class and stores an empty string.
        pickIcon(reopened, null);
        assertEquals("kdfont kdfont-gongju", reopened.getModel().getValue("vectorapvalue"));
        pickIcon(reopened, " ");
        assertEquals("kdfont kdfont-tianjia", icon.getFontClass());
        assertEquals("", reopened.getModel().getValue("vectorapvalue"));
    }

    @Test
    void importPageHidesItsOptionsBeforeItIsPrepared() {
        FormView page = FormView.open("hrdt_baseimport");
        assertFalse(page.isVisible("radiofield1"));
        assertFalse(page.isVisible("radiofield2"));
        // a context of another class keeps its view out of reach: the options stay, the setup still runs
        FormView other = FormView.open("hrdt_knowledge");
        // The empty braces make an anonymous subclass of ImportContext. Passing null and an empty
        // list for the other arguments shows that setContext completes without them.
        ImportContext ctx = new ImportContext(other) {
        };
        new HRDTBaseImportEditPlugin().setContext(null, ctx, List.of());
        assertTrue(other.isVisible("radiofield1"));
    }
}
