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
}
