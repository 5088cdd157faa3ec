/*
 * Checks the tool record lists. For each tool form, records of one model are saved with different
 * effect statuses and creation times, plus one of another model. The list is opened with
 * effectivestatus and bizmodel.id custom parameters and is expected to show only that model's
 * status-1 rows newest first, refresh after effect, write a model record, and restrict its filter
 * pickers. File tool lists are also expected to drop records without a model.
 */
package kd.hdtc.hrdt.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.mvc.list.ListView;

class ToolListTest extends ToolTest {

    @Test
    void toolListsShowTheModelsRowsNewestFirstFilterTheirPickersAndRefreshAfterEffect() {
        DynamicObject unit = unit();
        // Each row gives the form, its tool ability id, the filter field whose picker must offer
        // only this model, and the model type number expected in the bizmodel.id filter.
        Object[][] lists = {{"hrdt_bizmodeltool", BIZ_TOOL, "bizmodel.fullname", "bizunit"},
            {"hrdt_personfiletool", PERSON_TOOL, "bizmodel.name", "entity"}, {"hrdt_cadrefiletool", CADRE_TOOL, "bizmodel.number", "entity"},
            {"hrdt_mulpersonfiletool", MUL_TOOL, "bizmodel.name", "entity"}, {"hrdt_personmassmaint", MASS_TOOL, "bizmodel.number", "entity"}};
        for (Object[] l : lists) {
            String form = (String) l[0];
            DynamicObject model = model(unit, form, (long) l[1]);
            DynamicObject other = model(unit, form + "_other");
            // Only old and new match status 1 and this model; done has status 2 and else belongs
            // to the other model.
            for (Object[] r : new Object[][] {{"old", "1", model, "2024-01-01"}, {"new", "1", model, "2024-06-01"},
                {"done", "2", model, "2024-09-01"}, {"else", "1", other, "2024-09-01"}}) {
                save(form, "number", r[0], "effectivestatus", r[1], "bizmodel", r[2], "createtime", r[3]);
            }
            ListShowParameter parameter = new ListShowParameter();
            parameter.setBillFormId(form);
            parameter.setCustomParam("effectivestatus", "1");
            parameter.setCustomParam("bizmodel.id", String.valueOf(id(model)));
            ListView list = (ListView) FormView.open(parameter);
            assertEquals("new,old", numbers(list), form);
            // Saved after the list opened, so newest only shows if effect refreshes the list.
            save(form, "number", "newest", "effectivestatus", "1", "bizmodel", model, "createtime", "2024-12-01");
            // Index 1 is old, the older of the two rows shown; it is the one effected.
            list.select(list.getRecords().get(1).getPkValue());
            list.invokeOperation("effect");
            assertEquals("newest,new", numbers(list), form);
            // Effect must also leave a model record whose entry ability points at this model.
            assertTrue(QueryServiceHelper.exists("hrdt_bizmodelrecord",
                new QFilter[] {new QFilter("entryentity.ability.bizmodel.id", "=", id(model))}), form);
            // One filter picker must offer only this model, and the bizmodel.id picker must filter
            // by model type number.
            assertEquals(List.of(model.getPkValue()), models(list.openFilterF7((String) l[2])), form);
            assertEquals("[bizmodeltype.number = " + l[3] + "]", list.openFilterF7("bizmodel.id").toString(), form);
        }
    }

    /**
     * Records saved without bizmodel must not appear in the file tool lists, even when no custom
     * parameters are given.
     */
    @Test
    void fileToolListsLeaveOutRecordsWithoutAModel() {
        DynamicObject model = model(unit(), "hrpi_pereduexp");
        for (String form : new String[] {"hrdt_personfiletool", "hrdt_cadrefiletool", "hrdt_mulpersonfiletool"}) {
            save(form, "number", "modelled", "bizmodel", model);
            save(form, "number", "none");
            ListShowParameter parameter = new ListShowParameter();
            parameter.setBillFormId(form);
            assertEquals("modelled", numbers((ListView) FormView.open(parameter)), form);
        }
    }

    /**
     * The number of each record, joined by commas in list order.
     */
    private static String numbers(ListView list) {
        return list.getRecords().stream().map(r -> r.getString("number")).collect(Collectors.joining(","));
    }
}
