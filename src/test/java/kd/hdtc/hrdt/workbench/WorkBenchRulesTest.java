/*
 * Tests call the workbench service, ConfigureUtils and OpenPageCommonUtils directly, without a
 * form in between, using records saved by the WorkBenchFormsTest helpers. They cover how the
 * current role is picked and kept in the session, how tool uses are counted and ranked, how the
 * set size is read from base config, and how link strings and tool addresses turn into shown
 * forms, list parameters or opened URLs.
 */
package kd.hdtc.hrdt.workbench;

import static kd.hdtc.hrdt.workbench.WorkBenchFormsTest.MENU;
import static kd.hdtc.hrdt.workbench.WorkBenchFormsTest.menu;
import static kd.hdtc.hrdt.workbench.WorkBenchFormsTest.role;
import static kd.hdtc.hrdt.workbench.WorkBenchFormsTest.tool;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdt.HostTest;
import kd.hdtc.hrdt.business.application.service.IWorkBenchServiceApplication;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.common.utils.ConfigureUtils;
import kd.hdtc.hrdt.business.common.utils.OpenPageCommonUtils;

/** The rules the workbench jobs rest on: roles, tool use, set size, and the links the pages open. */
class WorkBenchRulesTest extends HostTest {

    final IWorkBenchServiceApplication service = ServiceFactory.getService(IWorkBenchServiceApplication.class);

    static List<String> names(List<DynamicObject> rows) {
        return rows.stream().map(r -> r.getString("name")).toList();
    }

    @Test
    void firstEntryUntilARoleIsSavedThenTheRoleFallsBackToTheSavedOneThenTheFirst() {
        DynamicObject second = role("测试者", 2);
        DynamicObject first = role("开发者", 1);
        // The disabled role has the lowest index and must still be left out of every result.
        long off = id(save("hrdt_workbenchrole", "name", "停用", "enable", "0", "index", 0));
        assertTrue(service.isFirstIntoWorkBench());
        assertEquals(List.of("开发者", "测试者"), names(service.queryAllWorkBenchRole()));
        // On first entry, a null id falls back to the first enabled role by index, and its id is
        // written to the session key workbenchrole.
        assertEquals("开发者", service.getWorkBenchRole(null).getString("name"));
        assertEquals(String.valueOf(id(first)), SessionManager.getCurrent().get("workbenchrole"));

        service.saveWorkBenchRole(id(second));
        assertFalse(service.isFirstIntoWorkBench());
        assertEquals(String.valueOf(id(second)), SessionManager.getCurrent().get("workbenchrole"));
        // Once a role is saved, an empty id, or the id of the disabled role, falls back to the
        // saved role, while an enabled role's id is returned as itself.
        assertEquals("测试者", service.getWorkBenchRole("").getString("name"));
        assertEquals("测试者", service.getWorkBenchRole(String.valueOf(off)).getString("name"));
        assertEquals("开发者", service.getWorkBenchRole(String.valueOf(id(first))).getString("name"));
        service.saveWorkBenchRole(id(first));
        // Saving a second time updates the one row kept per user instead of adding a row.
        assertEquals(1, Store.query("hrdt_userworkbenchrole", null, null).size());

        // Another user id has no saved role, so that user is on first entry again.
        System.setProperty("kd.user.id", "2");
        assertTrue(service.isFirstIntoWorkBench());
    }

    @Test
    void eachUseIsCountedOncePerUserRoleAndToolAndMostUsedToolsComeFirst() {
        long role = id(role("开发者", 1));
        long other = id(role("测试者", 2));
        long a = id(tool("甲", "1"));
        long b = id(tool("乙", "1"));
        long off = id(tool("停用", "0"));
        service.saveOrUpdateCommonTool(1, role, a);
        for (int i = 0; i < 3; i++) {
            service.saveOrUpdateCommonTool(1, role, b);
            service.saveOrUpdateCommonTool(1, role, off);
            service.saveOrUpdateCommonTool(2, role, a);
            service.saveOrUpdateCommonTool(1, other, a);
        }
        // Repeated uses add no rows: there is one row per user, role and tool, giving (1,role,a),
        // (1,role,b), (1,role,off), (2,role,a) and (1,other,a), five in all.
        assertEquals(5, Store.query("hrdt_commontool", null, null).size());
        // For user 1 under this role, b has three uses and a has one, so b comes first. The
        // disabled tool is left out despite its three uses.
        assertEquals(List.of("乙", "甲"), names(service.getComTools(role)));
        assertEquals(MENU, service.getComTools(role).get(0).getString("toolpageaddr"));
        assertEquals(List.of("甲"), names(service.getComTools(other)));
    }

