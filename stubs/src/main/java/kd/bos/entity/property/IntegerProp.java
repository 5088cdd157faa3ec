// Stand-in for the platform's integer property.
package kd.bos.entity.property;

import kd.bos.host.Values;

public class IntegerProp extends FieldProp {

    @Override
    public Object newValue() {
        return 0;
    }

    @Override
    public Object convert(Object value) {
        return (int) Values.toLong(value);
    }
}
