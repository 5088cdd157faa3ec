/*
 * Tests open each workbench form through FormView, as the host would, after saving the records the
 * form reads. The static helpers save roles, tools, knowledge and a menu, add entry rows to saved
 * records, and read labels, custom-control data and container items. WorkBenchRulesTest reuses
 * them. Tests click controls or fire custom events the way the client does and then check the
 * stored records, the child forms and the URLs the form opened. Tests that open a tool by its
 * address call menu() first, so that MENU resolves to the knowledge form.
 */
package kd.hdtc.hrdt.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdt.HostTest;

/** The workbench jobs, each through its form as the host opens it. */
class WorkBenchFormsTest extends HostTest {

    /**
     * A tool page address whose key is the app id and whose value is a menu number. After menu()
     * runs, opening it leads to hrdt_knowledge, captioned with the menu's name.
     */
    static final String MENU = "{\"key\":\"hrdt\",\"value\":\"menu1\"}";

    /**
     * Saves an enabled role. A lower index puts the role first in the tests, whatever order the
     * roles were saved in.
     */
    static DynamicObject role(String name, int index) {
        return save("hrdt_workbenchrole", "number", name, "name", name, "enable", "1", "index", index);
    }

    static DynamicObject tool(String name, String enable) {
        return save("hrdt_tool", "number", name, "name", name, "enable", enable, "toolpageaddr", MENU);
    }

    /**
     * The link is the help address followed by the name, so a test can predict which URL opening
     * the entry produces.
     */
    static DynamicObject knowledge(String name, String enable, boolean hot) {
        return save("hrdt_knowledge", "number", name, "name", name, "enable", enable, "ishot", hot,
            "knowledgelink", "https://help.example.com/" + name);
    }

    static void menu() {
        save("bos_appmenu", "number", "menu1", "app", "hrdt", "name", "知识维护", "formid", "hrdt_knowledge");
    }

    /** Adds entry rows referring to the records and saves the record again. */
    static DynamicObject rows(DynamicObject record, String entry, String field, DynamicObject... refs) {
        // Each new entry row stores only the referenced record's id. The record is saved again and
        // returned so that calls can nest.
        for (DynamicObject ref : refs) {
            record.getDynamicObjectCollection(entry).addNew().set(field, id(ref));
        }
        SaveServiceHelper.save(new DynamicObject[] {record});
        return record;
    }

    static String text(FormView view) {
        return ((Label) view.getControl("labelap")).getText();
    }

    /**
     * T is inferred at the call site, so a wrong expected type shows up as a ClassCastException
     * where the value is used.
     */
    static <T> T data(FormView view, String key) {
        return ((CustomControl) view.getControl(key)).getData();
    }

    @Test
    void homePageOffersTheRolesOnFirstEntryAndSwitchesRole() {
        System.setProperty("kd.user.name", "张三");
        // The second role is saved first but has the higher index, so the developer role (index 1)
        // is expected to be current on first entry.
        DynamicObject second = role("测试者", 2);
        DynamicObject first = role("开发者", 1);
        FormView view = FormView.open("hrdt_workbench");
        JSONObject chooser = JSON.parseObject(data(view, "customcontrolap"));
        assertTrue(chooser.getBooleanValue("showModel"));
        assertEquals(String.valueOf(id(first)), chooser.getString("currentWorkBenchRoleId"));
        assertEquals("测试者", chooser.getJSONArray("workbenchrole").getJSONObject(1).getString("name"));
        assertTrue(text(view).startsWith("Hi, 张三 ,") && text(view).contains("【开发者】"), text(view));

        // showRole only reopens the chooser and must keep the current role unchanged.
        view.customEvent("customcontrolap", "showRole", null);
        assertEquals(String.valueOf(id(first)), JSON.parseObject(data(view, "customcontrolap")).getString("currentWorkBenchRoleId"));
        // changeRole stores the chosen role for the user. The fresh FormView opened at the end
        // shows it too, so the choice comes from the store and not from this view.
        view.customEvent("customcontrolap", "changeRole", String.valueOf(id(second)));
        assertTrue(text(view).contains("【测试者】"), text(view));
        assertEquals(id(second), Store.query("hrdt_userworkbenchrole", null, null).get(0).getLong("role.id"));

        assertTrue(text(FormView.open("hrdt_workbench")).contains("【测试者】"));
    }

    @Test
    void homePageWithoutAnEnabledRoleShowsTheError() {
        // With only a disabled role, the page posts an error and leaves the greeting label empty.
        save("hrdt_workbenchrole", "number", "r", "name", "r", "enable", "0");
        FormView view = FormView.open("hrdt_workbench");
        assertEquals(List.of("当前没有可用的工作台角色，请先初始化工作台角色。"), view.getNotificationTexts("error"));
        assertNull(text(view));
    }

