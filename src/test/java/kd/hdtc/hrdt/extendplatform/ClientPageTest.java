/*
 * Drives the client page form hrdt_extendplatform through its custom controls and checks what each
 * control's data and each panel's visibility become. Every test first builds the hr > per > emp
 * models, opens the page on a node, then echoes that node back as the showInfo payload; only after
 * showInfo do the ability controls hold a list. An ability taken from that list can then be fed to
 * showAbility or showPage. The static helpers are also used by the effect and rules tests to open
 * the page and read its selected node.
 */
package kd.hdtc.hrdt.extendplatform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hdtc.hrdt.business.application.service.extendplatform.base.model.BizModelAbilityBo;
import kd.hdtc.hrdt.business.application.service.extendplatform.base.model.BizModelTreeBo;

/** The extension platform's client page: the model tree, the node's details and abilities, the tool pages. */
class ClientPageTest extends ExtendPlatformTest {

    /**
     * With a null id the custom parameter is never set, so the page picks its own node; the tree
     * test shows that this is the first root, hr.
     */
    static FormView open(Object selectedNodeId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrdt_extendplatform");
        if (selectedNodeId != null) {
            parameter.setCustomParam("selectedNodeId", selectedNodeId);
        }
        return FormView.open(parameter);
    }

    /**
     * The control must be a CustomControl, or the cast fails; the returned map is the data the
     * page last set on it.
     */
    static Map<String, Object> data(FormView page, String control) {
        return ((CustomControl) page.getControl(control)).getData();
    }

    static BizModelTreeBo selected(FormView page) {
        return (BizModelTreeBo) data(page, "customcontrolap").get("selectedNode");
    }

    /**
     * The serialized node is the payload a client would send back with showInfo, so the page
     * receives the same node it selected.
     */
    static String node(FormView page) {
        return JSON.toJSONString(selected(page));
    }

    @Test
    void treeShowsTheModelsAndSelectsTheNodeAsked() {
        models();
        // The page is asked for the number emp and resolves it to the key hr.per.emp, the
        // dot-joined numbers from the root down.
        FormView page = open("emp");
        Map<String, Object> tree = data(page, "customcontrolap");
        List<BizModelTreeBo> roots = (List<BizModelTreeBo>) tree.get("dataArr");
        assertEquals("hr", roots.get(0).getKey());
        assertEquals("hr.per.emp", roots.get(0).getChildren().get(0).getChildren().get(0).getKey());
        assertEquals("hr.per.emp", selected(page).getKey());
        // The expanded keys are the chain of ancestors ending with the node itself, so the
        // selected node is visible in the tree.
        assertEquals(List.of("hr", "hr.per", "hr.per.emp"), tree.get("defaultExpandedKeys"));
        assertEquals(List.of("hr.per.emp"), tree.get("selectedKeys"));
        assertEquals("hr.per.emp", tree.get("scrollToKey"));
        assertEquals("hr.per", selected(open("hr.per")).getKey());
        // An unknown number falls back to the first root, just as no id does.
        assertEquals("hr", selected(open("nosuch")).getKey());
        assertEquals("hr", selected(open(null)).getKey());
    }

    @Test
    void entityNodeShowsItsDetailAndSmallAbilities() {
        models();
        tool(entity, "t1", "bos_devportal_selectunit");
        FormView page = open("emp");
        page.customEvent("customcontrolap", "showInfo", node(page));
        // An entity node opens its detail into op_ap with the small ability panel; the description
        // and the large panel stay hidden.
        assertTrue(page.isVisible("op_ap") && page.isVisible("ability_ap"));
        assertFalse(page.isVisible("desc_ap") || page.isVisible("ability_ap_big"));
        // The only child form is the entity detail, opened into the op_ap target.
        FormView detail = page.getChildren().get(0);
        assertEquals("hrdt_bizmodel_entity", detail.getEntityId());
        assertEquals("op_ap", detail.getFormShowParameter().getOpenStyle().getTargetKey());
        assertEquals(6, detail.getModel().getEntryRowCount("subentryentity_show"));
        // The tool t1 is attached to emp, so it is the first ability in the small panel's list.
        List<BizModelAbilityBo> abilities = (List<BizModelAbilityBo>) data(page, "controlap_abilities").get("abilities");
        assertEquals("t1", abilities.get(0).getName());
    }

