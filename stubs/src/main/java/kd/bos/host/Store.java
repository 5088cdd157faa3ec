// Stand-in host: the one in-memory store per JVM behind the platform's data service helpers.
// Save assigns ids and keeps a copy; load hands out copies; references are kept as ids and resolved on read.
// Preset records ship in presetdata.json on the classpath ({"entity": [{record}, ...]}) and are loaded at start,
// with the host's current user (settings kd.user.id and kd.user.name) as a bos_user record.
// An entity object (bos_entityobject) is keyed by its number, as on the platform its id is its form number.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

/**
 * Keeps one table per entity name, keyed by key(), so a numeric primary key matches whether given
 * as text or as a number. The static block fills the tables at class load: first the current user
 * as a bos_user record, then each record of presetdata.json. save gives ids to the record and to
 * rows of entries whose row type has an id, then stores a copy; load and query also return copies,
 * so a caller's changes reach the store only through save. project and sort read fields through
 * valuesAt, which follows dotted paths through references and entry rows. reset clears the tables
 * and Meta's run-time forms, then loads the presets again.
 */
public final class Store {
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(3_000_000_000L);

    static {
        loadPresets();
    }

    private Store() {
    }

    /** Empties the store and loads the preset records again. */
    public static synchronized void reset() {
        TABLES.clear();
        Meta.reset();
        loadPresets();
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    public static DynamicObject newObject(String entity) {
        return new DynamicObject(Meta.entityType(entity));
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** Saves the records (new ones get ids), each as a copy, and returns their ids. */
    public static synchronized Object[] save(DynamicObject[] records) {
        Object[] ids = new Object[records.length];
        for (int i = 0; i < records.length; i++) {
            assignIds(records[i]);
            table(records[i].getDataEntityType().getName()).put(key(records[i].getPkValue()), copy(records[i]));
            ids[i] = records[i].getPkValue();
        }
        return ids;
    }

    /** The key of a primary key: a number as a long, a text (an entity object's form number) as it is. */
    private static Object key(Object pk) {
        return pk instanceof String && Values.toDecimal(pk) == null ? pk : (Object) Values.toLong(pk);
    }

    private static void assignIds(DynamicObject record) {
        if ("bos_entityobject".equals(record.getDataEntityType().getName())) {
            record.set("id", record.getString("number"));
        } else if (Values.toLong(record.getPkValue()) == 0L) {
            record.set("id", newId());
        }
        for (IDataEntityProperty p : record.getDataEntityType().getProperties()) {
            if (p instanceof EntryProp && ((EntryProp) p).getDynamicCollectionItemPropertyType().getProperty("id") != null) {
                record.getDynamicObjectCollection(p.getName()).forEach(Store::assignIds);
            }
        }
    }

    public static synchronized DynamicObject load(String entity, Object pk) {
        DynamicObject record = table(entity).get(key(pk));
        return record == null ? null : copy(record);
    }

    /** The referenced record, or null when the store has none of that id. */
    public static DynamicObject loadRef(String entity, Object pk) {
        return entity == null ? null : load(entity, pk);
    }

    public static synchronized List<DynamicObject> query(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject record : table(entity).values()) {
            DynamicObject copy = copy(record);
            if (filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(copy))) {
                rows.add(copy);
            }
        }
        sort(rows, orderBy);
        return rows;
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        List<DynamicObject> gone = query(entity, filters, null);
        gone.forEach(r -> table(entity).remove(key(r.getPkValue())));
        return gone.size();
    }

    /**
     * The matching records as flat rows of the selected fields ("a.b" or "a.b as c" each). Fields of one entry
     * give a row per entry row.
     */
    public static DynamicObjectCollection project(String entity, String fields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection out = new DynamicObjectCollection();
        List<String[]> selected = new ArrayList<>();
        for (String f : fields.split(",")) {
            String[] words = f.trim().split("\\s+(?i:as)\\s+");
            selected.add(new String[] {words[0].trim(), words.length > 1 ? words[1].trim() : words[0].trim()});
        }
        for (DynamicObject record : query(entity, filters, orderBy)) {
            String entry = null;
            for (String[] f : selected) {
                String head = f[0].split("\\.")[0];
                if (entry == null && record.getDataEntityType().getProperty(head) instanceof EntryProp
                    && !(record.getDataEntityType().getProperty(head) instanceof kd.bos.entity.property.MulBasedataProp)) {
                    entry = head;
                }
            }
            List<DynamicObject> rows = entry == null ? List.of(record) : record.getDynamicObjectCollection(entry);
            for (DynamicObject row : rows) {
                DynamicObject flat = out.addNew();
                for (String[] f : selected) {
                    boolean inEntry = entry != null && f[0].startsWith(entry + ".");
                    List<Object> v = valuesAt(inEntry ? row : record, inEntry ? f[0].substring(entry.length() + 1) : f[0]);
                    Object value = v.isEmpty() ? null : v.get(0);
                    flat.set(f[1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
            }
        }
        return out;
    }

    /** Sorts by "path [asc|desc], ..." as an order-by text gives it. */
    public static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.isBlank()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> c = (a, b) -> Values.compare(first(a, words[0]), first(b, words[0]));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                c = c.reversed();
            }
            order = order == null ? c : order.thenComparing(c);
        }
        rows.sort(order);
    }

