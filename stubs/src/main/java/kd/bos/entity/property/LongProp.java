// Stand-in for the platform's long property; a reference's id column is a ref-id long.
package kd.bos.entity.property;

import kd.bos.host.Values;

public class LongProp extends FieldProp {
    private boolean refId;

    public boolean isRefId() {
        return refId;
    }

    public void setRefId(boolean refId) {
        this.refId = refId;
    }

    @Override
    public Object newValue() {
        return 0L;
    }

    @Override
    public Object convert(Object value) {
        return Values.toLong(value);
    }
}
