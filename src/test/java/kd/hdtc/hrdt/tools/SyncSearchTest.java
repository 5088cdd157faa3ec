package kd.hdtc.hrdt.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.mvc.form.FormView;

class SyncSearchTest extends ToolTest {

    @Test
    void syncSearchShowsTheOwnFieldsNewestFirstThenTheResultLinksToTheScene() {
        FormView view = open("hrdt_syncsearch", "bizmodel.id", model(unit(), "hrpi_pereduexp"));
        assertEquals("ComboField degree 学位 学士,硕士;TextField school 学校 ", view.getModel().getEntryEntity("entryentity").stream()
            .map(r -> String.join(" ", r.getString("fieldtype"), r.getString("fieldcode"), r.getString("fieldname"), r.getString("fieldconfig")))
            .collect(Collectors.joining(";")));
        long scene = id(save("hrss_searchscene", "number", "edu"));
        view.setValue("basedatafield", scene);
        view.invokeOperation("sync");
        FormView result = view.getChildren().get(0);
        assertEquals("hrdt_sysresult", result.getFormShowParameter().getFormId());
        result.click("labelap1");
        BillShowParameter bill = (BillShowParameter) result.getShownForms().get(0);
        assertEquals("hrss_searchscene " + scene + " MainNewTabPage",
            bill.getFormId() + " " + bill.getPkId() + " " + bill.getOpenStyle().getShowType());
    }
}
