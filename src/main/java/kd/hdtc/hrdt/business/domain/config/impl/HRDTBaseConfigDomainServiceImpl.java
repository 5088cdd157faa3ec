package kd.hdtc.hrdt.business.domain.config.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hdtc.hrdt.business.domain.config.IHRDTBaseConfigDomainService;

/**
 * 基础配置领域服务实现
 */
public class HRDTBaseConfigDomainServiceImpl implements IHRDTBaseConfigDomainService {

    @Override
    public String queryBaseConfigValueByNumber(String number) {
        DynamicObject config = QueryServiceHelper.queryOne("hrdt_baseconfig", "value",
                new QFilter[] {new QFilter("number", "=", number)});
        String value = config == null ? null : config.getString("value");
        // Callers trim the value or test it for empty, so a missing setting is "" rather than null.
        return value == null ? "" : value;
    }
}
