// Stand-in for the platform's entity metadata: a form's entity as items (header fields, then each entry
// and its fields; entry items and their fields name the entry as parent).
package kd.bos.metadata.entity;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractMetadata;

public class EntityMetadata extends AbstractMetadata {
    private final List<EntityItem<?>> items;

    public EntityMetadata(String key, LocaleString name, List<EntityItem<?>> items) {
        super(key, name);
        this.items = items;
    }

    public List<EntityItem<?>> getItems() {
        return items;
    }
}
