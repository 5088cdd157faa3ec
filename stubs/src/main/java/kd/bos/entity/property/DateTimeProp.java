// Stand-in for the platform's date-time property.
package kd.bos.entity.property;

import kd.bos.host.Values;

public class DateTimeProp extends FieldProp {

    @Override
    public Object convert(Object value) {
        return Values.toDate(value);
    }
}
