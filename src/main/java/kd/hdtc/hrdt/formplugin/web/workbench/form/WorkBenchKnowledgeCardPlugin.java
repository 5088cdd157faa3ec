/*
 * Fills two custom controls on a knowledge card with knowledge entries and opens an entry's link
 * when the front end reports a click. After data binding, afterBindData fetches one map from the
 * workbench service. It hands that map's "common" list to customcontrolap and its "hot" list to
 * customcontrolap1, each converted to plain maps tagged with type "knowledge". A click comes back
 * through customEvent as a "showPage" event whose JSON arguments carry that same type and
 * knowledgelink, which is why each map includes them.
 */
package kd.hdtc.hrdt.formplugin.web.workbench.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.events.CustomEventArgs;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hdtc.hrdt.business.application.service.IWorkBenchServiceApplication;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.common.utils.OpenPageCommonUtils;

/**
 * @描述: 知识卡片列表插件
 */
public class WorkBenchKnowledgeCardPlugin extends AbstractHDTCFormPlugin {

    /**
     * Looked up once per plugin instance in the constructor and used by afterBindData to read the
     * knowledge lists.
     */
    private IWorkBenchServiceApplication workBenchServiceApplication;

    public WorkBenchKnowledgeCardPlugin() {
        workBenchServiceApplication = ServiceFactory.getService(IWorkBenchServiceApplication.class);
    }

    /**
     * Only acts on "showPage" events whose parsed JSON has type "knowledge"; other events and
     * types are ignored. The link is read back from the keys built in initCommonData and
     * initHotData, so renaming a key there breaks the click.
     */
    public void customEvent(CustomEventArgs e) {
        String eventName = e.getEventName();
        if("showPage".equals(eventName)){
            String args = e.getEventArgs();
            JSONObject json = JSON.parseObject(args);
            String type = json.getString("type");
            if("knowledge".equals(type)){
                OpenPageCommonUtils.openLine(getView(), json.getString("knowledgelink"), null);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // Keyed by list name; only the "common" and "hot" entries are read, and any other keys are
        // ignored.
        Map<String, List<DynamicObject>> knowledgeInfos = workBenchServiceApplication.getKnowledgeInfos();

        // 渲染最常数据
        initCommonData(knowledgeInfos.get("common"));

        // 渲染热门数据
        initHotData(knowledgeInfos.get("hot"));

    }

    private void initHotData(List<DynamicObject> hotKnowledge) {
        CustomControl customcontrol = getView().getControl("customcontrolap1");
        // The sizes 4 and 8 are only capacity hints; the list and maps grow if there are more
        // entries.
        List<Map<String, Object>> datas = Lists.newArrayListWithExpectedSize(4);
        if (CollectionUtils.isNotEmpty(hotKnowledge)) {
            for (DynamicObject knowledge : hotKnowledge) {
                Map<String, Object> data = Maps.newHashMapWithExpectedSize(8);
                // The id goes out as a number here, unlike the string ids the tool and work item
                // cards send.
                data.put("id", knowledge.getLong("id"));
                data.put("name", knowledge.getString("name"));
                data.put("description", knowledge.getString("description"));
                data.put("knowledgelink", knowledge.getString("knowledgelink"));
                data.put("type","knowledge");
                datas.add(data);
            }
        }
        // If the form has no control with this key, nothing is sent; an empty knowledge list still
        // sends an empty list, clearing the control.
        if (customcontrol != null) {
            customcontrol.setData(datas);
        }
    }

    /**
     * Same conversion as initHotData but for the "common" list and the control customcontrolap, so
     * a change to the map keys must be made in both.
     */
    private void initCommonData(List<DynamicObject> commonKnowledge) {
        CustomControl customcontrol = getView().getControl("customcontrolap");
        List<Map<String, Object>> datas = Lists.newArrayListWithExpectedSize(4);
        if (CollectionUtils.isNotEmpty(commonKnowledge)) {
            for (DynamicObject knowledge : commonKnowledge) {
                Map<String, Object> data = Maps.newHashMapWithExpectedSize(8);
                data.put("id", knowledge.getLong("id"));
                data.put("name", knowledge.getString("name"));
                data.put("description", knowledge.getString("description"));
                data.put("knowledgelink", knowledge.getString("knowledgelink"));
                data.put("type","knowledge");
                datas.add(data);
            }
        }
        if (customcontrol != null) {
            customcontrol.setData(datas);
        }
    }
}
