package kd.hdtc.hrdt.business.domain.extendplatform.base;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 业务模型领域服务
 */
public interface IBizModelDomainService {

    /**
     * 按 id 取业务模型（含分录），无则为 null
     */
    DynamicObject queryById(long id);
}
