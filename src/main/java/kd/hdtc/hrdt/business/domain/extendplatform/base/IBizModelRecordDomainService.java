package kd.hdtc.hrdt.business.domain.extendplatform.base;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 业务建模记录领域服务
 */
public interface IBizModelRecordDomainService {

    /**
     * 按id取建模记录（含分录），无则为 null
     */
    DynamicObject getBizModelRecordById(Long id);

    /**
     * 记一步建模：业务模型的建模记录（无则新建）加一行，能力项为工具在 toolBizModelId 模型上的能力，结果见 ToolResultBo
     */
    void addRecord(Object bizModelId, Object toolBizModelId, String toolNumber, String result);
}
