/*
 * Drives the extension platform client page: a tree custom control on the left, and on the right a
 * description panel, two ability lists and a container for opened pages. Binding fills the tree
 * and sends empty payloads to the other controls. After that, custom events from the front end
 * switch the right side by node type, open knowledge links or tool pages, or open an ability page
 * inside the container. The page cache holds the node JSON from the last "showInfo" event, and
 * both the tool-page parameter callback and the close callback read it, so a node must have been
 * shown before an ability page is closed. When that page closes, a tree node is re-selected and
 * the tree is rebuilt.
 */
package kd.hdtc.hrdt.formplugin.web.extendplatform.form.client;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.mvc.SessionManager;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hdtc.hrdt.business.application.service.IWorkBenchServiceApplication;
import kd.hdtc.hrdt.business.application.service.extendplatform.base.model.BizModelAbilityBo;
import kd.hdtc.hrdt.business.application.service.extendplatform.base.model.BizModelTreeBo;
import kd.hdtc.hrdt.business.application.service.extendplatform.client.IExtendPlatformClientServiceApplication;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.common.utils.OpenPageCommonUtils;

/**
 * 扩展平台工具页面
 *
 * @description 扩展平台的客户端页面
 */
public class ExtendPlatformClientPlugin extends AbstractHDTCFormPlugin {

    /**
     * Builds the tree data and returns the abilities of a business model for the custom controls.
     */
    private IExtendPlatformClientServiceApplication extendPlatformClientServiceApplication =
        ServiceFactory
            .getService(IExtendPlatformClientServiceApplication.class);

    /**
     * Saves tool use for the current user and workbench role.
     */
    private IWorkBenchServiceApplication workBenchServiceApplication =
        ServiceFactory.getService(IWorkBenchServiceApplication.class);

    /**
     * 页面缓存key -- 当前选择节点json信息
     */
    private static final String CURRENT_INFO_JSON = "currentInfoJson";
    /**
     * 关闭页面回调key --在当前页面操作能力
     */
    private static final String OPEN_ABILITY_IN_CURRENT_FORM = "openAbilityInCurrentForm";