    @Test
    void theCardShowsAtMostTheConfiguredNumberOfEnabledSetsOfTheRole() {
        // The value " 2 " is trimmed and read as 2. A value that is not a number, such as "many",
        // falls back to 6.
        DynamicObject config = save("hrdt_baseconfig", "number", ConfigureUtils.WORK_ITEM_SET_SIZE, "value", " 2 ");
        assertEquals(2, ConfigureUtils.getWorkItemSetSize());
        config.set("value", "many");
        SaveServiceHelper.save(new DynamicObject[] {config});
        assertEquals(6, ConfigureUtils.getWorkItemSetSize());

        long role = id(role("开发者", 1));
        long other = id(role("测试者", 2));
        save("hrdt_workitemset", "name", "三", "enable", "1", "role", role, "index", 3);
        save("hrdt_workitemset", "name", "一", "enable", "1", "role", role, "index", 1);
        save("hrdt_workitemset", "name", "二", "enable", "1", "role", role, "index", 2);
        save("hrdt_workitemset", "name", "停用", "enable", "0", "role", role, "index", 0);
        save("hrdt_workitemset", "name", "别的", "enable", "1", "role", other, "index", 0);
        // With the size at 6, both a null limit and a limit of 9 return all three enabled sets of
        // the role in index order. The disabled set and the other role's set are excluded.
        assertEquals(List.of("一", "二", "三"), names(service.getWorkItemSets(role, null)));
        assertEquals(List.of("一", "二", "三"), names(service.getWorkItemSets(role, 9)));
    }

    @Test
    void linksOfThisEnvironmentOpenTheirFormWithTheCallersParametersOthersOpenAsUrls() {
        FormView view = FormView.open("hrdt_toolcard");
        view.getFormShowParameter().setCustomParam("currentWorkBenchRoleId", "42");
        // A link to the current environment with type=form opens that form in a new main tab in
        // the given app, and the caller's currentWorkBenchRoleId is copied to the new form.
        OpenPageCommonUtils.openLine(view, "http://${current_env.}/?formId=hrdt_knowledgecard&type=form&app=hrdt", null);
        FormShowParameter form = view.getShownForms().get(0);
        assertEquals("hrdt_knowledgecard", form.getFormId());
        assertEquals("hrdt", form.getAppId());
        assertEquals(ShowType.MainNewTabPage, form.getOpenStyle().getShowType());
        assertEquals("42", view.getChildren().get(0).getFormShowParameter().getCustomParam("currentWorkBenchRoleId"));

        // The scheme and placeholder match in any letter case, and type=list opens the named bill
        // form as a list.
        OpenPageCommonUtils.openLine(view, "HTTP://${CURRENT_ENV.}/?formId=bos_list&billFormId=hrdt_workitemset&type=list", null);
        assertEquals("hrdt_workitemset", ((ListShowParameter) view.getShownForms().get(1)).getBillFormId());

        OpenPageCommonUtils.openLine(view, "https://help.example.com/a", null);
        // Any other address is opened as a URL, and an empty string opens nothing, so the count of
        // shown forms stays at 2.
        OpenPageCommonUtils.openLine(view, "", null);
        assertEquals(List.of("https://help.example.com/a"), view.getOpenedUrls());
        assertEquals(2, view.getShownForms().size());
    }

    @Test
    void toolAddressesOpenTheirMenusFormOrTheirUrlAndHandTheParameterToTheCaller() {
        menu();
        FormView view = FormView.open("hrdt_toolcard");
        List<Object> handed = new ArrayList<>();
        // A menu address shows the menu's form with the menu name as caption, and the consumer
        // receives that same show parameter.
        OpenPageCommonUtils.openToolPageLine(view, MENU, p -> handed.add(p));
        FormShowParameter form = view.getShownForms().get(0);
        assertEquals("hrdt_knowledge", form.getFormId());
        assertEquals("知识维护", form.getCaption());
        assertSame(form, handed.get(0));

        // A URL address keeps its pageUrl inside the JSON value. It is opened as a URL, and its
        // query string is handed to the consumer as a map.
        OpenPageCommonUtils.openToolPageLine(view,
            "{\"key\":\"链接\",\"value\":\"{\\\"pageUrl\\\":\\\"https://a.example.com/x?p=1&q=2\\\"}\"}", p -> handed.add(p));
        assertEquals(List.of("https://a.example.com/x?p=1&q=2"), view.getOpenedUrls());
        assertEquals(Map.of("p", "1", "q", "2"), handed.get(1));

        // An address naming a menu that does not exist shows nothing, so index 1 below belongs to
        // the container call. A null consumer is accepted.
        OpenPageCommonUtils.openToolPageLine(view, "{\"key\":\"hrdt\",\"value\":\"nomenu\"}", null);
        CloseCallBack back = new CloseCallBack(this, "back");
        // Opening in a container uses the InContainer style with the given target key and keeps
        // the caller's close callback.
        OpenPageCommonUtils.openPageInContainer(view, "op_ap", MENU, back, null);
        FormShowParameter inside = view.getShownForms().get(1);
        assertEquals(ShowType.InContainer, inside.getOpenStyle().getShowType());
        assertEquals("op_ap", inside.getOpenStyle().getTargetKey());
        assertSame(back, inside.getCloseCallBack());
    }
}
