/*
 * Checks the config item tree list: rows and tree nodes in order with disabled groups left out,
 * new opening the add form for the current node, and sync and delete confirming first, then
 * reporting per item or per group in both this store and the config center. Most tests call
 * syncAll first so the config center holds copies, then drive the list with tree clicks,
 * operations and confirm answers and check notifications, shown forms and held().
 */
package kd.hdtc.hrdt.transferconf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

/** The config item tree list: rows and nodes, new, sync, delete of items and of tree groups. */
class ConfigTreeListTest extends ConfTest {

    /**
     * d's group is disabled, so its item is left out even though its order is lowest.
     */
    @Test
    void listLeavesOutItemsOfDisabledGroupsAndFollowsOrder() {
        DynamicObject g1 = group("g1", null, 2);
        DynamicObject g2 = group("g2", null, 1);
        DynamicObject off = save("hrdt_configgroup", "number", "off", "name", "off", "orderfield", 3, "enable", "0");
        item("a", g1, 2, false);
        item("b", g1, 1, false);
        item("c", g2, 3, false);
        item("d", off, 0, false);
        ListView list = list();
        // Rows follow item order across groups, b 1, a 2, c 3, while nodes follow group order, g2
        // before g1.
        assertEquals(List.of("b", "a", "c"), numbers(list.getRecords()));
        List<TreeNode> nodes = list.getTreeModel().getRoot().getChildren();
        assertEquals("g2", nodes.get(0).getText());
        assertEquals("g1", nodes.get(1).getText());
    }

    @Test
    void newOpensTheAddFormForTheCurrentNodeInOneTabWhoseSaveListsTheItemThere() {
        DynamicObject g = group("g", null, 1);
        ListView list = list();
        // The add form must receive the clicked group's id as treeId.
        list.clickTreeNode(String.valueOf(g.getPkValue()));
        list.invokeOperation("new");
        list.invokeOperation("new");
        List<FormShowParameter> shown = list.getShownForms();
        // A second new on the same node must reuse the same show parameter, so one tab is opened.
        assertSame(shown.get(0), shown.get(1));
        assertEquals("hrdt_addconfigitems", shown.get(0).getFormId());
        assertEquals(g.getPkValue(), shown.get(0).getCustomParam("treeId"));
        FormView add = list.getChildren().get(1);
        add.setValue("number", "n");
        add.setValue("name", "n");
        add.invokeOperation("save");
        // The saved item only shows after a refresh of the list.
        list.invokeOperation("refresh");
        assertEquals(List.of("n"), numbers(list.getRecords()));
    }

    /**
     * Sync must confirm first and then copy both the group and its item to the config center.
     */
    @Test
    void syncAsksThenCopiesGroupsAndItemsToTheConfigCenter() {
        DynamicObject g = group("g", null, 1);
        DynamicObject a = item("a", g, 1, false);
        ListView list = list();
        list.invokeOperation("synsysconfig");
        assertEquals(List.of("确定将配置项同步到配置中心吗？"), list.getNotificationTexts("confirm"));
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals(List.of("同步成功。"), list.getNotificationTexts("success"));
        assertTrue(held("ricc_configgroup", g) && held("ricc_configitem", a));
    }

    @Test
    void syncShowsEachFailureUnderItsHeading() {
        // A config center group numbered g already exists, so g fails and item a fails because its
        // group never got there; both headings share one error text.
        item("a", group("g", null, 1), 1, false);
        save("ricc_configgroup", "number", "g");
        ListView list = list();
        list.invokeOperation("synsysconfig");
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals(List.of("配置项分组同步失败：\r\ng：编码在配置中心已被其他记录使用。"
                + "配置项同步失败：\r\na：所属分组未同步到配置中心。"), list.getNotificationTexts("error"));
    }

    /**
     * Deleting one synced item confirms with the count 1 and removes it here and from the config
     * center.
     */
    @Test
    void deleteAsksWithTheCountThenDeletesHereAndInTheConfigCenter() {
        DynamicObject g = group("g", null, 1);
        DynamicObject a = item("a", g, 1, false);
        item("b", g, 2, false);
        syncAll();
        ListView list = list();
        list.select(a.getPkValue());
        list.invokeOperation("delete");
        assertEquals(List.of("确定删除选中的1条配置项吗？"), list.getNotificationTexts("confirm"));
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals(List.of("删除成功。"), list.getNotificationTexts("success"));
        assertEquals(List.of("b"), numbers(list.getRecords()));
        assertFalse(held("ricc_configitem", a));
    }

