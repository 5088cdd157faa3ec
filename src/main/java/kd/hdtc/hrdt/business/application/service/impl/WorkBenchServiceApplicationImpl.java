/*
 * Serves the HR workbench: the user's role choice, tool usage counts, knowledge lists and work
 * items. The user-role and common-tool queries take the current user from RequestContext. The
 * chosen role id is also kept in the session under workbenchrole, written by getWorkBenchRole and
 * saveWorkBenchRole. Role, knowledge and work item set queries keep only rows whose enable is "1".
 */
package kd.hdtc.hrdt.business.application.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdt.business.application.service.IWorkBenchServiceApplication;

/**
 * 工作台应用服务实现
 */
public class WorkBenchServiceApplicationImpl implements IWorkBenchServiceApplication {

    private static final String ROLE = "hrdt_workbenchrole";
    private static final String USER_ROLE = "hrdt_userworkbenchrole";
    private static final String COMMON_TOOL = "hrdt_commontool";
    private static final String SESSION_ROLE = "workbenchrole";

    private static QFilter enabled() {
        return new QFilter("enable", "=", "1");
    }

    /**
     * Built on each call, so it always reads the user of the current request.
     */
    private static QFilter currentUser() {
        return new QFilter("user.id", "=", RequestContext.get().getCurrUserId());
    }

    @Override
    public boolean isFirstIntoWorkBench() {
        // A first visit means the user has no hrdt_userworkbenchrole row yet.
        return !QueryServiceHelper.exists(USER_ROLE, new QFilter[]{currentUser()});
    }

    @Override
    public List<DynamicObject> queryAllWorkBenchRole() {
        return QueryServiceHelper.query(ROLE, "id,number,name,index", new QFilter[]{enabled()}, "index asc,number asc");
    }

    @Override
    public DynamicObject getWorkBenchRole(String id) {
        // Fallback order is: the given id, then the user's saved role, then the first enabled role
        // by index. A disabled or missing role at any step falls through to the next step. A
        // non-numeric id throws NumberFormatException from parseLong.
        DynamicObject role = null;
        if (StringUtils.isNotEmpty(id)) {
            role = queryRole(Long.parseLong(id));
        }
        if (role == null) {
            DynamicObject userRole = QueryServiceHelper.queryOne(USER_ROLE, "role.id as role", new QFilter[]{currentUser()});
            if (userRole != null) {
                role = queryRole(userRole.getLong("role"));
            }
        }
        if (role == null) {
            List<DynamicObject> roles = queryAllWorkBenchRole();
            role = roles.isEmpty() ? null : roles.get(0);
        }
        // The session is written only when a role was found. With no enabled role at all, null is
        // returned and the session keeps its earlier value.
        if (role != null) {
            SessionManager.getCurrent().put(SESSION_ROLE, String.valueOf(role.getLong("id")));
        }
        return role;
    }

    private DynamicObject queryRole(long id) {
        return QueryServiceHelper.queryOne(ROLE, "id,number,name,index", new QFilter[]{new QFilter("id", "=", id), enabled()});
    }

    @Override
    public void saveWorkBenchRole(long workBenchRoleId) {
        // Updating the user's existing row keeps a single saved role per user instead of adding
        // rows.
        DynamicObject userRole = BusinessDataServiceHelper.loadSingle(USER_ROLE, "id,user,role", new QFilter[]{currentUser()});
        if (userRole == null) {
            userRole = BusinessDataServiceHelper.newDynamicObject(USER_ROLE);
            // user is set only on a new row; an existing row already belongs to the current user.
            userRole.set("user", RequestContext.get().getCurrUserId());
        }
        userRole.set("role", workBenchRoleId);
        SaveServiceHelper.save(new DynamicObject[]{userRole});
        // The session is set after the save, so it matches the stored role.
        SessionManager.getCurrent().put(SESSION_ROLE, String.valueOf(workBenchRoleId));
    }

