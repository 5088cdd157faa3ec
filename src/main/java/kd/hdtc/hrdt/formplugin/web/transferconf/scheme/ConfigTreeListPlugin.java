/*
 * Backs a tree-and-list page of configuration items, with groups in the left tree and items in the
 * list, and handles deleting groups, deleting items, syncing and batch-adding. Each destructive or
 * sync action first shows a confirm dialog, and confirmCallBack does the work once it is accepted.
 * Deletes go through the domain service in two steps: a remote delete first, then a local delete
 * only for ids that succeeded remotely or were reported as "notExistRecords". Selections and page
 * links are carried between requests in the page cache and the session. After a group delete the
 * tree and its search cache are refreshed.
 */
package kd.hdtc.hrdt.formplugin.web.transferconf.scheme;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.FilterContainer;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.domain.transfer.configitem.IConfigItemDomainService;
import kd.hdtc.hrdt.common.msgenum.BizModeMsgEnum;
import kd.hdtc.hrdt.formplugin.web.transferconf.ConfigTreeBasePlugin;
import kd.hdtc.hrdt.formplugin.web.utils.CommonPageUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Extends the shared tree plugin; new and edit from the tree toolbar are swallowed, and delete is
 * replaced with a confirm-driven flow.
 */
public class ConfigTreeListPlugin extends ConfigTreeBasePlugin{
    private static final Log LOG = LogFactory.getLog(ConfigTreeListPlugin.class);
    /**
     * Serves as the confirm callback id for the sync dialog.
     */
    private static final String SYNC_CONFIG_INFO = "syncConfigInfo";
    /**
     * Used both as the delete-items confirm callback id and as the page cache key holding the
     * selected rows as JSON.
     */
    private static final String DEL_CONFIG_INFO = "delConfigInfo";

    /**
     * Keys read from the domain service's JSON results; success is tested by comparing the value
     * with the string "true".
     */
    private static final String SUCCESS = "success";
    private static final String MSG = "msg";

    IConfigItemDomainService configItemDomainService = ServiceFactory.getService(IConfigItemDomainService.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Needed so clicks on the tree's delete button reach treeToolbarClick.
        addClickListeners("btndel");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        clearSchemaFilter();
    }

    private void clearSchemaFilter(){
        ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
        // Runs once per page: only when the caller passed a non-empty notSyncConfigItem parameter
        // and the cache flag is not yet set. Storing the flag keeps later binds from clearing the
        // filter again.
        if (HRStringUtils.isNotEmpty((String)listShowParameter.getCustomParam("notSyncConfigItem")) && HRStringUtils.isEmpty(getView().getPageCache().get("notSyncConfigItem"))) {
            getView().getPageCache().put("notSyncConfigItem", "true");
            FilterContainer container = this.getControl("filtercontainerap");
            List<Map<String, List<Object>>> emptyList = new ArrayList<>();
            // Passing empty lists for both arguments runs the scheme search with no conditions,
            // which clears the filter.
            container.schemeSearch(emptyList, emptyList, "hrdt_configitems");
        }
    }

    /**
     * 左树形列表功能条按钮点击事件
     */
    @Override
    public void treeToolbarClick(EventObject object) {
        Control ctl = (Control) object.getSource();
        // New and edit get no handling, and super is not called, so the base class's handling of
        // these buttons is suppressed too.
        if ("btnnew".equals(ctl.getKey()) || "btnedit".equals(ctl.getKey())) {
            // 新增/修改按钮不做处理
        } else if ("btndel".equals(ctl.getKey())) {
            groupBarDel(object);
        } else {
            super.treeToolbarClick(object);
        }
    }

