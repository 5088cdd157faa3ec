// Stand-in for the platform's dynamic object: one record (or entry row) of an entity type.
// A reference (base data) field holds the referenced record or its id; read, it resolves from the store.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.host.Values;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                values.put(p.getName(), new DynamicObjectCollection(((EntryProp) p).getDynamicCollectionItemPropertyType(), this));
            } else if (p instanceof DynamicProperty) {
                values.put(p.getName(), ((DynamicProperty) p).newValue());
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    private IDataEntityProperty property(String name) {
        IDataEntityProperty p = type.findOrAdd(name);
        if (p == null) {
            throw new IllegalArgumentException("The entity " + type.getName() + " has no property " + name);
        }
        return p;
    }

    /** The value as stored, a reference not resolved. */
    public Object getRaw(String name) {
        return values.get(property(name).getName());
    }

    public Object get(String name) {
        if (type.getProperty(name) == null && name.contains(".")) {
            // a dotted path goes through the records (or, for ".id", the ids) this record holds
            java.util.List<Object> found = kd.bos.host.Store.valuesAt(this, name);
            return found.isEmpty() ? null : found.get(0);
        }
        IDataEntityProperty p = property(name);
        Object v = values.get(p.getName());
        if (p instanceof BasedataProp && v != null && !(v instanceof DynamicObject)) {
            return ((BasedataProp) p).resolve(v);
        }
        if (v == null && p instanceof EntryProp) {
            v = new DynamicObjectCollection(((EntryProp) p).getDynamicCollectionItemPropertyType(), this);
            values.put(p.getName(), v);
        }
        return v;
    }

    public Object get(int index) {
        return get(type.getProperties().get(index).getName());
    }

    public void set(String name, Object value) {
        IDataEntityProperty p = property(name);
        if (p instanceof DynamicProperty) {
            value = ((DynamicProperty) p).convert(value);
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            rows.setParent(this);
        }
        values.put(p.getName(), value);
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    public Object getPkValue() {
        return type.getProperty("id") == null ? null : values.get("id");
    }

    public String getString(String name) {
        return Values.toStr(get(name));
    }

    public long getLong(String name) {
        return Values.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) Values.toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return Values.toBool(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        BigDecimal v = Values.toDecimal(get(name));
        return v == null ? BigDecimal.ZERO : v;
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        return v instanceof DynamicObjectCollection ? (DynamicObjectCollection) v : new DynamicObjectCollection();
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        return v instanceof LocaleString ? (LocaleString) v : new LocaleString(Values.toStr(v));
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
