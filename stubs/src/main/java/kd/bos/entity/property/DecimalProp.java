// Stand-in for the platform's decimal property.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.host.Values;

public class DecimalProp extends FieldProp {

    @Override
    public Object newValue() {
        return BigDecimal.ZERO;
    }

    @Override
    public Object convert(Object value) {
        return Values.toDecimal(value);
    }
}
