/*
 * Drives the workbench home page, where a custom control shows a role picker and a label greets
 * the user with the current workbench role. On a first visit, beforeBindData clears the session
 * role and opens the picker with all roles. The "showRole" event reopens the picker, and
 * "changeRole" saves the chosen id, puts it in the page cache and reloads the data. afterBindData
 * reads the role id from the page cache once, clearing it, or else from the session, and shows
 * either the greeting or an error notification.
 */
package kd.hdtc.hrdt.formplugin.web.workbench.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.security.SecureRandom;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.IFormController;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hdtc.hrdt.business.application.service.IWorkBenchServiceApplication;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * 工作台首页插件
 */
public class WorkBenchHomePagePlugin extends AbstractHDTCFormPlugin implements ClickListener {

    private IWorkBenchServiceApplication workBenchServiceApplication =
        ServiceFactory.getService(IWorkBenchServiceApplication.class);

    /**
     * %1$s takes the user name and %2$s the role name, both filled in afterBindData.
     */
    private String welcomeTips = ResManager.loadKDString(
        "Hi, %1$s ,欢迎来到工作台首页，您当前选择的角色是 【%2$s】，已为您推荐该角色的相关内容~开始探索吧~",
        "WorkBenchHomePagePlugin_0", "hdtc-hrdt-formplugin", new Object[0]);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"buttonap"});
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 判断是否是第一次进入工作台，如果是第一次进入工作台，弹出角色选择视图
        if (workBenchServiceApplication.isFirstIntoWorkBench()) {
            // 如果是第一次进入工作台，清空session中的工作台角色
            SessionManager.getCurrent().put("workbenchrole", "");
            // 第一次进入，直接弹出选择视图
            CustomControl customcontrol = this.getView().getControl("customcontrolap");
            // Existing control data is parsed and merged, so keys set earlier survive; null data
            // starts from an empty object.
            String data = customcontrol.getData();
            JSONObject json = new JSONObject();
            if (data != null) {
                json = JSON.parseObject(data);
            }
            // 获取工作台所有角色
            List<Map<String, Object>> allWorkBenchRole = buildAllWorkBenchRole();
            String currentWorkRoleId = null;
            // buildAllWorkBenchRole returns null when there are no roles and a non-empty list
            // otherwise, so the first role becomes the default selection.
            if (allWorkBenchRole != null && allWorkBenchRole.get(0) != null) {
                currentWorkRoleId = (String)allWorkBenchRole.get(0).get("id");
            }
            json.put("showModel", true);
            // A fresh random number makes each setData payload differ from the previous one.
            json.put("random", new SecureRandom().nextInt(10000000));
            json.put("workbenchrole", allWorkBenchRole);
            json.put("currentWorkBenchRoleId", currentWorkRoleId);
            customcontrol.setData(json.toJSONString());
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Label labelap = this.getView().getControl("labelap");
        // 获得当前工作台角色
        DynamicObject workBenchRole = workBenchServiceApplication.getWorkBenchRole(getWorkBenchRoleId());
        // When no role is found, an error notification is shown in place of the greeting and the
        // label is left unchanged.
        if (HRObjectUtils.isEmpty(workBenchRole)) {
            this.getView().showErrorNotification(
                ResManager.loadKDString("当前没有可用的工作台角色，请先初始化工作台角色。", "WorkBenchHomePagePlugin_1", "hdtc-hrdt-formplugin", new Object[0]));
        } else {
            // 设置标签的值
            labelap.setText(String.format(welcomeTips, RequestContext.get().getUserName(),
                workBenchRole.getLocaleString("name").getLocaleValue()));
        }
    }

    public void customEvent(CustomEventArgs e) {
        String eventName = e.getEventName();
        // 显示选择工作角色面板，在点击“切换工作角色”时
        if ("showRole".equals(eventName)) {
            showChangeRole();
            // 切换工作角色
        } else if ("changeRole".equals(eventName)) {
            // The event args hold the role id as text; Long.parseLong throws NumberFormatException
            // if it is not numeric.
            String workBenchRoleId = e.getEventArgs();
            workBenchServiceApplication.saveWorkBenchRole(Long.parseLong(workBenchRoleId));
            // The cached id is read once by getWorkBenchRoleId during the afterBindData that
            // loadData triggers.
            getView().getPageCache().put("currentWorkBenchRoleId", workBenchRoleId);
            IFormController formController = this.getView().getService(IFormController.class);
            formController.loadData();
        }
    }

    /**
     * 显示切换工作台视图
     */
    private void showChangeRole() {
        CustomControl customcontrol = this.getView().getControl("customcontrolap");
        String data = customcontrol.getData();
        JSONObject json = new JSONObject();
        if (data != null) {
            json = JSON.parseObject(data);
        }
        json.put("showModel", true);
        json.put("random", new SecureRandom().nextInt(10000000));
        // 获得所有的工作台角色
        json.put("workbenchrole", buildAllWorkBenchRole());
        // 获得当前的工作台角色
        json.put("currentWorkBenchRoleId", SessionManager.getCurrent().get("workbenchrole"));
        customcontrol.setData(json.toJSONString());
    }

    /**
     * 构建所有工作台角色
     */
    private List<Map<String, Object>> buildAllWorkBenchRole() {
        List<DynamicObject> allWorkBenchRole = workBenchServiceApplication.queryAllWorkBenchRole();
        if (CollectionUtils.isEmpty(allWorkBenchRole)) {
            return null;
        }
        List<Map<String, Object>> workBenchRoleMap = Lists.newArrayListWithExpectedSize(allWorkBenchRole.size());
        for (DynamicObject workBenchRole : allWorkBenchRole) {
            Map<String, Object> map = new HashMap<>(16);
            // The id is stored as a String. beforeBindData casts it back to String.
            map.put("id", String.valueOf(workBenchRole.getLong("id")));
            map.put("name", workBenchRole.getString("name"));
            map.put("index", workBenchRole.getInt("index"));
            workBenchRoleMap.add(map);
        }
        return workBenchRoleMap;
    }

    /**
     * 获得缓存中的工作角色
     */
    private String getWorkBenchRoleId() {
        // 选择工作台角色之后会存在
        String currentWorkBenchRoleId = getView().getPageCache().get("currentWorkBenchRoleId");
        // The cached id wins once and is then cleared, so later binds fall back to the session
        // value.
        if (StringUtils.isNotEmpty(currentWorkBenchRoleId)) {
            // 得到值后清除缓存
            getView().getPageCache().put("currentWorkBenchRoleId", null);
        } else {
            // 从session中获取数据
            SessionManager currentSessionManager = SessionManager.getCurrent();
            currentWorkBenchRoleId = currentSessionManager.get("workbenchrole");
        }
        return currentWorkBenchRoleId;
    }
}
