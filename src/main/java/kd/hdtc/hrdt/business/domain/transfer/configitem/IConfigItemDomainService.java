package kd.hdtc.hrdt.business.domain.transfer.configitem;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;

/**
 * 迁移配置项（hrdt_configitems）及其分组（hrdt_configgroup）的领域服务，含与配置中心的同步和删除
 */
public interface IConfigItemDomainService {

    /** Ids of the enabled items (in enabled groups) that the config center lacks or holds with other values. */
    Set<Long> queryNotSyncConfigNumber();

    /** Number of enabled items (in enabled groups) that are not system preset. */
    int queryExtendConfigNumber();

    /** Number of enabled system-preset items (in enabled groups). */
    int queryPresetConfigNumber();

    /** Copies every group to the config center: {success: "true"|"false", msg}. */
    JSONObject syncConfigTree();

    /** Copies every item to the config center: {success: "true"|"false", msg}. */
    JSONObject syncConfigItem();

    /** The groups of those ids and all their sub-groups. */
    DynamicObjectCollection getChildrenDynamicObject(Object[] nodeIds, BasedataEntityType entityType);

    /** Deletes the groups in the config center: {success, msg, successPkIds, failPkIdsInfo: {id: {errorCode, errorMsg}}}. */
    JSONObject delSysConfigTrees(List<Long> ids);

    /** Deletes the items in the config center, reported as delSysConfigTrees does. */
    JSONObject batchDelRiccConfigItem(Set<Long> ids);

    /** Deletes the items of those ids here. */
    void batchDelConfigItem(Set<Long> ids);

    /** The system-preset items among those ids. */
    DynamicObject[] getSysPresetConfigItemInfo(Set<Long> ids);

    /** The operation result form listing the groups that were not deleted and why. */
    FormShowParameter getDelConfGroupFormShowParameter(Map<Long, Object> delDataMap, OperationResult opResult,
            String operateName, Map<Long, Object> failInfoMap);

    /** Whether the entity keeps history versions (it has the fields boid and iscurrentversion). */
    boolean isHisModEntity(String entityNumber);

    /** Whether the entity is controlled base data (it has the fields createorg and ctrlstrategy). */
    boolean isCtrEntity(String entityNumber);

    /** Numbers, comma-joined, of the other items whose business entity the entity references within depth levels. */
    String handleRelConfigItem(String entityNumber, DynamicObject dataEntity, int depth);

    /** Fills the entry with the stored related-entity rows of the item, each parent row before its children. */
    void loadRelEntityEntry(DynamicObjectCollection entry, long id);
}
