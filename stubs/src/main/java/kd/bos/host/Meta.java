// Stand-in host: reads forms' metadata from metadata/<number>.json and builds their entity types.
// An entity without a file gets an open type that takes any property.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.field.ComboItem;

/**
 * Reads and builds form metadata on demand and caches it: form returns the cached FormMeta for a
 * number, or reads its JSON and builds it. Building resolves the parent first, through form, so
 * chains of parents are built before their children; the child starts with copies of the parent's
 * plug-ins, controls, field maps and non-id properties, then adds its own. addFields recurses into
 * entries: an entry inside an entry becomes a SubEntryProp, and fieldEntry records which entry
 * holds each field. register caches forms made at run time and records them in SAVED, so reset
 * drops those while the file-built forms stay cached.
 */
public final class Meta {
    private static final Map<String, FormMeta> FORMS = new ConcurrentHashMap<>();
    private static final Map<String, MainEntityType> OPEN = new ConcurrentHashMap<>();
    private static final java.util.Set<String> SAVED = ConcurrentHashMap.newKeySet();

    private Meta() {
    }

    /** The form's metadata, or null when no file names it. */
    public static FormMeta form(String number) {
        if (number == null) {
            return null;
        }
        FormMeta meta = FORMS.get(number);
        if (meta == null) {
            JSONObject json = read(number);
            if (json == null) {
                return null;
            }
            meta = build(json);
            FORMS.put(number, meta);
        }
        return meta;
    }

    /** Adds a form made at run time (the designer's save), in the format of the metadata files. */
    public static void register(JSONObject json) {
        FORMS.put(json.getString("number"), build(json));
        SAVED.add(json.getString("number"));
    }

    /** Forgets the forms made at run time: a new host has only the metadata files. */
    public static void reset() {
        SAVED.forEach(FORMS::remove);
        SAVED.clear();
    }

    public static boolean exists(String number) {
        return form(number) != null;
    }

    /** The entity type of that number: from its metadata, else an open type. */
    public static MainEntityType entityType(String number) {
        FormMeta meta = form(number);
        if (meta != null) {
            return meta.entityType;
        }
        return OPEN.computeIfAbsent(number, n -> {
            MainEntityType type = new MainEntityType(n);
            type.setOpen(true);
            type.setAlias("t_" + n);
            if ("bos_entityobject".equals(n)) {
                // an entity object's id is its form number
                TextProp id = new TextProp();
                id.setName("id");
                type.addProperty(id);
            }
            type.findOrAdd("id");
            return type;
        });
    }

