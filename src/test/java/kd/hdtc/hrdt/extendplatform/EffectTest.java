/*
 * Runs the model tool end to end from the client page: it opens the tool from the unit per, fills
 * a new entity model with one extension field and runs saveandeffect. It then checks four results:
 * the page's new selection, the tool row's status, the entity detail's fields and the modelling
 * record written for the change. The record is rolled back through RecordTest's list and column
 * helpers, and the downloaded script must delete the new model.
 */
package kd.hdtc.hrdt.extendplatform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Modelling takes effect: the model tool's saveandeffect from the client page, and the record it writes. */
class EffectTest extends ExtendPlatformTest {

    @Test
    void modelToolTakesEffectThePageSelectsTheModelAndTheRecordRollsItBack() throws Exception {
        models();
        // The tool's menu opens the form hrdt_bizmodeltool, so showAbility below opens the model
        // tool.
        tool(unit, "hrdt_bizmodeltool", "hrdt_bizmodeltool");
        FormView page = ClientPageTest.open("per");
        page.customEvent("customcontrolap", "showInfo", ClientPageTest.node(page));
        page.customEvent("controlap_abilities_big", "showAbility", JSON.toJSONString(ClientPageTest.bigAbilities(page).get(0)));
        FormView tool = page.getChildren().get(0);
        // The new model hrpi_skill inherits the template hrpi_linetimeseqtpl and adds one
        // TextField named level.
        tool.setValue("number", "hrpi_skill");
        tool.setValue("name", "技能");
        tool.setValue("inherittpl", "hrpi_linetimeseqtpl");
        tool.getModel().createNewEntryRow("entryentity");
        tool.setValue("fieldtype", "TextField", 0);
        tool.setValue("fieldcode", "level", 0);
        tool.invokeOperation("saveandeffect");

        // After taking effect the page selects the new model, keyed under hr.per.
        assertEquals("hr.per.hrpi_skill", ClientPageTest.selected(page).getKey());
        // saveandeffect leaves the tool row for hrpi_skill with effectivestatus 2.
        assertEquals("2", QueryServiceHelper.queryOne("hrdt_bizmodeltool", "effectivestatus",
            new QFilter[] {new QFilter("number", "=", "hrpi_skill")}).getString("effectivestatus"));
        page.customEvent("customcontrolap", "showInfo", ClientPageTest.node(page));
        // The newest child is the detail opened by the showInfo just above.
        FormView detail = page.getChildren().get(page.getChildren().size() - 1);
        // Only the added field level is flagged isext; the fields from the template are not.
        assertEquals(List.of("level"), detail.getModel().getEntryEntity("subentryentity_show").stream()
            .filter(r -> r.getBoolean("isext")).map(r -> r.getString("fieldcode")).toList());

        // Without the menulist parameter the list offers rollbackdata; the first row is the record
        // saveandeffect wrote.
        ListView records = RecordTest.list(false);
        records.select(records.getRecords().get(0).getPkValue());
        records.invokeOperation("rollbackdata");
        FormView recordDetail = records.getChildren().get(0);
        // The record names the new form and the ability hrdt_bizmodeltool that made it.
        assertEquals(List.of("hrpi_skill"), RecordTest.column(recordDetail, "metaentity", "metanumber"));
        assertEquals(List.of("hrdt_bizmodeltool"), RecordTest.column(recordDetail, "metaentity", "metaability"));
        recordDetail.invokeOperation("rollbackdata");
        long model = QueryServiceHelper.queryOne("hrdt_bizmodel", "id", new QFilter[] {new QFilter("number", "=", "hrpi_skill")}).getLong("id");
        String script = RecordTest.text(recordDetail.getDownloads().get(0));
        // The script must delete the new model's row by the id just queried.
        assertTrue(script.contains("DELETE FROM t_hrdt_bizmodel WHERE fid IN (" + model + ");"), script);
    }
}
