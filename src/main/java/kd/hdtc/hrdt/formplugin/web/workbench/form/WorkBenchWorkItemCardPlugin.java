/*
 * Lists the work item sets of the current workbench role on a card and opens the work set detail
 * form when one is clicked. afterBindData resolves the role from the session key "workbenchrole"
 * and asks the workbench service for its sets, passing the configured size. It sends id, name,
 * icon and type "workitem" for each set to customcontrolap. customEvent takes the clicked set's id
 * from the returned JSON, stores it as a custom parameter and opens the detail page.
 */
package kd.hdtc.hrdt.formplugin.web.workbench.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.mvc.SessionManager;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hdtc.hrdt.business.application.service.IWorkBenchServiceApplication;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.common.utils.ConfigureUtils;
import kd.hdtc.hrdt.business.common.utils.OpenPageCommonUtils;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * @描述: 工作项卡片列表插件
 */
public class WorkBenchWorkItemCardPlugin extends AbstractHDTCFormPlugin {

    private IWorkBenchServiceApplication workBenchServiceApplication;

    public WorkBenchWorkItemCardPlugin() {
        workBenchServiceApplication = ServiceFactory.getService(IWorkBenchServiceApplication.class);
    }

    public void customEvent(CustomEventArgs e) {
        String eventName = e.getEventName();
        if("showPage".equals(eventName)){
            String args = e.getEventArgs();
            JSONObject json = JSON.parseObject(args);
            String type = json.getString("type");
            // Events other than "showPage", or with a type other than "workitem", do nothing.
            if("workitem".equals(type)){
                // The key "currentWorkBenchRoleId" holds a work item set id here, not a role id;
                // WorkBenchWorkSetDetailPlugin reads the same key from its own show parameter as
                // the active pane id.
                getView().getFormShowParameter().setCustomParam("currentWorkBenchRoleId", json.getString("id"));
                // The address is lowercased with Locale.ROOT so the result does not depend on the
                // server's default locale.
                OpenPageCommonUtils.openLine(getView(),"HTTP://${CURRENT_ENV.}/?BILLFORMID=HRDT_WORKSETDETAIL&FORMID=HRDT_WORKSETDETAIL&TYPE=form&app=hrdt&rightapp=hrdt".toLowerCase(Locale.ROOT), null);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        CustomControl customcontrol = getView().getControl("customcontrolap");

        SessionManager currentSessionManager = SessionManager.getCurrent();
        String currentWorkBenchRoleId = currentSessionManager.get("workbenchrole");
        DynamicObject workBenchRole = workBenchServiceApplication.getWorkBenchRole(currentWorkBenchRoleId);
        // No role means an early return, and nothing is sent to the control.
        if (HRObjectUtils.isEmpty(workBenchRole)) {
            return;
        }
        // ConfigureUtils.getWorkItemSetSize() supplies the size passed to the service, whereas the
        // detail page passes null in this position.
        List<DynamicObject> workItemSets = workBenchServiceApplication.getWorkItemSets(workBenchRole.getLong("id"), ConfigureUtils.getWorkItemSetSize());


        // When no sets come back, setData is skipped, so the control is left as it was rather than
        // cleared.
        if (CollectionUtils.isNotEmpty(workItemSets)) {
            List<Map<String, Object>> datas = Lists.newArrayListWithExpectedSize(workItemSets.size());

            for (DynamicObject workItemSet : workItemSets) {
                Map<String, Object> dataMap = new HashMap<>(16);
                dataMap.put("id", String.valueOf(workItemSet.getLong("id")));
                dataMap.put("name", workItemSet.getString("name"));
                // The icon value comes from the set's vectorapvalue field.
                dataMap.put("icon", workItemSet.getString("vectorapvalue"));
                dataMap.put("type","workitem");
                datas.add(dataMap);
            }
            if (customcontrol != null) {
                customcontrol.setData(datas);
            }
        }
    }
}
