// Stand-in for the platform's LargeTextProp: a text field.
package kd.bos.entity.property;

import kd.bos.host.Values;

public class LargeTextProp extends FieldProp {

    @Override
    public Object convert(Object value) {
        return value == null ? null : Values.toStr(value);
    }
}
