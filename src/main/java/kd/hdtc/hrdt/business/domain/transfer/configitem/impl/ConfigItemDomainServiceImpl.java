/*
 * Manages migration config items and groups here and their copies in the config center, which keep
 * the same ids. Sync copies the listed fields of each local record onto the center record with the
 * same id, creating it if absent. It refuses a number owned by another id, or an item whose group
 * has no copy, so groups have to be synced before items. Deletion in the center is decided per id
 * and reported as JSON, which getDelConfGroupFormShowParameter later turns into a result form. The
 * other methods count items, walk group trees, test entity metadata, find related items through
 * base-data references and rebuild the related-entity tree entry.
 */
package kd.hdtc.hrdt.business.domain.transfer.configitem.impl;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdt.business.domain.transfer.configitem.IConfigItemDomainService;

/**
 * 配置项领域服务实现：配置中心（ricc_configgroup、ricc_configitem）以相同 id 保存分组与配置项的副本
 */
public class ConfigItemDomainServiceImpl implements IConfigItemDomainService {

    private static final String GROUP = "hrdt_configgroup";
    private static final String ITEM = "hrdt_configitems";
    private static final String RICC_GROUP = "ricc_configgroup";
    private static final String RICC_ITEM = "ricc_configitem";
    private static final String TREE_ENTRY = "treeentryentity";
    /**
     * Error code for ids the center does not hold. getDelConfGroupFormShowParameter shows a
     * generic failure instead of the center's message for this code.
     */
    private static final String NOT_EXIST = "notExistRecords";
    /**
     * Resource project for every localized message in this class.
     */
    private static final String PROJECT = "hdtc-hrdt-business";
    /** The fields copied to the config center; an item is synced when its copy holds the same values. */
    private static final String[] GROUP_FIELDS = {"number", "name", "parent", "orderfield", "enable"};
    /**
     * The same list drives item sync and the comparison in queryNotSyncConfigNumber.
     */
    private static final String[] ITEM_FIELDS = {"number", "name", "group", "bizentity", "orderfield", "enable", "issyspreset"};

    @Override
    public Set<Long> queryNotSyncConfigNumber() {
        // Loads every center item, unfiltered, keyed by id.
        Map<Long, DynamicObject> riccItems = loadById(RICC_ITEM, ITEM_FIELDS, null);
        Set<Long> ids = new HashSet<>();
        for (DynamicObject item : enabledItems(null)) {
            DynamicObject ricc = riccItems.get(item.getLong("id"));
            // A missing copy, or any field whose getString values differ, marks the item.
            // Objects.equals treats two nulls as equal.
            if (ricc == null || Arrays.stream(ITEM_FIELDS).anyMatch(f -> !Objects.equals(item.getString(f), ricc.getString(f)))) {
                ids.add(item.getLong("id"));
            }
        }
        return ids;
    }

    @Override
    public int queryExtendConfigNumber() {
        // The count comes from loading the matching rows and taking the array length.
        return enabledItems(new QFilter("issyspreset", "=", Boolean.FALSE)).length;
    }

    @Override
    public int queryPresetConfigNumber() {
        return enabledItems(new QFilter("issyspreset", "=", Boolean.TRUE)).length;
    }

    private DynamicObject[] enabledItems(QFilter filter) {
        // The same rows the config item list shows: enabled items of enabled groups.
        QFilter enabled = new QFilter("enable", "=", "1").and(new QFilter("group.enable", "=", "1"));
        // With no extra filter only the enabled filter applies. Otherwise both are passed and
        // combined.
        return BusinessDataServiceHelper.load(ITEM, "id," + String.join(",", ITEM_FIELDS),
                filter == null ? enabled.toArray() : new QFilter[] {enabled, filter});
    }

    @Override
    public JSONObject syncConfigTree() {
        return sync(GROUP, RICC_GROUP, GROUP_FIELDS, null);
    }

    @Override
    public JSONObject syncConfigItem() {
        return sync(ITEM, RICC_ITEM, ITEM_FIELDS, "group");
    }