    /**
     * Only checks the node and asks for confirmation; the delete runs in confirmCallBack under id
     * "group_bar_del".
     */
    public void groupBarDel(EventObject e){
        ITreeModel treeModel = getTreeModel();
        Control ctl = (Control) e.getSource();
        String currentNodeId = (String) treeModel.getCurrentNodeId();
        if (ctl.getKey().equals("btndel")) {
            GroupProp prop = getTreeModel().getGroupProp();
            // Returns silently for the root node, for a blank current node, or when the group
            // property does not need a tree refresh.
            if (getTreeModel().getRoot().getId().equals(currentNodeId)) {
                return;
            }
            if (StringUtils.isBlank(currentNodeId)) {
                return;
            }
            if (!prop.isNeedRefreshTree()) {
                return;
            }
            // 移除客户端的showConfirm动作
            ((FormView)this.getView()).getClientProxy().removeAction("showConfirm");

            TreeNode currentNode = getTreeModel().getRoot().getTreeNode(currentNodeId);
            String text = currentNode.getText();
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("group_bar_del", this);
            String msg = String.format(Locale.ROOT, ResManager.loadKDString("您确认删除分组\"%s\"？", "ConfigTreeListPlugin_10", "hdtc-hrdbs-formplugin", new Object[0]), text);
            getView().showConfirm(msg, MessageBoxOptions.OKCancel, ConfirmTypes.Delete, confirmCallBacks);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate)args.getSource();
        String operateKey = op.getOperateKey();
        if (HRStringUtils.equals(operateKey, "new")) {
            // Cancels the standard new and opens the batch-add page instead.
            args.setCancel(true);
            batchAddConfigItems();
        } else if (HRStringUtils.equals(operateKey, "synsysconfig")) {
            // 同步配置项
            this.getView().showConfirm(BizModeMsgEnum.SYNC_CONFIG_INFO_TIP.get(), MessageBoxOptions.OKCancel, ConfirmTypes.Default, new ConfirmCallBackListener(SYNC_CONFIG_INFO, this));
        } else if (HRStringUtils.equals(operateKey, "delete")) {
            // 删除配置项
            ListSelectedRowCollection listSelectedData = args.getListSelectedData();
            // Maps primary key to display name; Collectors.toMap throws IllegalStateException if
            // two rows share a key.
            Map<Object,String> selectMap = listSelectedData.stream().collect(Collectors.toMap(sel -> sel.getPrimaryKeyValue(), sel -> sel.getName()));
            // Cached as JSON because the confirm answer comes back in a later request; the message
            // shows the selected row count.
            this.getView().getPageCache().put(DEL_CONFIG_INFO,JSONObject.toJSONString(selectMap));
            this.getView().showConfirm(String.format(Locale.ROOT,BizModeMsgEnum.DEL_CONGIITEM_CONFIRM_TIP.get(),listSelectedData.size()), MessageBoxOptions.OKCancel, ConfirmTypes.Delete, new ConfirmCallBackListener(DEL_CONFIG_INFO, this));
        }

    }

