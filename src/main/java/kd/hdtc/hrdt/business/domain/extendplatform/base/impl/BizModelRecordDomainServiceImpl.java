/*
 * Reads and appends business-modelling records. addRecord resolves the tool's ability on the
 * tool's model, then loads or creates the record of the target business model, appends one entry
 * row holding that ability and the result, and saves the whole record.
 */
package kd.hdtc.hrdt.business.domain.extendplatform.base.impl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdt.business.domain.extendplatform.base.IBizModelRecordDomainService;

/**
 * 业务建模记录领域服务实现
 */
public class BizModelRecordDomainServiceImpl implements IBizModelRecordDomainService {

    private static final String RECORD = "hrdt_bizmodelrecord";

    @Override
    public DynamicObject getBizModelRecordById(Long id) {
        // A null id returns null without querying.
        return id == null ? null : BusinessDataServiceHelper.loadSingle(id, RECORD);
    }

    @Override
    public void addRecord(Object bizModelId, Object toolBizModelId, String toolNumber, String result) {
        DynamicObject ability = QueryServiceHelper.queryOne("hrdt_bizmodelability", "id",
            new QFilter[] {new QFilter("tool.number", "=", toolNumber), new QFilter("bizmodel.id", "=", toolBizModelId)});
        // Without a matching ability nothing is written at all.
        if (ability == null) {
            return;
        }
        DynamicObject record = BusinessDataServiceHelper.loadSingle(RECORD, "id,bizmodel,createtime,entryentity",
            new QFilter[] {new QFilter("bizmodel.id", "=", bizModelId)});
        if (record == null) {
            record = BusinessDataServiceHelper.newDynamicObject(RECORD);
            record.set("bizmodel", bizModelId);
        }
        // createtime is reset on every call, so it holds the time of the latest step rather than
        // the creation time.
        record.set("createtime", new Date());
        DynamicObject row = record.getDynamicObjectCollection("entryentity").addNew();
        row.set("ability", ability.get("id"));
        row.set("result", result);
        // The same result text is stored in both result and result_tag.
        row.set("result_tag", result);
        SaveServiceHelper.save(new DynamicObject[] {record});
    }
}
