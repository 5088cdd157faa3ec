/*
 * After the operation's transaction, copies each data entity's entry rows into the selected
 * hrss_searchscene record's fields property as a JSON array and saves that scene. Entities are
 * handled one after another. An entity with no scene selected throws a KDBizException inside the
 * loop, so entities after it are not processed.
 */
package kd.hdtc.hrdt.opplugin.web.extendplatform.tools;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdt.common.msgenum.BizModeMsgEnum;

/**
 * 同步查询场景操作插件：把页面列出的业务模型字段写入所选查询场景，未选场景时失败
 */
public class SyncSearchOp extends AbstractOperationServicePlugIn {

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        for (DynamicObject data : e.getDataEntities()) {
            // A null scene id is the only check made before the scene is loaded; it aborts with
            // the empty-scene message.
            Object sceneId = data.get("basedatafield.id");
            if (sceneId == null) {
                throw new KDBizException(BizModeMsgEnum.SYNC_SCENE_EMPTY_MSG.get());
            }
            // Each row becomes a {number, name, type} object. Map.of rejects null values, so if
            // getString returns null for any of the three, this line throws NullPointerException.
            JSONArray fields = new JSONArray();
            for (DynamicObject row : data.getDynamicObjectCollection("entryentity")) {
                fields.add(new JSONObject(Map.of("number", row.getString("fieldcode"), "name", row.getString("fieldname"),
                    "type", row.getString("fieldtype"))));
            }
            DynamicObject scene = BusinessDataServiceHelper.loadSingle(sceneId, "hrss_searchscene");
            // The scene's field list is replaced, not merged, so an entity with no entry rows
            // writes the empty array "[]".
            scene.set("fields", fields.toJSONString());
            SaveServiceHelper.save(new DynamicObject[] {scene});
        }
    }
}
