// Stand-in for the platform's TextProp: a text field.
package kd.bos.entity.property;

import kd.bos.host.Values;

public class TextProp extends FieldProp {

    @Override
    public Object convert(Object value) {
        return value == null ? null : Values.toStr(value);
    }
}
