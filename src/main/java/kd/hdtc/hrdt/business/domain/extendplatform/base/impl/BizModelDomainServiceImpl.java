/*
 * Loads one business model from hrdt_bizmodel by primary key as a full object, including entries,
 * through loadSingle rather than a field query.
 */
package kd.hdtc.hrdt.business.domain.extendplatform.base.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdt.business.domain.extendplatform.base.IBizModelDomainService;

/**
 * 业务模型领域服务实现
 */
public class BizModelDomainServiceImpl implements IBizModelDomainService {

    @Override
    public DynamicObject queryById(long id) {
        return BusinessDataServiceHelper.loadSingle(id, "hrdt_bizmodel");
    }
}