    /**
     * 消息框回调事件
     * @param evt
     */
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        // Both group-delete callbacks need Yes. A No on them falls through to branches whose ids
        // do not match, so nothing happens.
        if (evt.getResult() == MessageBoxResult.Yes && (HRStringUtils.equals("group_bar_del", evt.getCallBackId()) || HRStringUtils.equals("delbygroup", evt.getCallBackId()))) {
            delConfItemTreeGroup(evt);
        } else if (HRStringUtils.equals(evt.getCallBackId(), SYNC_CONFIG_INFO)) {
            if (evt.getResult() != MessageBoxResult.Yes) {
                return;
            }
            // Guava's Stopwatch resumes accumulating when started after stop, so the second logged
            // time includes the tree sync.
            Stopwatch stopwatch = Stopwatch.createStarted();
            stopwatch.elapsed(TimeUnit.SECONDS);
            JSONObject result = configItemDomainService.syncConfigTree();
            LOG.info("【HRDT】sync Ricc ConfigTree Elapsed Time：{}", stopwatch.stop());
            stopwatch.start();
            JSONObject confItemResult = configItemDomainService.syncConfigItem();
            LOG.info("【HRDT】sync Ricc ConfigItem Elapsed Time：{}", stopwatch.stop());
            // Success needs both the tree sync and the item sync to report "true"; otherwise each
            // non-empty message is appended under its own heading.
            if (HRStringUtils.equals(result.getString(SUCCESS), "true") && HRStringUtils.equals(confItemResult.getString(SUCCESS), "true")) {
                this.getView().showSuccessNotification(BizModeMsgEnum.SYNC_SUCCESS.get());
            } else {
                String treeMsg = result.getString(MSG);
                String confItemResultMsg = confItemResult.getString(MSG);
                // A failure with no message from either sync shows no notification at all.
                if (HRStringUtils.isNotEmpty(treeMsg) || HRStringUtils.isNotEmpty(confItemResultMsg)) {
                    StringBuilder failMsg = new StringBuilder();
                    if (HRStringUtils.isNotEmpty(treeMsg)) {
                        String treeFailMsg = String.format(ResManager.loadKDString("配置项分组同步失败：", "ConfigTreeListPlugin_2", "hdtc-hrdbs-formplugin", new Object[0]));
                        failMsg.append(treeFailMsg).append("\r\n").append(treeMsg);
                    }
                    if (HRStringUtils.isNotEmpty(confItemResultMsg)) {
                        String treeConfItemFailMsg = String.format(ResManager.loadKDString("配置项同步失败：", "ConfigTreeListPlugin_3", "hdtc-hrdbs-formplugin", new Object[0]));
                        failMsg.append(treeConfItemFailMsg).append("\r\n").append(confItemResultMsg);
                    }
                    this.getView().showErrorNotification(failMsg.toString());
                }
            }
        } else if (HRStringUtils.equals(evt.getCallBackId(), DEL_CONFIG_INFO)) {
            if (evt.getResult() != MessageBoxResult.Yes) {
                return;
            }
            // 删除数据
            Map<Long,String> selectMap = JSONObject.parseObject(this.getView().getPageCache().get(DEL_CONFIG_INFO), HashMap.class);
            delConfigItems(selectMap);
        }
    }

    /**
     * 删除配置项分组
     * @param evt
     */
    private void delConfItemTreeGroup(MessageBoxClosedEvent evt){
        // Collects the primary keys of the records the service returns for the current node.
        List<Object> list = new ArrayList<>();
        Map<Long, Object> delDataMap = new HashMap<>(16);
        if ("group_bar_del".equals(evt.getCallBackId())) {
            String nodeId = (String)getTreeModel().getCurrentNodeId();
            GroupProp props = getTreeListView().getTreeModel().getGroupProp();
            if (props != null) {
                BasedataEntityType entityType = props.getEntityType();
                DynamicObjectCollection childCol = configItemDomainService.getChildrenDynamicObject(new Object[]{nodeId}, entityType);
                if (CollectionUtils.isNotEmpty(childCol)) {
                    list = childCol.stream().map(child -> child.getPkValue()).collect(Collectors.toList());
                }
                // More than one returned record asks a second, YesNo question under "delbygroup",
                // which routes back here to delByGroup; one or none deletes just this node.
                if (list.size() > 1) {
                    TreeNode currentNode = getTreeModel().getRoot().getTreeNode(nodeId);
                    String text = currentNode.getText();
                    getView().showConfirm(ResManager.loadKDString("删除提示", "ConfigTreeListPlugin_6", "hdtc-hrdbs-formplugin", new Object[0]), String.format(Locale.ROOT, ResManager.loadKDString("分组%s存在下级分组，此次删除将删除分组及所有下级分组，是否继续？", "ConfigTreeListPlugin_7", "hdtc-hrdbs-formplugin", new Object[0]), text), MessageBoxOptions.YesNo, (ConfirmTypes)null, new ConfirmCallBackListener("delbygroup", this));
                } else {
                    List<Long> delIds = new ArrayList<>(16);
                    long pkId = Long.parseLong(nodeId);
                    delIds.add(pkId);
                    // Deletes remotely first; the local group is deleted only if that succeeds or
                    // the failure for this id is "notExistRecords".
                    JSONObject delSysGroupResult = configItemDomainService.delSysConfigTrees(delIds);
                    if (!HRStringUtils.equals(delSysGroupResult.getString(SUCCESS), "true")) {
                        Map<Long, Object> failPkIdsInfoMap = (Map)delSysGroupResult.get("failPkIdsInfo");
                        if (!ObjectUtils.isEmpty(failPkIdsInfoMap)) {
                            Map<String, String> failInfoMsg = (Map)failPkIdsInfoMap.get(pkId);
                            String errorCode = failInfoMsg.get("errorCode");
                            // Any other error code shows the remote message and returns before the
                            // local delete, so the group stays.
                            if (!"notExistRecords".equals(errorCode)) {
                                String treeMsg = delSysGroupResult.getString(MSG);
                                this.getView().showTipNotification(treeMsg);
                                return;
                            }
                        }
                    }

                    // Deletes the local group record; the tree is refreshed afterwards whether or
                    // not it succeeded.
                    IOperationResult opResult = this.getTreeModel().deleteGroup(new Object[]{nodeId});
                    if (opResult.isSuccess()) {
                        this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "ConfigTreeListPlugin_8", "hdtc-hrdbs-formplugin", new Object[0]));
                    } else {
                        this.getView().showOperationResult((OperationResult)opResult, ResManager.loadKDString("删除", "ConfigTreeListPlugin_9", "hdtc-hrdbs-formplugin", new Object[0]));
                    }
                    delGroupRefreshTree(nodeId, opResult);
                }
            }
        } else if ("delbygroup".equals(evt.getCallBackId())) {
            // delDataMap starts empty and is filled by delByGroup with id to number for the result
            // form.
            delByGroup(delDataMap);
        }
    }

    /**
     * Deletes the current group together with every record the service returns for it, remotely
     * first and then locally.
     */
    private void delByGroup(Map<Long, Object> delDataMap){
        String nodeId = (String)getTreeModel().getCurrentNodeId();
        GroupProp props = getTreeListView().getTreeModel().getGroupProp();
        List<Object> pkIdList = new ArrayList<>();
        List<Long> delIdList = new ArrayList<>(16);
        if (props != null) {
            BasedataEntityType entityType = props.getEntityType();
            DynamicObjectCollection childCol = configItemDomainService.getChildrenDynamicObject(new Object[]{nodeId}, entityType);
            childCol.forEach(c -> {
                Object pkValue = c.getPkValue();
                pkIdList.add(pkValue);
                long pkId = Long.parseLong(pkValue.toString());
                delIdList.add(pkId);
                delDataMap.put(pkId, c.getString("number"));
            });
        }
        if (pkIdList.size() > 0) {
            JSONObject  delSysGroupResult = configItemDomainService.delSysConfigTrees(delIdList);
            List<Long> syncDelSuccessIdList = new ArrayList<>(16);
            String operateName = ResManager.loadKDString("删除", "ConfigTreeListPlugin_5", "hdtc-hrdbs-formplugin", new Object[0]);
            Map<Long, Object> syncDelSysGroupFailMap = new HashMap<>(16);
            // On full remote success every collected id is deleted locally. Otherwise the
            // successPkIds are used, plus failures whose code is "notExistRecords". Example: ids
            // 1,2,3 with success [1] and failures {2: notExistRecords, 3: other} delete 1 and 2
            // locally, and 3 is reported.
            if (HRStringUtils.equals(delSysGroupResult.getString(SUCCESS), "true")) {
                syncDelSuccessIdList.addAll(delIdList);
            } else {
                Map<Long, Object> sysDelGroupFailMap = (Map)delSysGroupResult.get("failPkIdsInfo");
                syncDelSysGroupFailMap.putAll(sysDelGroupFailMap);
                List<Object> pkIds = (List)delSysGroupResult.get("successPkIds");
                Map<Object, Object> failPkIdMap = (Map)delSysGroupResult.get("failPkIdsInfo");
                pkIds.forEach(pkId -> {
                    syncDelSuccessIdList.add(Long.parseLong(pkId.toString()));
                });
                for (Map.Entry<Object, Object> failEntry : failPkIdMap.entrySet()) {
                    Map<String, String> failMap = (Map)failEntry.getValue();
                    String errorCode = failMap.get("errorCode");
                    long pkId = Long.parseLong(failEntry.getKey().toString());
                    // Failures are put again under Long keys, so the map passed to the result form
                    // holds parsed ids alongside the copied entries.
                    syncDelSysGroupFailMap.put(pkId, failEntry.getValue());
                    if ("notExistRecords".equals(errorCode)) {
                        syncDelSuccessIdList.add(pkId);
                    }
                }
            }
            IOperationResult opResult = getTreeModel().deleteGroup(syncDelSuccessIdList.toArray());
            // A plain success notice needs both the local and the remote delete to succeed; any
            // partial result opens the result form built by the domain service.
            if (opResult.isSuccess() && HRStringUtils.equals(delSysGroupResult.getString(SUCCESS), "true")) {
                getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "ConfigTreeListPlugin_8", "hdtc-hrdbs-formplugin", new Object[0]));
            } else {
                FormShowParameter formShowParameterResultMulti = configItemDomainService.getDelConfGroupFormShowParameter(delDataMap, (OperationResult)opResult,operateName,syncDelSysGroupFailMap);
                getView().showForm(formShowParameterResultMulti);
            }
            // Refreshes using the node that was current when the delete began.
            delGroupRefreshTree(nodeId, opResult);
        }

    }

    /**
     * 删除分组刷新树结构
     * @param nodeId
     * @param opResult
     */
    private void delGroupRefreshTree(String nodeId, IOperationResult opResult){
        // 删除成功后,更新缓存和树节点
        if (!opResult.getSuccessPkIds().isEmpty()) {
            // 移除树节点
            TreeNode node = getTreeModel().getRoot().getTreeNode(nodeId);
            // The node object stays in hand after removal, so its parent id can still be read
            // below.
            getTreeModel().deleteNode(node, false);

            // 更新缓存
            TreeNode parentNode = getTreeModel().getRoot().getTreeNode(node.getParentid());
            // A missing parent skips the cache reset and the refresh.
            if (parentNode != null) {
                // Passing null stores null for the match and search node lists and resets the
                // index, so a stale tree search is not reused.
                updatePageCache(null);

                // 刷新树
                treeListView.getTreeModel().refreshNode(parentNode.getId());
                treeListView.refreshTreeNode(parentNode.getId());
                // 选中父节点
                treeListView.getTreeView().treeNodeClick(parentNode.getParentid(), parentNode.getId());
            }
        }
    }

    /**
     * 批量删除配置项信息
     * @param selectMap
     */
    private void delConfigItems(Map<Long, String> selectMap) {
        Set<Long> selectIdSet = selectMap.keySet().stream().collect(Collectors.toSet());
        StringBuilder errorMsgSb = new StringBuilder();
        DynamicObject[] sysPresetIdArr = this.configItemDomainService.getSysPresetConfigItemInfo(selectIdSet);
        Set<Long> sysPresetIdSet = Arrays.stream(sysPresetIdArr).map(sys -> sys.getLong("id")).collect(Collectors.toSet());
        // Preset ids are never sent for deletion; each adds a line naming the item.
        selectIdSet.removeAll(sysPresetIdSet);
        sysPresetIdSet.forEach(id -> {
            errorMsgSb.append(String.format(Locale.ROOT,BizModeMsgEnum.SYS_PRESET_DATA_NOT_DELETE_TIP.get(),selectMap.get(id))).append("\r\n");
        });

        // 删除数据
        JSONObject result = configItemDomainService.batchDelRiccConfigItem(selectIdSet);
        LOG.info("sync ricc record(delConfigItems):{}",result.toJSONString());
        JSONArray successPkIds = result.getJSONArray("successPkIds");
        if (successPkIds != null) {
            this.configItemDomainService.batchDelConfigItem(successPkIds.stream().map(id -> (Long)id).collect(Collectors.toSet()));
        }
        Map<Long,Map> failPkIdsInfo = result.getObject("failPkIdsInfo", Map.class);
        AtomicInteger notExistRecordsCount = new AtomicInteger(0);
        if (!ObjectUtils.isEmpty(failPkIdsInfo)) {
            // 如果是notExistRecords错误，表示在ricc不存在，这条数据也要删除
            Set<Long> notExistRecordsIdSet = Sets.newHashSet();
            // "notExistRecords" means the item is gone remotely, so it is deleted locally and
            // counted as a success. Other errors add "name：message" lines and keep the item.
            failPkIdsInfo.entrySet().forEach(entry -> {
                Long id = entry.getKey();
                Map<String, String> errorInfoMap = entry.getValue();
                String errorCode = errorInfoMap.get("errorCode");
                if(HRStringUtils.equals(errorCode,"notExistRecords")){
                    notExistRecordsCount.getAndIncrement();
                    notExistRecordsIdSet.add(id);
                } else {
                    // 其他错误则不删除
                    errorMsgSb.append(selectMap.get(id)).append("：").append(errorInfoMap.get("errorMsg")).append("\r\n");
                }
            });
            if (CollectionUtils.isNotEmpty(notExistRecordsIdSet)) {
                this.configItemDomainService.batchDelConfigItem(notExistRecordsIdSet);
            }
        }

        // Preset items count as failures because they are never in the success count. Example: 5
        // selected, 1 preset, 2 remote successes and 1 notExistRecords give success 3 and fail 2.
        int successCount = (successPkIds == null ? 0 : successPkIds.size()) + notExistRecordsCount.get();
        int failCount = selectMap.size() - successCount;
        // A single selected item that failed gets a plain error notice with no refresh.
        if (selectMap.size() == 1 && failCount == 1) {
            this.getView().showErrorNotification(errorMsgSb.toString());
            return;
        }
        // Refreshes the list only after a full success or after showing the result form.
        if (selectMap.size() == successCount) {
            this.getView().showSuccessNotification(BizModeMsgEnum.DELETE_SUCCESS.get());
            this.getView().invokeOperation("refresh");
            return;
        }

        //二级成功提示界面
        String secondTip = String.format(Locale.ROOT,BizModeMsgEnum.DEL_SECOND_TIP_TITLE.get(),selectMap.size(),successCount,failCount);
        //提示框参数
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(16);
        paramsMap.put("operateName", BizModeMsgEnum.SUCCESS.get());
        paramsMap.put("title", secondTip);
        paramsMap.put("errorMsg", errorMsgSb.toString());
        this.getView().showForm(CommonPageUtils.showOperationResult(paramsMap));
        this.getView().invokeOperation("refresh");
    }

    /**
     * 批量新增配置项
     */
    private void batchAddConfigItems(){
        // The fixed id string leaves curNodeId at 0; any other id must parse as a long.
        String currentNodeIdStr = getTreeModel().getCurrentNodeId().toString();
        Long curNodeId = 0L;
        if (!"8609760E-EF83-4775-A9FF-CCDEC7C0B689".equals(currentNodeIdStr)) {
            curNodeId = Long.parseLong(currentNodeIdStr);
        }
        // 打开新增列表
        BillShowParameter showParameter;
        // The session keeps the id of the batch-add page under this page id plus "new". The page
        // is reused if its view still exists; otherwise a new one is opened and recorded.
        String pageId = SessionManager.getCurrent().get(this.getView().getPageId() + "new");
        if (HRStringUtils.isEmpty(pageId) || SessionManager.getCurrent().getView(pageId) == null) {
            // 第一次打开表单会话链接
            showParameter = new BillShowParameter();
            showParameter.setFormId("hrdt_addconfigitems");
            SessionManager.getCurrent().put(this.getView().getPageId() + "new", showParameter.getPageId());
        } else {
            // 已有打开会话链接，直接复用当前页面
            showParameter = (BillShowParameter) SessionManager.getCurrent().getFormShowParameter(pageId);
        }
        // Set on every call, so a reused page also receives the currently selected tree node.
        showParameter.setCustomParam("treeId", curNodeId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setHasRight(true);
        this.getView().showForm(showParameter);
    }

    /**
     * 更新缓存
     *
     * @param treeNodes 树节点集合
     */
    private void updatePageCache(List<TreeNode> treeNodes) {
        // The three cache keys are prefixed with the page id, so each page keeps its own search
        // state.
        IPageCache pageCache = getView().getService(IPageCache.class);
        // TreeNode的json格式
        String treeNodesString = null;
        if (treeNodes != null) {
            treeNodesString = SerializationUtils.toJsonString(treeNodes);
        }
        String searchNodesCacheKey = getView().getPageId() + "_searchNodes";
        String matchNodesCacheKey = getView().getPageId() + "_matchNodes";
        String searchIndexCacheKey = getView().getPageId() + "_searchIndex";
        // 更新缓存条件匹配树节点TreeNode集合
        pageCache.put(matchNodesCacheKey, treeNodesString);
        // 更新缓存搜索树节点TreeNode集合
        pageCache.put(searchNodesCacheKey, treeNodesString);
        // 更新缓存搜索树节点索引
        pageCache.put(searchIndexCacheKey, String.valueOf(0));
    }


}
