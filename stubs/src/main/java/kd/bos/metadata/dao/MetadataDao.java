// Stand-in for the platform's metadata reader: a form's runtime metadata from the host's metadata files
// (Entity: the items of its entity type, each property with its caption and must-input flag); a new form's entity
// saved at run time joins them.
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.host.FormMeta;
import kd.bos.host.Meta;
import kd.bos.host.Store;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {
    private static final Map<String, String> KINDS = Map.of("TextField", "text", "LargeTextField", "largetext",
        "ComboField", "combo", "CheckBoxField", "boolean", "IntegerField", "integer", "DecimalField", "decimal",
        "DateField", "date");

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

    /**
     * Saves a new form's entity as the designer does: its number, name, parent form and fields become host metadata,
     * and the platform's entity object record of it (bos_entityobject) is made.
     */
    public static void save(EntityMetadata entity) {
        FormMeta parent = Meta.form(entity.getParentId());
        JSONObject fields = new JSONObject();
        for (EntityItem<?> item : entity.getItems()) {
            Field<?> field = (Field<?>) item;
            JSONObject def = new JSONObject();
            def.put("type", KINDS.getOrDefault(field.getFieldType(), "text"));
            def.put("name", field.getName().getLocaleValue());
            Object config = field.getConfig() == null || field.getConfig().isEmpty() ? null : JSON.parse(field.getConfig());
            if ("BasedataField".equals(field.getFieldType()) && config instanceof JSONObject) {
                def.put("type", "basedata:" + ((JSONObject) config).getString("value"));
            } else if ("ComboField".equals(field.getFieldType()) && config instanceof JSONArray) {
                JSONArray items = new JSONArray();
                for (Object o : (JSONArray) config) {
                    // a caption is a text or one text per language
                    Object caption = ((JSONObject) o).get("caption");
                    caption = caption instanceof JSONObject ? ((JSONObject) caption).values().iterator().next() : caption;
                    items.add(new JSONObject(Map.of("value", ((JSONObject) o).getString("value"), "caption", String.valueOf(caption))));
                }
                def.put("items", items);
            }
            fields.put(field.getKey(), def);
        }
        JSONObject form = new JSONObject();
        form.put("number", entity.getKey());
        form.put("name", entity.getName().getLocaleValue());
        form.put("type", parent == null ? "bill" : parent.type);
        form.put("parent", entity.getParentId());
        form.put("fields", fields);
        Meta.register(form);
        DynamicObject entityObject = Store.newObject("bos_entityobject");
        entityObject.set("number", entity.getKey());
        entityObject.set("name", entity.getName().getLocaleValue());
        Store.save(new DynamicObject[] {entityObject});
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
