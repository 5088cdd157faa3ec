// Stand-in for the platform's base data property: a reference to a record of another entity,
// held as that record or as its id and resolved from the store when read.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class BasedataProp extends FieldProp {
    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    @Override
    public Object convert(Object value) {
        if (value instanceof String && ((String) value).isEmpty() || Long.valueOf(0L).equals(value)) {
            return null;
        }
        return value;
    }

    public DynamicObject resolve(Object id) {
        return Store.loadRef(baseEntityId, id);
    }
}
