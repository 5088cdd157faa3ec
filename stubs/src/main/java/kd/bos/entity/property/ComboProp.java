// Stand-in for the platform's combo property: a field whose value is one of its combo items.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

public class ComboProp extends TextProp {
    private final List<ComboItem> comboItems = new ArrayList<>();

    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
