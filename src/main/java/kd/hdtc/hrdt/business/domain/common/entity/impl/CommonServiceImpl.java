package kd.hdtc.hrdt.business.domain.common.entity.impl;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 通用实体服务：按实体编码读取记录
 */
public class CommonServiceImpl {

    private final String entityNumber;

    public CommonServiceImpl(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /**
     * The records of the entity that match the filters, keyed by primary key.
     */
    public Map<Object, DynamicObject> getMapFromCache(String fields, QFilter[] filters) {
        return BusinessDataServiceHelper.loadFromCache(entityNumber, fields, filters);
    }
}
