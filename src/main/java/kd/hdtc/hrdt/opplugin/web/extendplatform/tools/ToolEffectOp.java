/*
 * Marks each tool entity effective with status "2" after the operation's transaction and saves it.
 * It then files a modelling record through IBizModelRecordDomainService under the model id that
 * effect returns. Tools already at "2" are skipped, so repeating the operation adds no second
 * record. Subclasses override effect to do the tool's modelling and pick that id, and override
 * result to describe what was produced. Both run only after the tool itself is saved.
 */
package kd.hdtc.hrdt.opplugin.web.extendplatform.tools;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.domain.extendplatform.base.IBizModelRecordDomainService;
import kd.hdtc.hrdt.business.domain.extendplatform.base.model.ToolResultBo;

/**
 * 工具生效操作插件：未生效的工具置为已生效，并在业务模型的建模记录上记下这一步
 */
public class ToolEffectOp extends AbstractOperationServicePlugIn {

    /**
     * Obtained once per plug-in instance from ServiceFactory and reused for every tool in the
     * loop.
     */
    private final IBizModelRecordDomainService bizModelRecordDomainService =
        ServiceFactory.getService(IBizModelRecordDomainService.class);

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        for (DynamicObject tool : e.getDataEntities()) {
            if ("2".equals(tool.getString("effectivestatus"))) {
                continue;
            }
            tool.set("effectivestatus", "2");
            SaveServiceHelper.save(new DynamicObject[] {tool});
            Object bizModelId = effect(tool);
            // The first argument is whatever effect returned; the second is always the tool's own
            // model. The two differ only when a subclass returns another id.
            bizModelRecordDomainService.addRecord(bizModelId, tool.get("bizmodel.id"), tool.getDataEntityType().getName(),
                result(tool, bizModelId));
        }
    }

    /**
     * 工具生效所做的建模，返回建模记录所属的业务模型 id：此处为工具的业务模型
     */
    protected Object effect(DynamicObject tool) {
        return tool.get("bizmodel.id");
    }

    /**
     * 建模记录的结果：此处为生效的工具数据
     */
    protected String result(DynamicObject tool, Object bizModelId) {
        // An empty first list is passed, and the tool's entity name goes with its primary key as
        // the single item of the third list.
        return ToolResultBo.toJson(List.of(), tool.getDataEntityType().getName(), List.of(tool.getPkValue()));
    }
}