    /**
     * 右边控件code
     */
    private static final String RIGHT_CONTENT_CODE = "flexpanelap1";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(new String[] {"toolbarap"});
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The ability and description controls get null here, so they receive an empty list and an
        // empty map until a node is shown.
        this.initData();
        this.initAbilities(null);
        this.initAbilitiesBig(null);
        this.initDescData(null);
    }

    public void customEvent(CustomEventArgs e) {
        String eventName = e.getEventName();
        String args = e.getEventArgs();
        // The event args are parsed once as JSON, and each branch reads its own keys from the same
        // object.
        JSONObject json = JSON.parseObject(args);
        if ("showPage".equals(eventName)) {
            String type = json.getString("type");
            // 跳转记录，知识库页面
            if ("knowledge".equals(type)) {
                OpenPageCommonUtils.openLine(this.getView(), json.getString("knowledgelink"), null);
            } else if ("tool".equals(type)) {
                // 记录工具使用信息
                this.recordToolUseInfo(Long.parseLong(json.getString("id")));
                // 跳转工具
                OpenPageCommonUtils.openToolPageLine(this.getView(), json.getString("toolpageaddr"), param -> {
                    // Adjusts the tool page's parameters before it opens. A FormShowParameter gets
                    // custom params and a Map gets entries, each with effectivestatus "1" and, if
                    // "showInfo" has cached a node, that node's id as "bizmodel.id". Other types
                    // pass through unchanged, and null stays null.
                    if (param == null) {
                        return null;
                    }
                    JSONObject currentTreeJson = null;
                    String currentJsonStr = this.getPageCache().get(CURRENT_INFO_JSON);
                    if (StringUtils.isNotEmpty(currentJsonStr)) {
                        currentTreeJson = JSON.parseObject(currentJsonStr);
                    }
                    if (param instanceof FormShowParameter) {
                        ((FormShowParameter)param).setCustomParam("effectivestatus", "1");
                        if (currentTreeJson != null) {
                            ((FormShowParameter)param).setCustomParam("bizmodel.id", currentTreeJson.getString("id"));
                        }
                    } else if (param instanceof Map) {
                        ((Map)param).put("effectivestatus", "1");
                        if (currentTreeJson != null) {
                            ((Map)param).put("bizmodel.id", currentTreeJson.getString("id"));
                        }
                    }
                    return param;
                });
            }
        } else if ("showInfo".equals(eventName)) {
            // The panels switch before the node JSON is cached, and later callbacks parse that
            // cached text.
            this.showInfoByBizModelType(json);
            // 缓存当前选择子节点
            this.getPageCache().put(CURRENT_INFO_JSON, args);
        } else if ("showAbility".equals(eventName)) {
            this.showOpPage(json);
        }
        // Runs after every event, including unknown names, so the cached "bizmodel.id" always
        // holds the id from the latest parsed event.
        this.updateBizModelCache(json);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if ("refresh".equals(afterDoOperationEventArgs.getOperateKey())) {
            // The tree is rebuilt only when the refresh operation succeeded.
            if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                this.initData();
            }
        }
    }

    /**
     * 获取数据
     */
    private void initData() {
        CustomControl customcontrol = (CustomControl)this.getView().getControl("customcontrolap");
        if (customcontrol == null) {
            return;
        }
        // If the service returns no tree data, this empty map is still sent to the control.
        Map<String, Object> result = new HashMap<>(16);
        // 构建左边树型表结构
        Map<String, Object> treeData = this.extendPlatformClientServiceApplication.buildExtendPlatformTree();
        if (CollectionUtils.isNotEmpty(treeData)) {
            // Every payload in this class gets a fresh random number from 0 to 9,999,999, so
            // consecutive payloads differ even when nothing else changed.
            result.put("random", new SecureRandom().nextInt(10000000));
            // 当前选中节点，入参
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            // 获取当前选择节点的id，查询到选择的节点返回该节点数据。
            String selectedNodeId = String.valueOf(formShowParameter.getCustomParams().get("selectedNodeId"));
            // The "tree" list is sent as dataArr, and its first element is the fallback selection;
            // the "data" list is only searched for the selected node.
            List<BizModelTreeBo> tree = (List<BizModelTreeBo>)treeData.get("tree");
            result.put("dataArr", tree);
            List<BizModelTreeBo> allData = (List<BizModelTreeBo>)treeData.get("data");
            this.putSelectNodeInfo(tree, allData, selectedNodeId, result);
        }
        customcontrol.setData(result);
        this.getView().updateView("customcontrolap");
    }

    private void initDescData(JSONObject json) {
        CustomControl customcontrol = (CustomControl)this.getView().getControl("customcontrolap_desc");
        if (customcontrol == null) {
            return;
        }
        Map<String, Object> result = new HashMap<>(16);
        result.put("random", new SecureRandom().nextInt(10000000));
        // When json is null the control gets an empty map. Otherwise a missing name or description
        // is sent as an empty text, because the Guava ImmutableMap builder rejects null values.
        Object showData = new HashMap<>(4);
        if (json != null) {
            showData = ImmutableMap.builder().put("title", Objects.toString(json.getString("name"), ""))
                .put("description", Objects.toString(json.getString("description"), "")).build();
        }
        result.put("showData", showData);
        customcontrol.setData(result);
        this.getView().updateView("customcontrolap_desc");
    }

    private void initAbilities(JSONObject json) {
        CustomControl customcontrol = (CustomControl)this.getView().getControl("controlap_abilities");
        if (customcontrol == null) {
            return;
        }
        // With no node, an empty list is sent; with a node, its abilities are fetched by its "id".
        // initAbilitiesBig repeats these steps for the large list control.
        List<BizModelAbilityBo> abilities = new ArrayList<>(1);
        if (json != null) {
            abilities = this.extendPlatformClientServiceApplication.getAbilitiesByBizModel(json.getLong("id"));
        }
        Map<String, Object> result = new HashMap<>(16);
        result.put("random", new SecureRandom().nextInt(10000000));
        result.put("abilities", abilities);
        customcontrol.setData(result);
        this.getView().updateView("controlap_abilities");
    }

    private void initAbilitiesBig(JSONObject json) {
        CustomControl customcontrol = (CustomControl)this.getView().getControl("controlap_abilities_big");
        if (customcontrol == null) {
            return;
        }
        List<BizModelAbilityBo> abilities = new ArrayList<>(1);
        if (json != null) {
            abilities = this.extendPlatformClientServiceApplication.getAbilitiesByBizModel(json.getLong("id"));
        }
        Map<String, Object> result = new HashMap<>(16);
        result.put("random", new SecureRandom().nextInt(10000000));
        result.put("abilities", abilities);
        customcontrol.setData(result);
        this.getView().updateView("controlap_abilities_big");
    }

    /**
     * 将用户选择的树节点进行获取最新数据，并保存到缓存中。
     *
     * @param json 用户选择的功能树节点
     */
    private void updateBizModelCache(JSONObject json) {
        if (json != null) {
            // 只缓存最新的一条数据
            String bizModelId = json.getString("id");
            // Each call overwrites the earlier value, so only the latest id is kept.
            this.getPageCache().put("bizmodel.id", bizModelId);
        }
    }

    /**
     * 操作页面展示
     *
     * @param json json
     */
    private void showOpPage(JSONObject json) {
        IFormView view = this.getView();
        // The action id on this callback lets closedCallBack recognise when this page closes and
        // re-select the tree node.
        CloseCallBack callBack = new CloseCallBack(this, OPEN_ABILITY_IN_CURRENT_FORM);
        // 记录工具使用信息
        this.recordToolUseInfo(Long.parseLong(json.getString("id")));
        // 工具
        OpenPageCommonUtils.openPageInContainer(this.getView(), "op_ap", json.getString("formtoolpageaddr"), callBack,
            data -> {
                // Hides the description panel and both ability panels, shows the container,
                // refreshes the right panel, and returns its input unchanged.
                view.setVisible(Boolean.FALSE, new String[] {"desc_ap", "ability_ap", "ability_ap_big"});
                view.setVisible(Boolean.TRUE, new String[] {"op_ap"});
                view.updateView(RIGHT_CONTENT_CODE);
                return data;
            });
    }

    /**
     * 根据类型展示信息
     *
     * @param json 当前选择节点的信息
     */
    private void showInfoByBizModelType(JSONObject json) {
        String bizModelType = json.getString("bizModelType");
        // The comparison ignores case, so "Entity" or "ENTITY" also takes the entity branch. Any
        // other value, null included, shows the description and the large ability list.
        if (StringUtils.equalsIgnoreCase("entity", bizModelType)) {
            // 实体类型--隐藏描述，默认展示业务实体
            this.getView().setVisible(Boolean.FALSE, new String[] {"desc_ap", "ability_ap_big"});
            this.getView().setVisible(Boolean.TRUE, new String[] {"op_ap", "ability_ap"});
            this.initAbilities(json);
            // The entity opens as a view-only bill inside the op_ap container, keyed by the node
            // id.
            this.showDetail(json);
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[] {"op_ap", "ability_ap"});
            this.getView().setVisible(Boolean.TRUE, new String[] {"desc_ap", "ability_ap_big"});
            this.initDescData(json);
            this.initAbilitiesBig(json);
        }
        this.getView().updateView(RIGHT_CONTENT_CODE);
    }

    /**
     *  业务实体进行详情展示
     *
     * @param json 当前选择节点的信息
     */
    private void showDetail(JSONObject json) {
        BillShowParameter param = new BillShowParameter();
        param.setFormId("hrdt_bizmodel_entity");
        param.setPkId(json.getLong("id"));
        param.setBillStatus(BillOperationStatus.VIEW);
        param.setStatus(OperationStatus.VIEW);
        param.getOpenStyle().setShowType(ShowType.InContainer);
        param.getOpenStyle().setTargetKey("op_ap");
        this.getView().showForm(param);
    }

    private void putSelectNodeInfo(List<BizModelTreeBo> tree, List<BizModelTreeBo> allData, String selectedNodeId,
        Map<String, Object> result) {
        BizModelTreeBo selectedNode = null;
        // String.valueOf turns a missing parameter into the text "null", so that literal is
        // rejected along with blank ids.
        if (StringUtils.isNotBlank(new CharSequence[] {selectedNodeId}) && !"null".equals(selectedNodeId)
            && CollectionUtils.isNotEmpty(allData)) {
            // When keys repeat, the later node in the list wins. The key is tried first and then
            // the number, so either one may be passed as selectedNodeId.
            Map<String, BizModelTreeBo> allDataMap = allData.stream()
                .collect(Collectors.toMap(BizModelTreeBo::getKey, v1 -> v1, (v1, v2) -> v2));
            selectedNode = allDataMap.get(selectedNodeId);
            if (selectedNode == null) {
                Map<String, BizModelTreeBo> allDataNumberMap = allData.stream()
                    .collect(Collectors.toMap(BizModelTreeBo::getNumber, v1 -> v1, (v1, v2) -> v2));
                selectedNode = allDataNumberMap.get(selectedNodeId);
            }
        }
        if (selectedNode == null) {
            // With no usable id, no match or no flat data, the first root of the tree is selected.
            selectedNode = tree.get(0);
        }
        result.put("selectedNode", selectedNode);
        this.putKeysByNode(selectedNode, result);
    }

    private void putKeysByNode(BizModelTreeBo node, Map<String, Object> result) {
        if (node != null) {
            List<String> defaultExpandedKeys = new ArrayList<>(4);
            List<String> selectedKeys = new ArrayList<>(4);
            String longNumber = node.getKey();
            selectedKeys.add(longNumber);
            result.put("selectedKeys", selectedKeys);
            result.put("scrollToKey", longNumber);
            // Every prefix of the dotted key is expanded. For example, key "1.3.7" gives expanded
            // keys "1", "1.3" and "1.3.7", and "1.3.7" is both selected and scrolled to.
            String[] numbers = longNumber.split("\\.");
            StringBuilder currentNumber = new StringBuilder();
            for (String number : numbers) {
                currentNumber.append(number);
                defaultExpandedKeys.add(currentNumber.toString());
                currentNumber.append('.');
            }
            result.put("defaultExpandedKeys", defaultExpandedKeys);
        }
    }

    /**
     * 在当前右侧页面进行的操作，然后关闭刷新当前树节点的选中。
     *
     * @param event 关闭回调事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        if (OPEN_ABILITY_IN_CURRENT_FORM.equals(event.getActionId())) {
            // Reads back the node JSON cached by "showInfo"; its "key" is the fallback selection.
            String jsonStr = this.getPageCache().get(CURRENT_INFO_JSON);
            JSONObject json = JSON.parseObject(jsonStr);
            Object returnData = event.getReturnData();
            // 后续返回的有可能是节点信息
            if (returnData instanceof Map) {
                Map<String, Object> returnDataMap = (Map<String, Object>)returnData;
                // A missing selectedNodeId reads as null, so the current node's key is kept.
                String selectedNodeId = Objects.toString(returnDataMap.get("selectedNodeId"), null);
                this.getView().getFormShowParameter().getCustomParams().put("selectedNodeId",
                    StringUtils.isNotEmpty(selectedNodeId) ? selectedNodeId : json.getString("key"));
            } else {
                // Return data that is not a Map keeps the current node selected when the tree is
                // rebuilt.
                this.getView().getFormShowParameter().getCustomParams().put("selectedNodeId", json.getString("key"));
            }
            // initData reads the selectedNodeId that was just written into the show parameters.
            this.initData();
        }
    }

    /**
     * 记录用户能力点击中能力信息
     *
     * @param toolId 能力ID
     */
    private void recordToolUseInfo(Long toolId) {
        SessionManager currentSessionManager = SessionManager.getCurrent();
        String currentWorkBenchRoleId = currentSessionManager.get("workbenchrole");
        // Nothing is saved when the session has no workbench role; otherwise the role id must
        // parse as a long.
        if (StringUtils.isNotEmpty(currentWorkBenchRoleId)) {
            this.workBenchServiceApplication.saveOrUpdateCommonTool(RequestContext.get().getCurrUserId(),
                Long.parseLong(currentWorkBenchRoleId), toolId);
        }
    }
}