    private static Object first(DynamicObject record, String path) {
        List<Object> values = valuesAt(record, path);
        return values.isEmpty() ? null : values.get(0);
    }

    /** Every value at a dotted path, through references and entry rows. */
    public static List<Object> valuesAt(DynamicObject record, String path) {
        List<Object> current = new ArrayList<>(List.of(record));
        for (String seg : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                if (o instanceof DynamicObject) {
                    DynamicObject d = (DynamicObject) o;
                    DynamicObjectType type = d.getDataEntityType();
                    if (type.getProperty(seg) == null && !type.isOpen() && type.getProperty("fbasedataid") != null) {
                        d = d.getDynamicObject("fbasedataid");
                        if (d == null) {
                            continue;
                        }
                        type = d.getDataEntityType();
                    }
                    if (type.getProperty(seg) == null && !type.isOpen()) {
                        continue;
                    }
                    Object v = type.getProperty(seg) instanceof BasedataProp && d.get(seg) == null ? d.getRaw(seg) : d.get(seg);
                    if (v instanceof DynamicObjectCollection) {
                        next.addAll((DynamicObjectCollection) v);
                    } else {
                        next.add(v);
                    }
                } else if (o != null && "id".equals(seg)) {
                    next.add(o);
                }
            }
            current = next;
        }
        return current;
    }

    /** A copy of the record; references become their ids, entry rows are copied. */
    public static DynamicObject copy(DynamicObject source) {
        DynamicObject target = new DynamicObject(source.getDataEntityType());
        for (IDataEntityProperty p : source.getDataEntityType().getProperties()) {
            Object v = source.getRaw(p.getName());
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(p.getName());
                if (!(p instanceof EntryProp)) {
                    rows = new DynamicObjectCollection(((DynamicObjectCollection) v).getDynamicObjectType(), target);
                    target.set(p.getName(), rows);
                }
                rows.clear();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(copy(row));
                }
            } else if (p instanceof BasedataProp && v instanceof DynamicObject) {
                target.set(p.getName(), ((DynamicObject) v).getPkValue());
            } else {
                target.set(p.getName(), v);
            }
        }
        return target;
    }

    private static void loadPresets() {
        DynamicObject user = newObject("bos_user");
        user.set("id", RequestContext.get().getCurrUserId());
        user.set("number", RequestContext.get().getUserName());
        user.set("name", RequestContext.get().getUserName());
        save(new DynamicObject[] {user});
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream("presetdata.json")) {
            if (in == null) {
                return;
            }
            JSONObject all = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (String entity : all.keySet()) {
                JSONArray records = all.getJSONArray(entity);
                List<DynamicObject> list = new ArrayList<>();
                for (Object o : records) {
                    list.add(fromJson(entity, Meta.entityType(entity), (JSONObject) o));
                }
                save(list.toArray(new DynamicObject[0]));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static DynamicObject fromJson(String entity, DynamicObjectType type, JSONObject json) {
        DynamicObject record = new DynamicObject(type);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            IDataEntityProperty p = record.getDataEntityType().findOrAdd(e.getKey());
            if (p instanceof EntryProp && e.getValue() instanceof Collection) {
                DynamicObjectCollection rows = record.getDynamicObjectCollection(e.getKey());
                for (Object row : (Collection<?>) e.getValue()) {
                    rows.add(fromJson(entity, ((EntryProp) p).getDynamicCollectionItemPropertyType(), (JSONObject) row));
                }
            } else {
                record.set(e.getKey(), e.getValue());
            }
        }
        return record;
    }
}