    @Override
    public void saveOrUpdateCommonTool(long userId, long workBenchRoleId, long toolId) {
        // Usage is keyed by the user-role-tool triple, so each triple has one row.
        QFilter filter = new QFilter("user.id", "=", userId).and(new QFilter("role.id", "=", workBenchRoleId))
            .and(new QFilter("tool.id", "=", toolId));
        DynamicObject use = BusinessDataServiceHelper.loadSingle(COMMON_TOOL, "id,user,role,tool,count", new QFilter[]{filter});
        if (use == null) {
            use = BusinessDataServiceHelper.newDynamicObject(COMMON_TOOL);
            use.set("user", userId);
            use.set("role", workBenchRoleId);
            use.set("tool", toolId);
        }
        // A new row starts from its default count, so with count 0 the first use stores 1 and each
        // later call adds one.
        use.set("count", use.getInt("count") + 1);
        SaveServiceHelper.save(new DynamicObject[]{use});
    }

    @Override
    public List<DynamicObject> getComTools(long workBenchRoleId) {
        // Tools that were disabled drop out of the list, although their usage rows remain.
        QFilter filter = currentUser().and(new QFilter("role.id", "=", workBenchRoleId))
            .and(new QFilter("tool.enable", "=", "1"));
        return QueryServiceHelper.query(COMMON_TOOL, "tool.id as id,tool.name as name,tool.toolpageaddr as toolpageaddr,count",
            new QFilter[]{filter}, "count desc");
    }

    @Override
    public Map<String, List<DynamicObject>> getKnowledgeInfos() {
        Map<String, List<DynamicObject>> infos = new HashMap<>(4);
        infos.put("common", new ArrayList<>());
        infos.put("hot", new ArrayList<>());
        for (DynamicObject knowledge : QueryServiceHelper.query("hrdt_knowledge",
            "id,name,description,knowledgelink,linktype,ishot", new QFilter[]{enabled()}, "number asc")) {
            // Rows with ishot true go to hot and all others to common, both lists in number order.
            // Both keys are always present, even when empty.
            infos.get(knowledge.getBoolean("ishot") ? "hot" : "common").add(knowledge);
        }
        return infos;
    }

    @Override
    public List<DynamicObject> getWorkItemSets(long workBenchRoleId, Integer size) {
        List<DynamicObject> sets = QueryServiceHelper.query("hrdt_workitemset", "id,number,name,description,vectorapvalue",
            new QFilter[]{new QFilter("role.id", "=", workBenchRoleId), enabled()}, "index asc,number asc");
        // With 5 sets, size 3 returns the first 3 and size 10 returns all 5. A negative size gives
        // an empty list through max(size, 0), and the copy detaches the result from the query
        // list.
        return size == null || sets.size() <= size ? sets : new ArrayList<>(sets.subList(0, Math.max(size, 0)));
    }

    @Override
    public Map<Long, List<DynamicObject>> getWorkItems(List<Long> workItemSetIds) {
        Map<Long, List<DynamicObject>> result = new LinkedHashMap<>(16);
        if (workItemSetIds == null || workItemSetIds.isEmpty()) {
            return result;
        }
        // The sets are loaded with their entries, so one query yields every referenced item id.
        DynamicObject[] sets = BusinessDataServiceHelper.load("hrdt_workitemset", "id,entryentity.workitem",
            new QFilter[]{new QFilter("id", "in", workItemSetIds)});
        List<Long> itemIds = new ArrayList<>();
        for (DynamicObject set : sets) {
            set.getDynamicObjectCollection("entryentity").forEach(row -> itemIds.add(row.getLong("workitem.id")));
        }
        Map<Long, DynamicObject> items = new HashMap<>(16);
        // A single load fetches the items for all sets, and the map lets each set pick its items
        // by id.
        for (DynamicObject item : BusinessDataServiceHelper.load("hrdt_workitem",
            "id,name,description,tentryentity.tool,kentryentity.knowledge", new QFilter[]{new QFilter("id", "in", itemIds)})) {
            items.put(item.getLong("id"), item);
        }
        // Keys follow the order of the loaded sets, not the input list, and ids with no set are
        // absent. Each list keeps entry order and skips items that were not loaded. An item used
        // by two sets appears in both lists.
        for (DynamicObject set : sets) {
            List<DynamicObject> setItems = new ArrayList<>();
            set.getDynamicObjectCollection("entryentity").forEach(row -> {
                DynamicObject item = items.get(row.getLong("workitem.id"));
                if (item != null) {
                    setItems.add(item);
                }
            });
            result.put(set.getLong("id"), setItems);
        }
        return result;
    }
}
