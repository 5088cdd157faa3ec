package kd.hdtc.hrdt.business.domain.extendplatform.base.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdt.business.domain.extendplatform.base.IBizModelDomainService;

public class BizModelDomainServiceImpl implements IBizModelDomainService {

    @Override
    public DynamicObject queryById(long id) {
        return BusinessDataServiceHelper.loadSingle(id, "hrdt_bizmodel");
    }
}