    @Test
    void toolCardListsUsedToolsAndOpensOne() {
        menu();
        long role = id(role("开发者", 1));
        DynamicObject tool = tool("建模工具", "1");
        save("hrdt_commontool", "user", 1L, "role", role, "tool", id(tool), "count", 1);
        // Setting the session key selects which role's tools the card lists.
        SessionManager.getCurrent().put("workbenchrole", String.valueOf(role));
        FormView card = FormView.open("hrdt_toolcard");
        List<Map<String, Object>> tools = data(card, "customcontrolap");
        assertEquals("建模工具", tools.get(0).get("name"));

        // showPage adds one to the existing use count (1 to 2) and opens MENU's form as a child.
        card.customEvent("customcontrolap", "showPage", JSON.toJSONString(tools.get(0)));
        assertEquals(2, Store.query("hrdt_commontool", null, null).get(0).getInt("count"));
        assertEquals("hrdt_knowledge", card.getChildren().get(0).getEntityId());
    }

    @Test
    void knowledgeCardFillsBothListsAndOpensALink() {
        // The knowledge records split into an enabled common entry, an enabled hot entry and a
        // disabled hot entry, and the disabled one must appear in neither list.
        knowledge("入门", "1", false);
        knowledge("热门", "1", true);
        knowledge("停用", "0", true);
        FormView card = FormView.open("hrdt_knowledgecard");
        List<Map<String, Object>> common = data(card, "customcontrolap");
        List<Map<String, Object>> hot = data(card, "customcontrolap1");
        assertEquals(List.of("入门"), common.stream().map(k -> k.get("name")).toList());
        assertEquals(List.of("热门"), hot.stream().map(k -> k.get("name")).toList());

        card.customEvent("customcontrolap1", "showPage", JSON.toJSONString(hot.get(0)));
        assertEquals(List.of("https://help.example.com/热门"), card.getOpenedUrls());
    }

