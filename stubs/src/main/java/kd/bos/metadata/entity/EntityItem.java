// Stand-in for the platform's entity item: one element (entry or field) of an entity's metadata.
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.LocaleString;

public class EntityItem<T> {
    private final String key;
    private final LocaleString name;
    private final String parentId;

    public EntityItem(String key, LocaleString name, String parentId) {
        this.key = key;
        this.name = name;
        this.parentId = parentId;
    }

    public String getKey() {
        return key;
    }

    public LocaleString getName() {
        return name;
    }

    /** The key of the entry holding this item, or null for the header. */
    public String getParentId() {
        return parentId;
    }
}
