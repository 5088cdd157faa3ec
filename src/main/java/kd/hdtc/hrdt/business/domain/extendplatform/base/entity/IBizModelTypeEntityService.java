package kd.hdtc.hrdt.business.domain.extendplatform.base.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 业务模型类型实体服务
 */
public interface IBizModelTypeEntityService {

    /**
     * 按id查询业务模型类型的指定字段，无则为 null
     */
    DynamicObject queryOne(String fields, Object id);
}