    @Test
    void otherNodeShowsDescriptionAndLargeAbilities() {
        models();
        DynamicObject tool = tool(area, "t2", "bos_devportal_selectunit");
        FormView page = open("hr");
        page.customEvent("customcontrolap", "showInfo", node(page));
        assertTrue(page.isVisible("desc_ap") && page.isVisible("ability_ap_big"));
        assertFalse(page.isVisible("op_ap"));
        Map<String, Object> desc = (Map<String, Object>) data(page, "customcontrolap_desc").get("showData");
        // The description panel shows the model's stored description, here the one saved for area
        // hr.
        assertEquals("人力领域", desc.get("description"));
        // An ability of type tool carries the tool's id as a string, not the id of the ability
        // row.
        assertEquals(String.valueOf(id(tool)), bigAbilities(page).get(0).getId());
        // Non-entity nodes open no child form.
        assertTrue(page.getChildren().isEmpty());
        // a node without a name shows an empty title
        save("hrdt_bizmodel", "number", "noname", "index", 2, "parent", id(area), "bizmodeltype", UNIT);
        page = open("noname");
        page.customEvent("customcontrolap", "showInfo", node(page));
        assertEquals("", ((Map<String, Object>) data(page, "customcontrolap_desc").get("showData")).get("title"));
    }

    @Test
    void abilityOpensInThePageRecordsTheUseAndReselectsOnClose() {
        models();
        DynamicObject tool = tool(unit, "t3", "bos_devportal_selectunit");
        SessionManager.getCurrent().put("workbenchrole", "77");
        FormView page = open("per");
        page.customEvent("customcontrolap", "showInfo", node(page));
        String ability = JSON.toJSONString(bigAbilities(page).get(0));
        // showAbility opens the tool form into op_ap and swaps the description panel out for it.
        page.customEvent("controlap_abilities_big", "showAbility", ability);
        FormView opened = page.getChildren().get(0);
        assertEquals("op_ap", opened.getFormShowParameter().getOpenStyle().getTargetKey());
        assertTrue(page.isVisible("op_ap"));
        assertFalse(page.isVisible("desc_ap"));
        // Opening an ability through showAbility records one use of that tool in hrdt_commontool.
        assertEquals(1, QueryServiceHelper.queryOne("hrdt_commontool", "count",
            new QFilter[] {new QFilter("tool.id", "=", id(tool))}).getInt("count"));
        // Data returned by the tool before it closes names the node the page reselects when the
        // close completes.
        opened.returnDataToParent(Map.of("selectedNodeId", "hr.per.emp"));
        opened.close();
        assertEquals("hr.per.emp", selected(page).getKey());
        page.customEvent("controlap_abilities_big", "showAbility", ability);
        // The first closed child is still listed, so the second tool is at index 1; closing it
        // without returned data leaves hr.per selected rather than the hr.per.emp chosen by the
        // first close.
        page.getChildren().get(1).close();
        assertEquals("hr.per", selected(page).getKey());
    }

    static List<BizModelAbilityBo> bigAbilities(FormView page) {
        return (List<BizModelAbilityBo>) data(page, "controlap_abilities_big").get("abilities");
    }

