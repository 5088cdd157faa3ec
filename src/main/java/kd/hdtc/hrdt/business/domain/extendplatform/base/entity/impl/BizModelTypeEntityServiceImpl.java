/*
 * Queries one business model type row by id from hrdt_bizmodeltype, returning only the requested
 * fields.
 */
package kd.hdtc.hrdt.business.domain.extendplatform.base.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hdtc.hrdt.business.domain.extendplatform.base.entity.IBizModelTypeEntityService;

/**
 * 业务模型类型实体服务实现
 */
public class BizModelTypeEntityServiceImpl implements IBizModelTypeEntityService {

    @Override
    public DynamicObject queryOne(String fields, Object id) {
        // fields goes to the query unchanged as its select list. When no row matches, the result
        // is null.
        return QueryServiceHelper.queryOne("hrdt_bizmodeltype", fields, new QFilter[] {new QFilter("id", "=", id)});
    }
}
