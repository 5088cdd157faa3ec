// Stand-in for the platform's multi-select base data property: rows whose "fbasedataid" references
// a record of the base entity. Set from ids, records or rows.
package kd.bos.entity.property;

import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends EntryProp {

    public MulBasedataProp(String baseEntityId) {
        DynamicObjectType rowType = new DynamicObjectType("mulbasedata");
        BasedataProp ref = new BasedataProp();
        ref.setName("fbasedataid");
        ref.setBaseEntityId(baseEntityId);
        rowType.addProperty(ref);
        LongProp refId = new LongProp();
        refId.setName("fbasedataid_id");
        refId.setRefId(true);
        rowType.addProperty(refId);
        setItemType(rowType);
    }

    public String getBaseEntityId() {
        return ((BasedataProp) getDynamicCollectionItemPropertyType().getProperty("fbasedataid")).getBaseEntityId();
    }

    @Override
    public Object convert(Object value) {
        if (value instanceof Object[]) {
            value = Arrays.asList((Object[]) value);
        }
        if (value == null || !(value instanceof Collection)) {
            return value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(getDynamicCollectionItemPropertyType(), null);
        for (Object item : (Collection<?>) value) {
            if (item instanceof DynamicObject && ((DynamicObject) item).getDataEntityType() == rows.getDynamicObjectType()) {
                rows.add((DynamicObject) item);
                continue;
            }
            DynamicObject row = rows.addNew();
            row.set("fbasedataid", item);
            row.set("fbasedataid_id", item instanceof DynamicObject ? ((DynamicObject) item).getPkValue() : item);
        }
        return rows;
    }
}