    @Test
    void pagesOpenKnowledgeLinksAndToolsWithTheModel() {
        models();
        DynamicObject tool = tool(area, "t4", "hrdt_recorddetail");
        FormView page = open(null);
        page.customEvent("customcontrolap", "showInfo", node(page));
        // A knowledge payload opens its link as a URL and no form.
        page.customEvent("controlap_abilities_big", "showPage",
            "{\"type\":\"knowledge\",\"id\":\"1\",\"knowledgelink\":\"https://help.example/k1\"}");
        assertEquals(List.of("https://help.example/k1"), page.getOpenedUrls());
        // A tool payload opens the form behind its toolpageaddr menu, which tool t4 points at
        // hrdt_recorddetail.
        page.customEvent("controlap_abilities_big", "showPage",
            "{\"type\":\"tool\",\"id\":\"" + id(tool) + "\",\"toolpageaddr\":" + JSON.toJSONString(tool.getString("toolpageaddr")) + "}");
        FormShowParameter shown = page.getShownForms().get(page.getShownForms().size() - 1);
        assertEquals("hrdt_recorddetail", shown.getFormId());
        // The page passes effectivestatus 1 and the id of the selected model, which is area hr
        // because the page opened with no id.
        assertEquals("1", shown.getCustomParam("effectivestatus"));
        assertEquals(String.valueOf(id(area)), shown.getCustomParam("bizmodel.id"));
        // showPage, unlike showAbility, records no tool use.
        assertFalse(QueryServiceHelper.exists("hrdt_commontool", null));
    }

    @Test
    void batchToolOpensWithTheSelectedUnitAndCreatesTheModels() {
        models();
        tool(unit, "batch", "hrdt_batchbizmodeltool");
        FormView page = open("per");
        page.customEvent("customcontrolap", "showInfo", node(page));
        page.customEvent("controlap_abilities_big", "showAbility", JSON.toJSONString(bigAbilities(page).get(0)));
        FormView batch = page.getChildren().get(0);
        batch.getModel().createNewEntryRow("entryentity");
        // One entry row whose main entity is hrpi_pereduexp becomes one new model.
        batch.setValue("mainentity", save("bos_entityobject", "number", "hrpi_pereduexp", "name", "教育经历").getPkValue(), 0);
        batch.invokeOperation("cus_save");
        // The success message is shown on the client page, the parent of the batch form.
        assertEquals(List.of("保存成功。"), page.getNotificationTexts("success"));
        // The new model is created as a child of the unit per, which the page had selected.
        assertEquals(id(unit), QueryServiceHelper.queryOne("hrdt_bizmodel", "parent.id as p",
            new QFilter[] {new QFilter("number", "=", "hrpi_pereduexp")}).getLong("p"));
    }

    @Test
    void toolWithAListMenuOpensItsListOfTheModel() {
        models();
        // A menu of type list for hrdt_bizmodeltool is the page the tool payload below points at.
        save("bos_appmenu", "number", "toollist", "app", "hr", "name", "模型工具", "formid", "hrdt_bizmodeltool", "type", "list");
        save("hrdt_bizmodeltool", "number", "mine", "effectivestatus", "1", "bizmodel", id(entity));
        save("hrdt_bizmodeltool", "number", "other", "effectivestatus", "1", "bizmodel", id(unit));
        FormView page = open("emp");
        page.customEvent("customcontrolap", "showInfo", node(page));
        // The payload's toolpageaddr names the list menu toollist of app hr.
        page.customEvent("controlap_abilities", "showPage",
            JSON.toJSONString(Map.of("type", "tool", "id", "1", "toolpageaddr", "{\"key\":\"hr\",\"value\":\"toollist\"}")));
        // Index 0 is the entity detail opened by showInfo, so the list is the second child.
        ListView list = (ListView) page.getChildren().get(1);
        // The list is filtered to the selected model, so the tool saved on the unit per is left
        // out.
        assertEquals(List.of("mine"), list.getRecords().stream().map(r -> r.getString("number")).toList());
    }

    @Test
    void refreshRebuildsTheTree() {
        models();
        FormView page = open(null);
        // A second root fin is saved after the page opened, with index 2 so it sorts after hr.
        save("hrdt_bizmodel", "number", "fin", "name", "财务", "index", 2, "bizmodeltype", AREA);
        page.invokeOperation("refresh");
        List<BizModelTreeBo> roots = (List<BizModelTreeBo>) data(page, "customcontrolap").get("dataArr");
        // Only after refresh does the tree data hold the new root, ordered after hr.
        assertEquals(List.of("hr", "fin"), roots.stream().map(BizModelTreeBo::getKey).toList());
    }
}
