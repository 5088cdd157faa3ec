/*
 * Shows the tools of the current workbench role on a card and, when one is clicked, records it as
 * a common tool for the user before opening its page. afterBindData reads the role id from the
 * session key "workbenchrole" and loads the role and its tools through the workbench service. It
 * then sends one map per tool to customcontrolap. customEvent receives the clicked map's fields
 * back as JSON, so the id, toolpageaddr and type keys set here are what it relies on.
 */
package kd.hdtc.hrdt.formplugin.web.workbench.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.mvc.SessionManager;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hdtc.hrdt.business.application.service.IWorkBenchServiceApplication;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.common.utils.OpenPageCommonUtils;
import kd.hr.hbp.common.util.HRObjectUtils;

public class WorkBenchToolCardPlugin extends AbstractHDTCFormPlugin {

    private IWorkBenchServiceApplication workBenchServiceApplication;

    public WorkBenchToolCardPlugin() {
        workBenchServiceApplication = ServiceFactory.getService(IWorkBenchServiceApplication.class);
    }

    /**
     * Only "showPage" events with type "tool" are handled. The session must hold a numeric
     * "workbenchrole" value and the JSON a numeric id string, since Long.parseLong throws
     * NumberFormatException otherwise.
     */
    public void customEvent(CustomEventArgs e) {
        String eventName = e.getEventName();
        if ("showPage".equals(eventName)) {
            String args = e.getEventArgs();
            JSONObject json = JSON.parseObject(args);
            String type = json.getString("type");
            if ("tool".equals(type)) {
                SessionManager currentSessionManager = SessionManager.getCurrent();
                String currentWorkBenchRoleId = currentSessionManager.get("workbenchrole");
                // The use is saved before the page is opened, keyed by current user, role id and
                // tool id; e.g. the id "1001" sent by afterBindData is parsed back to 1001L here.
                workBenchServiceApplication.saveOrUpdateCommonTool(RequestContext.get().getCurrUserId(),
                        Long.parseLong(currentWorkBenchRoleId), Long.parseLong(json.getString("id")));
                OpenPageCommonUtils.openToolPageLine(getView(), json.getString("toolpageaddr"), null);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        CustomControl customcontrol = getView().getControl("customcontrolap");
        List<Map<String, Object>> datas = new ArrayList<>();
        SessionManager currentSessionManager = SessionManager.getCurrent();
        String currentWorkBenchRoleId = currentSessionManager.get("workbenchrole");
        DynamicObject workBenchRole = workBenchServiceApplication.getWorkBenchRole(currentWorkBenchRoleId);
        // With no role found the method returns before setData, so the control keeps whatever it
        // showed before.
        if (HRObjectUtils.isEmpty(workBenchRole)) {
            return;
        }
        List<DynamicObject> comTools = workBenchServiceApplication.getComTools(workBenchRole.getLong("id"));
        if (CollectionUtils.isNotEmpty(comTools)) {
            for (DynamicObject comTool : comTools) {
                Map<String, Object> dataMap = new HashMap<>(16);
                // Sent as a string and parsed back into a long in customEvent.
                dataMap.put("id", String.valueOf(comTool.getLong("id")));
                dataMap.put("toolpageaddr", comTool.getString("toolpageaddr"));
                dataMap.put("name", comTool.getString("name"));
                dataMap.put("type", "tool");
                datas.add(dataMap);
            }
        }
        // An empty tool list still reaches here and sends an empty list.
        if (customcontrol != null) {
            customcontrol.setData(datas);
        }
    }
}
