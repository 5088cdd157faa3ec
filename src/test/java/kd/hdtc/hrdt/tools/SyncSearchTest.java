/*
 * Checks the sync search tool: opened for a model, it lists the model's own fields newest first,
 * refuses to sync without a search scene, writes the fields into the scene's fields JSON on sync,
 * and opens a result view whose link opens the scene in a new main tab.
 */
package kd.hdtc.hrdt.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class SyncSearchTest extends ToolTest {

    @Test
    void syncSearchShowsTheOwnFieldsNewestFirstThenTheResultLinksToTheScene() {
        FormView view = open("hrdt_syncsearch", "bizmodel.id", model(unit(), "hrpi_pereduexp"));
        // Degree comes before school; the text field's fieldconfig is an empty string, hence the
        // trailing space rather than null.
        assertEquals("ComboField degree 学位 学士,硕士;TextField school 学校 ", view.getModel().getEntryEntity("entryentity").stream()
            .map(r -> String.join(" ", r.getString("fieldtype"), r.getString("fieldcode"), r.getString("fieldname"), r.getString("fieldconfig")))
            .collect(Collectors.joining(";")));
        long scene = id(save("hrss_searchscene", "number", "edu"));
        // Setting and then clearing the scene makes sure the cleared value counts, so sync must
        // refuse and open no child view.
        view.setValue("basedatafield", scene);
        view.setValue("basedatafield", null);
        view.invokeOperation("sync");
        assertEquals(List.of("请选择查询场景。"), view.getNotificationTexts("error"));
        assertTrue(view.getChildren().isEmpty());
        view.setValue("basedatafield", scene);
        view.invokeOperation("sync");
        // The scene's fields column is parsed as a JSON array whose entries must carry number,
        // name and type, in the same order as the list.
        assertEquals(List.of("degree 学位 ComboField", "school 学校 TextField"), JSON.parseArray(BusinessDataServiceHelper
            .loadSingle(scene, "hrss_searchscene").getString("fields"), JSONObject.class).stream()
            .map(f -> String.join(" ", f.getString("number"), f.getString("name"), f.getString("type"))).toList());
        FormView result = view.getChildren().get(0);
        assertEquals("hrdt_sysresult", result.getFormShowParameter().getFormId());
        // Clicking the result's label must open the scene bill by its id in a new main tab.
        result.click("labelap1");
        BillShowParameter bill = (BillShowParameter) result.getShownForms().get(0);
        assertEquals("hrss_searchscene " + scene + " MainNewTabPage",
            bill.getFormId() + " " + bill.getPkId() + " " + bill.getOpenStyle().getShowType());
    }
}