    /**
     * Copies every record to the config center under its own id. A record is refused when the config center
     * holds its number under another id, or (items) when its group is not in the config center.
     */
    private JSONObject sync(String entity, String riccEntity, String[] fields, String groupField) {
        Map<Long, DynamicObject> riccMap = loadById(riccEntity, fields, null);
        Map<String, Long> numberOwners = new HashMap<>();
        // Maps each number held in the center to the id that holds it.
        riccMap.values().forEach(r -> numberOwners.put(r.getString("number"), r.getLong("id")));
        // Groups (groupField null) get no group check. Items are checked against the ids of the
        // center's groups.
        Set<Long> riccGroupIds = groupField == null ? Collections.emptySet() : loadById(RICC_GROUP, GROUP_FIELDS, null).keySet();
        List<DynamicObject> toSave = new ArrayList<>();
        StringBuilder msg = new StringBuilder();
        // Every local record is loaded, unfiltered, in orderfield order, so an earlier record
        // claims a number first.
        for (DynamicObject local : BusinessDataServiceHelper.load(entity, "id," + String.join(",", fields), null, "orderfield asc")) {
            long id = local.getLong("id");
            String number = local.getString("number");
            Long owner = numberOwners.get(number);
            String error = null;
            // Example: the center holds number "A" under id 7. A local record with id 9 and number
            // "A" is refused.
            if (owner != null && owner != id) {
                error = ResManager.loadKDString("编码在配置中心已被其他记录使用。", "ConfigItemDomainServiceImpl_0", PROJECT);
            } else if (groupField != null && !riccGroupIds.contains(local.getLong(groupField))) {
                error = ResManager.loadKDString("所属分组未同步到配置中心。", "ConfigItemDomainServiceImpl_1", PROJECT);
            }
            if (error != null) {
                msg.append(number).append("：").append(error).append("\r\n");
                continue;
            }
            // Claims the number for this id. If two local records both use "A", the first is saved
            // and the second is refused.
            numberOwners.put(number, id);
            DynamicObject ricc = riccMap.get(id);
            if (ricc == null) {
                // A new center record takes the local id, so later syncs and deletes match by id.
                ricc = BusinessDataServiceHelper.newDynamicObject(riccEntity);
                ricc.set("id", id);
            }
            for (String field : fields) {
                Object value = local.get(field);
                // Reference fields are stored as the referenced object's primary key.
                ricc.set(field, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            toSave.add(ricc);
        }
        // Refused records do not stop the rest: all accepted records are saved in one call, and
        // success becomes "false" when any record was refused.
        SaveServiceHelper.save(toSave.toArray(new DynamicObject[0]));
        JSONObject result = new JSONObject();
        result.put("success", String.valueOf(msg.length() == 0));
        result.put("msg", msg.toString().trim());
        return result;
    }

    @Override
    public DynamicObjectCollection getChildrenDynamicObject(Object[] nodeIds, BasedataEntityType entityType) {
        DynamicObjectCollection result = new DynamicObjectCollection(entityType, null);
        Set<Long> seen = new HashSet<>();
        // Ids of any type become Longs, and duplicates merge.
        Collection<Long> level = toLongs(Arrays.asList(nodeIds));
        QFilter filter = new QFilter("id", "in", level);
        // Level by level down the parent field; the given groups come first.
        while (!level.isEmpty()) {
            List<Long> next = new ArrayList<>();
            for (DynamicObject group : BusinessDataServiceHelper.load(entityType.getName(), "id,number,name,parent", filter.toArray())) {
                // seen skips groups already added. Example: given ids 1 and 2 where 2 is a child
                // of 1, the second level finds 2 again through parent 1 and skips it.
                if (seen.add(group.getLong("id"))) {
                    result.add(group);
                    next.add(group.getLong("id"));
                }
            }
            level = next;
            // The ids found at this level become the parents searched next. The loop ends when a
            // level adds no new group.
            filter = new QFilter("parent", "in", next);
        }
        return result;
    }

    @Override
    public JSONObject delSysConfigTrees(List<Long> ids) {
        Set<Long> idSet = toLongs(ids);
        // held holds only the requested groups the center has. The others fail as not existing.
        Map<Long, DynamicObject> held = loadById(RICC_GROUP, GROUP_FIELDS, new QFilter("id", "in", idSet).toArray());
        Map<Long, String[]> refused = new HashMap<>();
        String[] hasItems = {"hasConfigItems", ResManager.loadKDString("分组下存在配置项，不能删除。", "ConfigItemDomainServiceImpl_2", PROJECT)};
        String[] hasChildren = {"hasChildGroups", ResManager.loadKDString("分组存在未删除的下级分组，不能删除。", "ConfigItemDomainServiceImpl_3", PROJECT)};
        // A group holding any center item is refused with hasItems. This is written first, so it
        // wins over hasChildren.
        for (DynamicObject item : BusinessDataServiceHelper.load(RICC_ITEM, "id,group", new QFilter("group", "in", idSet).toArray())) {
            refused.put(item.getLong("group"), hasItems);
        }
        for (DynamicObject child : BusinessDataServiceHelper.load(RICC_GROUP, "id,parent",
                new QFilter("parent", "in", idSet).and(new QFilter("id", "not in", idSet)).toArray())) {
            // A child group outside the request refuses its parent. putIfAbsent keeps an earlier
            // items reason.
            refused.putIfAbsent(child.getLong("parent"), hasChildren);
        }
        // A group whose sub-group stays must stay as well.
        boolean changed = true;
        // Passes repeat until nothing changes, so a refusal climbs any number of levels. Example:
        // grandchild 3 refused makes parent 2 refused, then 1. It only climbs through parents that
        // are held.
        while (changed) {
            changed = false;
            for (DynamicObject group : held.values()) {
                long parent = group.getLong("parent");
                if (refused.containsKey(group.getLong("id")) && held.containsKey(parent) && !refused.containsKey(parent)) {
                    refused.put(parent, hasChildren);
                    changed = true;
                }
            }
        }
        return delete(RICC_GROUP, idSet, held, refused);
    }

    @Override
    public JSONObject batchDelRiccConfigItem(Set<Long> ids) {
        Set<Long> idSet = toLongs(ids);
        // Items have no refusal rule: every held id is deleted, and the rest fail as not existing.
        return delete(RICC_ITEM, idSet, loadById(RICC_ITEM, ITEM_FIELDS, new QFilter("id", "in", idSet).toArray()), Collections.emptyMap());
    }

    /**
     * Deletes the held, not refused records and reports per id; an id the config center does not hold fails
     * with notExistRecords. Ids are Long keys and elements, as the callers read them.
     */
    private JSONObject delete(String riccEntity, Set<Long> ids, Map<Long, DynamicObject> held, Map<Long, String[]> refused) {
        String[] notExist = {NOT_EXIST, ResManager.loadKDString("配置中心不存在该记录。", "ConfigItemDomainServiceImpl_4", PROJECT)};
        List<Long> successIds = new ArrayList<>();
        Map<Long, Map<String, String>> fails = new LinkedHashMap<>();
        StringBuilder msg = new StringBuilder();
        // ids comes from toLongs, so it keeps request order, and so do fails and msg.
        for (Long id : ids) {
            // An id that is not held fails with notExist. A held id with no refusal entry gets
            // null and succeeds.
            String[] error = held.containsKey(id) ? refused.get(id) : notExist;
            if (error == null) {
                successIds.add(id);
                continue;
            }
            Map<String, String> info = new HashMap<>(2);
            info.put("errorCode", error[0]);
            info.put("errorMsg", error[1]);
            fails.put(id, info);
            // The message line names the record by number when it is held, and otherwise by raw
            // id.
            msg.append(held.containsKey(id) ? held.get(id).getString("number") : id).append("：").append(error[1]).append("\r\n");
        }
        // One delete covers every successful id. It is skipped when there are none.
        if (!successIds.isEmpty()) {
            DeleteServiceHelper.delete(riccEntity, new QFilter("id", "in", successIds).toArray());
        }
        JSONObject result = new JSONObject();
        result.put("success", String.valueOf(fails.isEmpty()));
        result.put("msg", msg.toString().trim());
        result.put("successPkIds", successIds);
        result.put("failPkIdsInfo", fails);
        return result;
    }

    @Override
    public void batchDelConfigItem(Set<Long> ids) {
        // A null or empty set deletes nothing.
        if (ids != null && !ids.isEmpty()) {
            DeleteServiceHelper.delete(ITEM, new QFilter("id", "in", toLongs(ids)).toArray());
        }
    }

    @Override
    public DynamicObject[] getSysPresetConfigItemInfo(Set<Long> ids) {
        // Only ids whose item is marked issyspreset true are returned.
        return BusinessDataServiceHelper.load(ITEM, "id,number,name,issyspreset",
                new QFilter("id", "in", toLongs(ids)).and(new QFilter("issyspreset", "=", Boolean.TRUE)).toArray());
    }

    @Override
    public FormShowParameter getDelConfGroupFormShowParameter(Map<Long, Object> delDataMap, OperationResult opResult,
            String operateName, Map<Long, Object> failInfoMap) {
        Set<String> deleted = new HashSet<>();
        // Keys are compared as text, so a Long key in delDataMap matches a success id of another
        // type.
        for (Object pk : opResult.getSuccessPkIds()) {
            deleted.add(String.valueOf(pk));
        }
        StringBuilder errorMsg = new StringBuilder();
        int failCount = 0;
        for (Map.Entry<Long, Object> group : delDataMap.entrySet()) {
            // Each delDataMap entry maps a group id to the text shown for it. Any id not in the
            // success list counts as a failure.
            if (deleted.contains(String.valueOf(group.getKey()))) {
                continue;
            }
            failCount++;
            // The config center's reason when it refused the group, else the local delete failed.
            Object fail = failInfoMap == null ? null : failInfoMap.get(group.getKey());
            // A map reason whose code is not notExistRecords shows the center's message, such as
            // hasConfigItems. Anything else shows the generic failure.
            String reason = fail instanceof Map && !NOT_EXIST.equals(((Map<?, ?>) fail).get("errorCode"))
                    ? String.valueOf(((Map<?, ?>) fail).get("errorMsg"))
                    : ResManager.loadKDString("删除失败。", "ConfigItemDomainServiceImpl_5", PROJECT);
            errorMsg.append(group.getValue()).append("：").append(reason).append("\r\n");
        }
        // Example: 5 groups with 2 failures gives the counts 5, 3 and 2.
        String title = String.format(Locale.ROOT, ResManager.loadKDString("共删除%s个分组，成功%s个，失败%s个。",
                "ConfigItemDomainServiceImpl_6", PROJECT), delDataMap.size(), delDataMap.size() - failCount, failCount);
        Map<String, Object> params = new HashMap<>(4);
        params.put("operateName", operateName);
        params.put("title", title);
        params.put("errorMsg", errorMsg.toString());
        // Opens bos_operationresult as a modal form without a title bar, passing operateName,
        // title and errorMsg.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_operationresult");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setShowTitle(false);
        parameter.setCustomParams(params);
        return parameter;
    }

    @Override
    public boolean isHisModEntity(String entityNumber) {
        return hasFields(entityNumber, "boid", "iscurrentversion");
    }

    @Override
    public boolean isCtrEntity(String entityNumber) {
        return hasFields(entityNumber, "createorg", "ctrlstrategy");
    }

    private static boolean hasFields(String entityNumber, String... fields) {
        MainEntityType type = MetadataUtils.getMainEntityType(entityNumber);
        // An unknown entity gives false. Otherwise every named field must be a property of the
        // entity.
        return type != null && Arrays.stream(fields).allMatch(f -> type.getProperties().containsKey(f));
    }

    @Override
    public String handleRelConfigItem(String entityNumber, DynamicObject dataEntity, int depth) {
        Set<String> related = new HashSet<>();
        // Breadth-first walk over base-data references, one level per pass, for at most depth
        // levels. A depth of 0 or less returns "". Example with depth 2: A refers to B and B
        // refers to C, giving {B, C}.
        List<String> level = Collections.singletonList(entityNumber);
        for (int i = 0; i < depth && !level.isEmpty(); i++) {
            List<String> next = new ArrayList<>();
            for (String number : level) {
                MainEntityType type = MetadataUtils.getMainEntityType(number);
                if (type != null) {
                    collectRefs(type.getProperties(), next);
                }
            }
            // Keeps only numbers not seen before, so each entity is expanded once and reference
            // cycles end.
            next.removeIf(n -> !related.add(n));
            level = next;
        }
        if (related.isEmpty()) {
            return "";
        }
        // Finds items whose business entity is related, excluding the item being edited. The
        // numbers are joined by commas in orderfield order.
        QFilter filter = new QFilter("bizentity.number", "in", related).and(new QFilter("id", "!=", dataEntity.getPkValue()));
        return Arrays.stream(BusinessDataServiceHelper.load(ITEM, "id,number", filter.toArray(), "orderfield asc"))
                .map(item -> item.getString("number")).collect(Collectors.joining(","));
    }

    /** The entities that the base-data fields (of the header, entries and sub-entries) refer to. */
    private static void collectRefs(DataEntityPropertyCollection properties, List<String> into) {
        for (IDataEntityProperty p : properties) {
            if (p instanceof MulBasedataProp) {
                into.add(((MulBasedataProp) p).getBaseEntityId());
            } else if (p instanceof BasedataProp) {
                into.add(((BasedataProp) p).getBaseEntityId());
            } else if (p instanceof EntryProp) {
                // Entry properties are searched recursively, so base-data fields of entries and
                // sub-entries count too.
                collectRefs(((EntryProp) p).getDynamicCollectionItemPropertyType().getProperties(), into);
            }
        }
        // Drops null base entity ids. This runs at every level of recursion over the whole list.
        into.removeIf(Objects::isNull);
    }

    @Override
    public void loadRelEntityEntry(DynamicObjectCollection entry, long id) {
        DynamicObject item = BusinessDataServiceHelper.loadSingle(id, ITEM);
        // An unknown item leaves the entry untouched.
        if (item == null) {
            return;
        }
        DynamicObjectCollection rows = item.getDynamicObjectCollection(TREE_ENTRY);
        Set<Long> rowIds = rows.stream().map(r -> r.getLong("id")).collect(Collectors.toSet());
        // The entry is cleared before refilling, so it holds only this item's rows.
        entry.clear();
        // Top rows are those whose pid names no row of the item.
        rows.stream().filter(r -> !rowIds.contains(r.getLong("pid"))).forEach(r -> addTree(entry, rows, r));
    }

    private static void addTree(DynamicObjectCollection entry, DynamicObjectCollection rows, DynamicObject row) {
        // Depth-first: the row is copied, then each row whose pid equals its id. Example: rows 1
        // (pid 0), 2 (pid 1) and 3 (pid 0) come out as 1, 2, 3.
        DynamicObject target = entry.addNew();
        for (IDataEntityProperty p : entry.getDynamicObjectType().getProperties()) {
            // Every non-entry property of the target row is copied by name.
            if (!(p instanceof EntryProp)) {
                target.set(p.getName(), row.get(p.getName()));
            }
        }
        rows.stream().filter(r -> r.getLong("pid") == row.getLong("id")).forEach(r -> addTree(entry, rows, r));
    }

    private static Map<Long, DynamicObject> loadById(String entity, String[] fields, QFilter[] filters) {
        // The map keeps load order, and a later duplicate id replaces the earlier one.
        Map<Long, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject record : BusinessDataServiceHelper.load(entity, "id," + String.join(",", fields), filters)) {
            map.put(record.getLong("id"), record);
        }
        return map;
    }

    /** The ids as Longs, whatever number or text type they arrive in. */
    private static Set<Long> toLongs(Collection<?> ids) {
        Set<Long> set = new LinkedHashSet<>();
        if (ids != null) {
            // Converts through text: Integer 5 or "5" gives 5L. Non-numeric text or a null element
            // throws NumberFormatException. A null collection gives an empty set.
            ids.forEach(id -> set.add(Long.valueOf(String.valueOf(id))));
        }
        return set;
    }
}