    /**
     * Preset p must be refused while s and lacked are deleted; the result form counts 3, 2
     * succeeded and 1 failed.
     */
    @Test
    void deleteRefusesPresetItemsAndCountsItemsTheConfigCenterLacksAsDeleted() {
        DynamicObject g = group("g", null, 1);
        DynamicObject p = item("p", g, 1, true);
        DynamicObject s = item("s", g, 2, false);
        syncAll();
        // Created after syncAll, so the config center has no copy, yet its deletion still counts
        // as a success.
        DynamicObject lacked = item("lacked", g, 3, false);
        ListView list = list();
        list.select(p.getPkValue(), s.getPkValue(), lacked.getPkValue());
        list.invokeOperation("delete");
        list.answerConfirm(MessageBoxResult.Yes);
        FormShowParameter result = list.getShownForms().get(0);
        assertEquals("bos_operationresult", result.getFormId());
        assertEquals("共删除3条配置项，成功2条，失败1条。", result.getCustomParam("title"));
        assertEquals("p：系统预置数据不能删除。\r\n", result.getCustomParam("errorMsg"));
        assertEquals(List.of("p"), numbers(list.getRecords()));
        // one selected item that fails gets only the error text
        list.select(p.getPkValue());
        list.invokeOperation("delete");
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals(List.of("p：系统预置数据不能删除。\r\n"), list.getNotificationTexts("error"));
        // The refused preset item must remain in both stores.
        assertTrue(held("hrdt_configitems", p) && held("ricc_configitem", p));
    }

    /**
     * Deleting a childless leaf group after one confirmation removes it from both stores and the
     * tree, then selects top and lists its item a.
     */
    @Test
    void deletingAGroupAsksOnceThenDeletesItAndSelectsItsParentWithItsRows() {
        DynamicObject top = group("top", null, 1);
        DynamicObject leaf = group("leaf", top.getPkValue(), 1);
        item("a", top, 1, false);
        syncAll();
        ListView list = list();
        String leafId = String.valueOf(leaf.getPkValue());
        list.clickTreeNode(leafId);
        list.treeToolbarClick("btndel");
        assertEquals(List.of("您确认删除分组\"leaf\"？"), list.getNotificationTexts("confirm"));
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals(List.of("删除成功。"), list.getNotificationTexts("success"));
        assertFalse(held("hrdt_configgroup", leaf) || held("ricc_configgroup", leaf));
        assertNull(list.getTreeModel().getRoot().getTreeNode(leafId));
        assertEquals(String.valueOf(top.getPkValue()), list.getTreeModel().getCurrentNodeId());
        assertEquals(List.of("a"), numbers(list.getRecords()));
    }

    /**
     * g, synced with an item, stays with a tip; lacked, made after the sync, is deleted; used,
     * also made after it but with an item, gets the referenced error and u still lists.
     */
    @Test
    void singleGroupStaysOnARefusalOrWhileItemsUseItButGoesWhenTheConfigCenterLacksIt() {
        DynamicObject g = group("g", null, 1);
        item("a", g, 1, false);
        syncAll();
        DynamicObject lacked = group("lacked", null, 2);
        DynamicObject used = group("used", null, 3);
        item("u", used, 1, false);
        ListView list = list();
        list.clickTreeNode(String.valueOf(g.getPkValue()));
        list.treeToolbarClick("btndel");
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals(List.of("g：分组下存在配置项，不能删除。"), list.getNotificationTexts("tip"));
        assertTrue(held("hrdt_configgroup", g));
        list.clickTreeNode(String.valueOf(lacked.getPkValue()));
        list.treeToolbarClick("btndel");
        list.answerConfirm(MessageBoxResult.Yes);
        assertFalse(held("hrdt_configgroup", lacked));
        list.clickTreeNode(String.valueOf(used.getPkValue()));
        list.treeToolbarClick("btndel");
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals(List.of("删除: 分组“used”已被引用，不能删除。"), list.getNotificationTexts("error"));
        assertEquals(List.of("u"), numbers(list.getRecords()));
    }

    /**
     * top holds an empty c1 and c2 with an item; a second confirm about sub groups follows, then
     * only c1 is deleted, c2 fails for its item and top for its remaining sub group.
     */
    @Test
    void groupWithSubGroupsAsksAgainAndReportsTheGroupsNotDeleted() {
        DynamicObject top = group("top", null, 1);
        DynamicObject c1 = group("c1", top.getPkValue(), 1);
        DynamicObject c2 = group("c2", top.getPkValue(), 2);
        item("a", c2, 1, false);
        syncAll();
        ListView list = list();
        list.clickTreeNode(String.valueOf(top.getPkValue()));
        list.treeToolbarClick("btndel");
        list.answerConfirm(MessageBoxResult.Yes);
        // The sub group question is the second confirmation, after the first delete prompt.
        assertEquals("分组top存在下级分组，此次删除将删除分组及所有下级分组，是否继续？", list.getNotificationTexts("confirm").get(1));
        list.answerConfirm(MessageBoxResult.Yes);
        FormShowParameter result = list.getShownForms().get(0);
        assertEquals("共删除3个分组，成功1个，失败2个。", result.getCustomParam("title"));
        String errors = result.getCustomParam("errorMsg");
        assertTrue(errors.contains("c2：分组下存在配置项，不能删除。") && errors.contains("top：分组存在未删除的下级分组，不能删除。"), errors);
        assertFalse(held("hrdt_configgroup", c1) || held("ricc_configgroup", c1));
        assertTrue(held("hrdt_configgroup", top) && held("hrdt_configgroup", c2));
    }
}
