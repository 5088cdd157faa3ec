// Stand-in for the platform's form data model: one record of the form's entity type, entry rows with a
// current row each; a value set outside init fires propertyChanged to the form's plug-ins.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.host.FormMeta;

public class AbstractFormDataModel implements IDataModel, IEntryOperate {
    private final FormMeta meta;
    private final Consumer<PropertyChangedArgs> changed;
    private DynamicObject dataEntity;
    private int initDepth;
    private final Map<String, Integer> currentRows = new HashMap<>();

    public AbstractFormDataModel(FormMeta meta, Consumer<PropertyChangedArgs> changed) {
        this.meta = meta;
        this.changed = changed;
        this.dataEntity = new DynamicObject(meta.entityType);
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * The argument is ignored in this stub, so the record always comes with its entry rows,
     * whereas the platform includes entry rows only when it is true.
     */
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    /** Stand-in host: the loaded record becomes the model's data. */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public IDataEntityProperty getProperty(String name) {
        IDataEntityProperty p = meta.entityType.getProperty(name);
        String entry = meta.fieldEntry.get(name);
        if (p == null && entry != null) {
            p = itemType(entry).getProperty(name);
        }
        return p;
    }

    private DynamicObjectType itemType(String entry) {
        IDataEntityProperty p = getProperty(entry);
        return ((EntryProp) p).getDynamicCollectionItemPropertyType();
    }

    private DynamicObject owner(String name, int rowIndex) {
        String entry = meta.fieldEntry.get(name);
        if (entry == null) {
            return dataEntity;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        if (rowIndex < 0) {
            rowIndex = getEntryCurrentRowIndex(entry);
        }
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    public Object getValue(String name) {
        return getValue(name, -1);
    }

    public Object getValue(String name, int rowIndex) {
        DynamicObject owner = owner(name, rowIndex);
        return owner == null ? null : owner.get(name);
    }

    public void setValue(String name, Object value) {
        setValue(name, value, -1);
    }

    public void setValue(String name, Object value, int rowIndex) {
        DynamicObject owner = owner(name, rowIndex);
        if (owner == null) {
            return;
        }
        Object old = owner.get(name);
        owner.set(name, value);
        // as the platform: a value set again unchanged is no change (no event)
        boolean same = old == null ? owner.get(name) == null : kd.bos.host.Values.toStr(old) != null
            && kd.bos.host.Values.toStr(old).equals(kd.bos.host.Values.toStr(owner.get(name)));
        if (initDepth == 0 && !same) {
            String entry = meta.fieldEntry.get(name);
            int row = entry == null ? 0 : getEntryEntity(entry).indexOf(owner);
            changed.accept(new PropertyChangedArgs(getProperty(name), new ChangeData[] {new ChangeData(row, owner, old, owner.get(name))}));
        }
    }

    public void beginInit() {
        initDepth++;
    }

    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }

    /**
     * Does nothing in this stub; the platform records whether the form's data counts as changed.
     */
    public void setDataChanged(boolean changed) {
    }

    public DynamicObjectCollection getEntryEntity(String entryName) {
        String parent = meta.fieldEntry.get(entryName);
        if (parent != null) {
            DynamicObject row = owner(entryName, -1);
            return row == null ? new DynamicObjectCollection() : row.getDynamicObjectCollection(entryName);
        }
        return dataEntity.getDynamicObjectCollection(entryName);
    }

    public DynamicObject getEntryRowEntity(String entryName, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    public int getEntryCurrentRowIndex(String entryName) {
        int row = currentRows.getOrDefault(entryName, 0);
        return row < getEntryEntity(entryName).size() ? row : -1;
    }

    public void setEntryCurrentRowIndex(String entryName, int rowIndex) {
        currentRows.put(entryName, rowIndex);
    }

    public int getEntryRowCount(String entryName) {
        return getEntryEntity(entryName).size();
    }

    public int createNewEntryRow(String entryName) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        rows.addNew();
        return rows.size() - 1;
    }

    public int[] batchCreateNewEntryRow(String entryName, int rowCount) {
        int[] indexes = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            indexes[i] = createNewEntryRow(entryName);
        }
        return indexes;
    }

    public int[] batchCreateNewEntryRow(String entryName, TableValueSetter setter) {
        int[] indexes = batchCreateNewEntryRow(entryName, setter.getCount());
        DynamicObjectCollection rows = getEntryEntity(entryName);
        for (int i = 0; i < indexes.length; i++) {
            Object[] values = setter.getRows().get(i);
            for (int f = 0; f < setter.getFields().size() && f < values.length; f++) {
                rows.get(indexes[i]).set(setter.getFields().get(f), values[f]);
            }
        }
        return indexes;
    }

    public void deleteEntryData(String entryName) {
        getEntryEntity(entryName).clear();
    }

    public void createNewData() {
        dataEntity = new DynamicObject(meta.entityType);
    }
}
