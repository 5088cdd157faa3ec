// Stand-in for the HR base platform's per-entity service helper, over the stand-in store.
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return query(fields, filters, null);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return Store.query(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }

    /** Flat rows of the selected fields. */
    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return Store.project(entityName, fields, filters, null).toArray(new DynamicObject[0]);
    }
}
