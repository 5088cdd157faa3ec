/*
 * Draws the work set detail page: one pane per work item set of the current workbench role, each
 * holding its work items with their enabled tools and knowledge entries, and handles clicks on
 * those entries. initPanesData builds the whole payload and runs after data binding and again
 * after a successful "refresh" operation. buildDataList turns each set's work items into maps. It
 * tags tools with type "tool" and knowledge with type "knowledge", so that customEvent can tell
 * them apart when the front end sends a clicked entry back as a "showPage" event.
 */
package kd.hdtc.hrdt.formplugin.web.workbench.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.mvc.SessionManager;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hdtc.hrdt.business.application.service.IWorkBenchServiceApplication;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.common.utils.OpenPageCommonUtils;
import kd.hr.hbp.common.util.HRObjectUtils;

public class WorkBenchWorkSetDetailPlugin extends AbstractHDTCFormPlugin {

    private IWorkBenchServiceApplication workBenchServiceApplication;

    public WorkBenchWorkSetDetailPlugin() {
        workBenchServiceApplication = ServiceFactory.getService(IWorkBenchServiceApplication.class);
    }

    /**
     * Registers item click listening on the toolbar keyed toolbarap; the refresh redraw itself
     * happens in afterDoOperation.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("toolbarap");
    }

    /**
     * Knowledge entries open their knowledgelink. Tool entries first record the tool as a common
     * tool for the current user and the role stored in the session under "workbenchrole", then
     * open toolpageaddr. Both numbers go through Long.parseLong, so a missing or non-numeric role
     * or id throws NumberFormatException.
     */
    public void customEvent(CustomEventArgs e) {
        String eventName = e.getEventName();
        if ("showPage".equals(eventName)) {
            String args = e.getEventArgs();
            JSONObject json = JSON.parseObject(args);
            String type = json.getString("type");
            if ("knowledge".equals(type)) {
                OpenPageCommonUtils.openLine(getView(), json.getString("knowledgelink"), null);
            } else if ("tool".equals(type)) {
                SessionManager currentSessionManager = SessionManager.getCurrent();
                String currentWorkBenchRoleId = currentSessionManager.get("workbenchrole");
                workBenchServiceApplication.saveOrUpdateCommonTool(RequestContext.get().getCurrUserId(),
                        Long.parseLong(currentWorkBenchRoleId), Long.parseLong(json.getString("id")));
                OpenPageCommonUtils.openToolPageLine(getView(), json.getString("toolpageaddr"), null);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // 绘制工作项
        initPanesData();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Only the "refresh" operation, and only when it succeeded, redraws the panes; other
        // operations leave the control untouched.
        if ("refresh".equals(afterDoOperationEventArgs.getOperateKey())) {
            if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                initPanesData();
            }
        }
    }

    private void initPanesData() {
        CustomControl customcontrol = getView().getControl("customcontrolap");

        // The payload carries panes and random, plus activeId when any sets exist.
        Map<String, Object> result = new HashMap<>(16);
        List<Map<String, Object>> panes = new ArrayList<>();
        SessionManager currentSessionManager = SessionManager.getCurrent();
        String currentWorkBenchRoleId = currentSessionManager.get("workbenchrole");
        DynamicObject workBenchRole = workBenchServiceApplication.getWorkBenchRole(currentWorkBenchRoleId);
        // With no role found the method returns before setData, so neither the first draw nor a
        // refresh changes the control.
        if (HRObjectUtils.isEmpty(workBenchRole)) {
            return;
        }
        // null is passed where the work item card passes its configured size.
        List<DynamicObject> workItemSets = workBenchServiceApplication.getWorkItemSets(workBenchRole.getLong("id"), null);
        if (CollectionUtils.isNotEmpty(workItemSets)) {
            // Ids are collected first so that the work items of all sets are fetched in one call
            // and then looked up per set id, rather than one call per set.
            List<Long> workItemSetIds = workItemSets.stream().map(itemSet -> itemSet.getLong("id")).collect(Collectors.toList());
            //当前角色下所有工作项
            Map<Long, List<DynamicObject>> workItems = workBenchServiceApplication.getWorkItems(workItemSetIds);
            for (DynamicObject workItemSet : workItemSets) {
                Map<String, Object> workItemSetMap = new HashMap<>(16);
                workItemSetMap.put("id", String.valueOf(workItemSet.getLong("id")));
                workItemSetMap.put("name", workItemSet.getString("name"));
                workItemSetMap.put("icon", workItemSet.getString("vectorapvalue"));
                workItemSetMap.put("description", workItemSet.getString("description"));

                // A set whose work item list is empty gets null for datas, since buildDataList
                // returns null for an empty list.
                workItemSetMap.put("datas", buildDataList(workItems.get(workItemSet.getLong("id"))));
                panes.add(workItemSetMap);
            }
            // ActiveId
            result.put("activeId", getView().getFormShowParameter().getCustomParam("currentWorkBenchRoleId"));

        }
        // panes is always present, and empty when the role has no sets.
        result.put("panes", panes);
        // A value from 0 to 9,999,999 that differs between calls in most cases, so a redraw with
        // unchanged panes still sends a payload that is not identical to the previous one.
        result.put("random", new SecureRandom().nextInt(10000000));
        if (customcontrol != null) {
            customcontrol.setData(result);
        }
    }

    /**
     * Returns null, not an empty list, for empty input; otherwise one map per work item, in input
     * order, with name, description, tools and knowledges.
     */
    private List<Map<String, Object>> buildDataList(List<DynamicObject> workItems) {
        if (CollectionUtils.isEmpty(workItems)) {
            return null;
        }
        List<Map<String, Object>> datas = Lists.newArrayListWithExpectedSize(workItems.size());
        for (DynamicObject workItem : workItems) {
            Map<String, Object> dataMap = new HashMap<>(16);
            dataMap.put("name", workItem.getString("name"));
            dataMap.put("description", workItem.getString("description"));
            // 工具
            DynamicObjectCollection tentryentity = workItem.getDynamicObjectCollection("tentryentity");
            List<Map<String, Object>> toolDatas = new ArrayList<>();
            // Each row's tool reference decides what is shown; tools whose enable value is not "1"
            // are skipped, so tools can be an empty list but is never null.
            if (!ObjectUtils.isEmpty(tentryentity)) {
                for (DynamicObject dynamicObject : tentryentity) {
                    Map<String, Object> map = new HashMap<>(16);
                    DynamicObject toolEntity = dynamicObject.getDynamicObject("tool");
                    if ("1".equals(toolEntity.getString("enable"))) {
                        map.put("id", String.valueOf(toolEntity.getLong("id")));
                        map.put("name", toolEntity.getString("name"));
                        map.put("toolpageaddr", toolEntity.getString("toolpageaddr"));
                        map.put("description", toolEntity.getString("description"));
                        map.put("type", "tool");
                        toolDatas.add(map);
                    }
                }
            }
            dataMap.put("tools", toolDatas);
            // 知识
            DynamicObjectCollection kentryentity = workItem.getDynamicObjectCollection("kentryentity");
            List<Map<String, Object>> knowledgeDatas = new ArrayList<>();
            if (!ObjectUtils.isEmpty(kentryentity)) {
                for (DynamicObject dynamicObject : kentryentity) {
                    Map<String, Object> map = new HashMap<>(16);
                    DynamicObject knowledgeEntity = dynamicObject.getDynamicObject("knowledge");
                    // Same filter as for tools: only knowledge whose enable value is "1" is kept.
                    // Each entry carries linktype and knowledgelink, and the latter is what
                    // customEvent opens.
                    if ("1".equals(knowledgeEntity.getString("enable"))) {
                        map.put("id", String.valueOf(knowledgeEntity.getLong("id")));
                        map.put("name", knowledgeEntity.getString("name"));
                        map.put("linktype", knowledgeEntity.getString("linktype"));
                        map.put("knowledgelink", knowledgeEntity.getString("knowledgelink"));
                        map.put("type", "knowledge");
                        knowledgeDatas.add(map);
                    }
                }
            }
            dataMap.put("knowledges", knowledgeDatas);
            datas.add(dataMap);
        }
        return datas;
    }

}
