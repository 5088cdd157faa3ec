/*
 * Operation plugin that turns a business-model tool record into entity metadata and a business
 * model. effect builds one field per entry row, sets the inherited template as parent, saves the
 * metadata, then saves a model under the tool's business unit and returns the model key. result
 * writes the tool number and that key as JSON.
 */
package kd.hdtc.hrdt.opplugin.web.extendplatform.tools;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.domain.extendplatform.base.model.ToolResultBo;
import kd.hdtc.hrdt.business.domain.extendplatform.tools.commontools.IBizModelToolDomainService;

/**
 * 业务模型工具保存并生效、生效操作插件：按工具创建实体（继承模板、工具的字段），并在所属业务单元下建其业务模型
 */
public class BizModelToolEffectOp extends ToolEffectOp {

    private final IBizModelToolDomainService bizModelToolDomainService =
        ServiceFactory.getService(IBizModelToolDomainService.class);

    @Override
    protected Object effect(DynamicObject tool) {
        List<EntityItem<?>> fields = new ArrayList<>();
        for (DynamicObject row : tool.getDynamicObjectCollection("entryentity")) {
            // Each row supplies the field's code, name, type and configuration text.
            fields.add(new Field<>(row.getString("fieldcode"), new LocaleString(row.getString("fieldname")),
                row.getString("fieldtype"), row.getString("fieldconfig")));
        }
        EntityMetadata entity = new EntityMetadata(tool.getString("number"), new LocaleString(tool.getString("name")), fields);
        entity.setParentId(tool.getString("inherittpl"));
        // The metadata is saved before the model, whose main entity is the tool number.
        MetadataDao.save(entity);
        return bizModelToolDomainService.saveEntityBizModel(tool.getDynamicObject("bizmodel"), tool.getString("number"),
            tool.getString("name"), tool.getString("description")).getPkValue();
    }

    @Override
    protected String result(DynamicObject tool, Object bizModelId) {
        // Lists the tool number and the model id under hrdt_bizmodel.
        return ToolResultBo.toJson(List.of(tool.getString("number")), "hrdt_bizmodel", List.of(bizModelId));
    }
}
