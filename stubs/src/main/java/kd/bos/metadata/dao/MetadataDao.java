// Stand-in for the platform's metadata reader: a form's runtime metadata from the host's metadata files
// (Entity: the items of its entity type, each property with its caption and must-input flag).
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.host.FormMeta;
import kd.bos.host.Meta;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {

    private MetadataDao() {
    }

    /** The form's (Form) or its entity's (Entity) metadata by the form's id (its number), or null when there is none. */
    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        FormMeta meta = Meta.form(id);
        if (meta == null) {
            return null;
        }
        LocaleString name = new LocaleString(meta.name);
        AbstractMetadata result;
        if (category == MetaCategory.Entity) {
            List<EntityItem<?>> items = new ArrayList<>();
            addItems(items, meta.entityType, null);
            result = new EntityMetadata(meta.number, name, items);
        } else {
            // forms are numbered "<app>_<name>"
            int at = meta.number.indexOf('_');
            result = new FormMetadata(meta.number, name, at > 0 ? meta.number.substring(0, at) : null);
        }
        result.setParentId(meta.parent);
        return result;
    }

    private static void addItems(List<EntityItem<?>> items, IDataEntityType type, String parentId) {
        for (IDataEntityProperty p : type.getProperties()) {
            if ("id".equals(p.getName())) {
                continue;
            }
            DynamicProperty prop = (DynamicProperty) p;
            if (p instanceof EntryProp && !(p instanceof MulBasedataProp)) {
                items.add(new EntityItem<>(p.getName(), prop.getDisplayName(), parentId));
                addItems(items, ((EntryProp) p).getDynamicCollectionItemPropertyType(), p.getName());
            } else {
                items.add(new Field<>(p.getName(), prop.getDisplayName(), parentId, prop.isMustInput()));
            }
        }
    }
}
