// Stand-in for the platform's dynamic object type: the properties of an entity or entry row. A type
// without metadata ("open") takes any property that is set on it.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.LongProp;

public class DynamicObjectType implements IDataEntityType {
    private String name;
    private String alias;
    private boolean open;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }

    public IDataEntityProperty getPrimaryKey() {
        return properties.get("id");
    }

    public void addProperty(DynamicProperty property) {
        property.setParent(this);
        properties.add(property);
    }

    /** The property of that name; an open type adds a plain one on first use. */
    public IDataEntityProperty findOrAdd(String name) {
        IDataEntityProperty p = properties.get(name);
        if (p == null && open) {
            DynamicProperty added = "id".equals(name) ? new LongProp() : new DynamicProperty();
            added.setName(name);
            addProperty(added);
            p = added;
        }
        return p;
    }
}
