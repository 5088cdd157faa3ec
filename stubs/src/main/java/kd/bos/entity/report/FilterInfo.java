// Stand-in for the platform's report filter: the values of the report's filter fields.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.property.MulBasedataProp;

public class FilterInfo {
    private final DynamicObject filter;

    public FilterInfo(DynamicObject filter) {
        this.filter = filter;
    }

    public boolean getBoolean(String key) {
        return filter.getBoolean(key);
    }

    /** A multi-select field gives the selected records themselves. */
    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        DynamicObjectCollection rows = filter.getDynamicObjectCollection(key);
        if (!(filter.getDataEntityType().getProperty(key) instanceof MulBasedataProp)) {
            return rows;
        }
        DynamicObjectCollection records = new DynamicObjectCollection();
        rows.stream().map(r -> r.getDynamicObject("fbasedataid")).filter(r -> r != null).forEach(records::add);
        return records;
    }
}
