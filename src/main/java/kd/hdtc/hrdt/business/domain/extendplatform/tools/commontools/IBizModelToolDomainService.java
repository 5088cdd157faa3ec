package kd.hdtc.hrdt.business.domain.extendplatform.tools.commontools;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 业务模型工具领域服务
 */
public interface IBizModelToolDomainService {

    /**
     * 实体 id 在列表中的表单元数据
     */
    DynamicObject[] getFormMetaByEntityIdList(List<String> entityIdList);

    /**
     * 批量创建实体业务模型：分录每行一个，挂在所选业务单元下；保存后为 true，无可保存的行或编码已存在时为 false
     */
    boolean batchSaveBizModeConfig(DynamicObject dataEntity);

    /**
     * 在业务单元下保存实体业务模型，主实体为同编码的实体对象
     */
    DynamicObject saveEntityBizModel(DynamicObject unit, String number, String name, String description);
}
