package kd.hdtc.hrdt.business.domain.extendplatform.base.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdt.business.domain.extendplatform.base.IBizModelRecordDomainService;

public class BizModelRecordDomainServiceImpl implements IBizModelRecordDomainService {

    @Override
    public DynamicObject getBizModelRecordById(Long id) {
        return id == null ? null : BusinessDataServiceHelper.loadSingle(id, "hrdt_bizmodelrecord");
    }
}
