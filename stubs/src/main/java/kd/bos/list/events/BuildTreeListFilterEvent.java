// Stand-in for the platform's event that builds a tree list's node filter.
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Holds a node id; addQFilter appends to the list getFilters returns.
 */
public class BuildTreeListFilterEvent extends EventObject {
    private final Object nodeId;
    private final List<QFilter> filters = new ArrayList<>();

    public BuildTreeListFilterEvent(Object source, Object nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }

    public List<QFilter> getFilters() {
        return filters;
    }

    public void addQFilter(QFilter filter) {
        filters.add(filter);
    }
}