    private static JSONObject read(String number) {
        try (InputStream in = Meta.class.getClassLoader().getResourceAsStream("metadata/" + number + ".json")) {
            return in == null ? null : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static FormMeta build(JSONObject json) {
        FormMeta meta = new FormMeta();
        meta.number = json.getString("number");
        meta.name = json.getString("name");
        meta.type = json.getString("type");
        meta.parent = json.getString("parent");
        meta.listEntry = json.getString("listEntry");
        FormMeta parent = form(meta.parent);
        MainEntityType type = "base".equals(meta.type) ? new BasedataEntityType(meta.number) : new MainEntityType(meta.number);
        type.setDisplayName(new LocaleString(meta.name));
        type.setAlias(json.containsKey("alias") ? json.getString("alias") : "t_" + meta.number);
        type.setInheritPath(meta.parent);
        meta.entityType = type;
        addId(type);
        if (parent != null) {
            meta.plugins.addAll(parent.plugins);
            meta.listPlugins.addAll(parent.listPlugins);
            meta.controls.putAll(parent.controls);
            meta.fieldTypes.putAll(parent.fieldTypes);
            meta.fieldEntry.putAll(parent.fieldEntry);
            // a child form shares its parent's field definitions; rows of its entries keep their own types
            parent.entityType.getProperties().stream().filter(p -> !"id".equals(p.getName()))
                .forEach(p -> type.addProperty((DynamicProperty) p));
        }
        addAll(meta.plugins, json.getJSONArray("plugins"));
        addAll(meta.listPlugins, json.getJSONArray("listPlugins"));
        addAll(meta.filters, json.getJSONArray("filters"));
        JSONObject controls = json.getJSONObject("controls");
        if (controls != null) {
            controls.forEach((k, v) -> meta.controls.put(k, String.valueOf(v)));
        }
        JSONObject operations = json.getJSONObject("operations");
        if (operations != null) {
            // an operation is its type, or {"type": ..., "plugins": [operation plug-ins]}
            operations.forEach((k, v) -> {
                JSONObject op = v instanceof JSONObject ? (JSONObject) v : new JSONObject(Map.of("type", v));
                if (op.containsKey("type")) {
                    meta.operations.put(k, op.getString("type"));
                }
                addAll(meta.operationPlugins.computeIfAbsent(k, key -> new java.util.ArrayList<>()), op.getJSONArray("plugins"));
            });
        }
        addFields(meta, type, json, null);
        JSONObject schemes = json.getJSONObject("filterSchemes");
        if (schemes != null) {
            schemes.forEach((id, conditions) -> ((JSONArray) conditions).forEach(c -> meta.filterSchemes
                .computeIfAbsent(id, k -> new java.util.ArrayList<>()).add((JSONArray) c)));
        }
        FormMeta entity = form(json.getString("entity"));
        if (entity != null) {
            // a page of another form's entity: it creates and saves that entity's records, with its fields
            meta.entityType = entity.entityType;
            meta.fieldTypes.putAll(entity.fieldTypes);
            meta.fieldEntry.putAll(entity.fieldEntry);
        }
        return meta;
    }

    private static void addAll(java.util.List<String> to, JSONArray from) {
        if (from != null) {
            from.forEach(v -> to.add(String.valueOf(v)));
        }
    }

    private static void addId(DynamicObjectType type) {
        LongProp id = new LongProp();
        id.setName("id");
        id.setAlias("fid");
        type.addProperty(id);
    }

    private static void addFields(FormMeta meta, DynamicObjectType type, JSONObject json, String entryKey) {
        JSONObject fields = json.getJSONObject("fields");
        if (fields != null) {
            for (Map.Entry<String, Object> f : fields.entrySet()) {
                JSONObject def = f.getValue() instanceof JSONObject ? (JSONObject) f.getValue() : new JSONObject();
                String kind = f.getValue() instanceof JSONObject ? def.getString("type") : String.valueOf(f.getValue());
                DynamicProperty p = newProperty(kind);
                p.setName(f.getKey());
                p.setAlias(def.containsKey("alias") ? def.getString("alias") : "f" + f.getKey());
                p.setDisplayName(new LocaleString(def.containsKey("name") ? def.getString("name") : f.getKey()));
                p.setMustInput(def.getBooleanValue("mustinput"));
                p.setDefValue(def.get("default"));
                if (p instanceof ComboProp && def.getJSONArray("items") != null) {
                    for (Object o : def.getJSONArray("items")) {
                        JSONObject item = (JSONObject) o;
                        ComboItem ci = new ComboItem();
                        ci.setValue(item.getString("value"));
                        ci.setCaption(new LocaleString(item.getString("caption")));
                        ((ComboProp) p).getComboItems().add(ci);
                    }
                }
                type.addProperty(p);
                meta.fieldTypes.put(f.getKey(), kind);
                if (entryKey != null) {
                    meta.fieldEntry.put(f.getKey(), entryKey);
                }
            }
        }
        JSONObject entries = json.getJSONObject("entries");
        if (entries != null) {
            for (Map.Entry<String, Object> e : entries.entrySet()) {
                EntityType rowType = new EntityType(e.getKey());
                addId(rowType);
                EntryProp entry = entryKey == null ? new EntryProp() : new SubEntryProp();
                entry.setName(e.getKey());
                entry.setAlias("");
                entry.setItemType(rowType);
                type.addProperty(entry);
                rowType.setAlias("t_" + meta.number + "_" + e.getKey());
                meta.fieldTypes.put(e.getKey(), entryKey == null ? "entry" : "subentry");
                if (entryKey != null) {
                    meta.fieldEntry.put(e.getKey(), entryKey);
                }
                addFields(meta, rowType, (JSONObject) e.getValue(), e.getKey());
            }
        }
    }

    private static DynamicProperty newProperty(String kind) {
        String base = kind.contains(":") ? kind.substring(0, kind.indexOf(':')) : kind;
        String ref = kind.contains(":") ? kind.substring(kind.indexOf(':') + 1) : null;
        switch (base) {
            case "largetext":
                return new LargeTextProp();
            case "combo":
                return new ComboProp();
            case "boolean":
                return new BooleanProp();
            case "integer":
                return new IntegerProp();
            case "long":
                return new LongProp();
            case "decimal":
                return new DecimalProp();
            case "date":
                return new DateTimeProp();
            case "basedata":
            case "group":
                BasedataProp b = "group".equals(base) ? new GroupProp() : new BasedataProp();
                b.setBaseEntityId(ref);
                return b;
            case "mulbasedata":
                return new MulBasedataProp(ref);
            default:
                return new TextProp();
        }
    }
}