    @Test
    void workItemCardListsSetsAndOpensTheDetailOnTheClickedSet() {
        long role = id(role("开发者", 1));
        // Seven enabled sets are saved, but the card shows six, the size used when no valid size
        // is configured. The detail still gets all seven panes and marks the clicked set as
        // active.
        for (int i = 1; i <= 7; i++) {
            save("hrdt_workitemset", "number", "s" + i, "name", "集合" + i, "enable", "1", "role", role, "index", i);
        }
        FormView card = FormView.open("hrdt_workitemcard");
        List<Map<String, Object>> sets = data(card, "customcontrolap");
        assertEquals(6, sets.size());

        card.customEvent("customcontrolap", "showPage", JSON.toJSONString(sets.get(2)));
        FormView detail = card.getChildren().get(0);
        assertEquals("hrdt_worksetdetail", detail.getEntityId());
        Map<String, Object> shown = data(detail, "customcontrolap");
        assertEquals(sets.get(2).get("id"), shown.get("activeId"));
        assertEquals(7, ((List<?>) shown.get("panes")).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    void workSetDetailShowsEnabledToolsAndKnowledgeRefreshesAndOpensATool() {
        menu();
        long role = id(role("开发者", 1));
        // The work item gets one enabled and one disabled tool and one enabled and one disabled
        // knowledge entry, and only the enabled ones may be shown.
        DynamicObject item = rows(save("hrdt_workitem", "name", "建模"), "tentryentity", "tool", tool("可用工具", "1"), tool("停用工具", "0"));
        rows(item, "kentryentity", "knowledge", knowledge("可用知识", "1", false), knowledge("停用知识", "0", false));
        rows(save("hrdt_workitemset", "number", "s1", "name", "集合", "enable", "1", "role", role), "entryentity", "workitem", item);
        FormView detail = FormView.open("hrdt_worksetdetail");
        List<Map<String, Object>> panes = (List<Map<String, Object>>) ((Map<String, Object>) data(detail, "customcontrolap")).get("panes");
        Map<String, Object> shownItem = ((List<Map<String, Object>>) panes.get(0).get("datas")).get(0);
        List<Map<String, Object>> tools = (List<Map<String, Object>>) shownItem.get("tools");
        assertEquals(List.of("可用工具"), tools.stream().map(t -> t.get("name")).toList());
        assertEquals(List.of("可用知识"),
            ((List<Map<String, Object>>) shownItem.get("knowledges")).stream().map(t -> t.get("name")).toList());

        save("hrdt_workitemset", "number", "s2", "name", "新集合", "enable", "1", "role", role);
        // Refreshing queries again, so the set saved after opening adds a second pane.
        detail.invokeOperation("refresh");
        assertEquals(2, ((List<?>) ((Map<String, Object>) data(detail, "customcontrolap")).get("panes")).size());

        // Opening a tool from the detail creates its use row with count 1, because no row existed,
        // and shows the menu's form.
        detail.customEvent("customcontrolap", "showPage", JSON.toJSONString(tools.get(0)));
        assertEquals(1, Store.query("hrdt_commontool", null, null).get(0).getInt("count"));
        assertEquals("知识维护", detail.getShownForms().get(0).getCaption());
    }

    static FormView last(FormView view) {
        // The most recently opened child form.
        return view.getChildren().get(view.getChildren().size() - 1);
    }

    /** The user picks a link in the quick-launch picker the add button opened. */
    static void pick(FormView view, Map<String, String> picked) {
        FormView picker = last(view);
        assertEquals("bos_quicklaunchconfig", picker.getEntityId());
        // The data is returned to the parent before the picker closes, so the add button's handler
        // receives the picked link.
        picker.returnDataToParent(List.of(picked));
        picker.close();
    }

    static List<Map<String, Object>> panel(FormView view, String key) {
        return ((Container) view.getControl(key)).getItems();
    }

    @Test
    @SuppressWarnings("unchecked")
    void toolFormPicksStoresRedrawsDeletesAndOpensPageLinks() {
        menu();
        FormView view = FormView.open("hrdt_tool");
        // Picking a menu link adds one link panel keyed linklistiflexpanel1 with two items and
        // hides the add button.
        view.click("toolvectorap");
        pick(view, Map.of("cache_sel_appId", "hrdt", "cache_sel_menuId", "menu1"));
        assertEquals("linklistiflexpanel1", panel(view, "toollinkpanel").get(0).get("key"));
        assertFalse(view.isVisible("toolvectorap"));
        assertEquals(2, ((List<?>) panel(view, "toollinkpanel").get(0).get("items")).size());
        view.click("formtoolvectorap");
        pick(view, Map.of("cache_linkUrl", "https://a.example.com/x?p=1", "cache_linkTitle", "外链", "cache_linkIcon", "i.png"));
        // The URL link is stored as JSON whose value is itself a JSON string, so pageUrl needs two
        // parses.
        assertEquals("https://a.example.com/x?p=1",
            JSON.parseObject(JSON.parseObject(view.getModel().getDataEntity().getString("formtoolpageaddr")).getString("value")).getString("pageUrl"));
        view.setValue("name", "工具");
        view.invokeOperation("save");

        BillShowParameter again = new BillShowParameter();
        again.setFormId("hrdt_tool");
        again.setPkId(view.getModel().getDataEntity().getPkValue());
        again.setStatus(OperationStatus.VIEW);
        // Reopening the saved tool in view mode checks that both links are redrawn from the stored
        // addresses. The menu link then shows one item carrying the menu name.
        FormView reopened = FormView.open(again);
        Map<String, Object> link = panel(reopened, "toollinkpanel").get(0);
        List<Map<String, Object>> icons = (List<Map<String, Object>>) link.get("items");
        assertEquals(1, icons.size());
        assertEquals("知识维护", icons.get(0).get("text"));
        Map<String, Object> url = ((List<Map<String, Object>>) panel(reopened, "formtoollinkpanel").get(0).get("items")).get(0);
        assertEquals(List.of("外链", "i.png"), List.of(url.get("text"), url.get("icon")));

        // Deleting the URL link empties its panel, clears the stored address and shows its add
        // button again.
        view.click("linkformiconap_del1");
        assertTrue(panel(view, "formtoollinkpanel").isEmpty());
        assertNull(view.getModel().getDataEntity().getString("formtoolpageaddr"));
        assertTrue(view.isVisible("formtoolvectorap"));
        // Clicking the menu link's icon opens the knowledge form and closes the tool form.
        view.click("linklisticonap1");
        assertEquals("hrdt_knowledge", last(view).getEntityId());
        assertTrue(view.isClosed());
    }

    @Test
    void workItemSetListKeepsItsOrder() {
        // The records are saved out of order: b and a share index 2, and c has index 1. The list
        // expects c, a, b, that is index first and number second.
        save("hrdt_workitemset", "number", "b", "index", 2);
        save("hrdt_workitemset", "number", "a", "index", 2);
        save("hrdt_workitemset", "number", "c", "index", 1);
        ListShowParameter list = new ListShowParameter();
        list.setBillFormId("hrdt_workitemset");
        ListView view = (ListView) FormView.open(list);
        assertEquals(List.of("c", "a", "b"), view.getRecords().stream().map(r -> r.getString("number")).toList());
    }
}
