// Stand-in for the platform's boolean property.
package kd.bos.entity.property;

import kd.bos.host.Values;

public class BooleanProp extends FieldProp {

    @Override
    public Object newValue() {
        return getDefValue() == null ? Boolean.FALSE : Values.toBool(getDefValue());
    }

    public Object getDefaultValue() {
        return newValue();
    }

    @Override
    public Object convert(Object value) {
        return Values.toBool(value);
    }
}
