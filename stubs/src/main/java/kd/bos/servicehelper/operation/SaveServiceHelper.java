// Stand-in for the platform's save service: saves records into the stand-in store (insert or update by id).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        return Store.save(dataEntities);
    }
}
