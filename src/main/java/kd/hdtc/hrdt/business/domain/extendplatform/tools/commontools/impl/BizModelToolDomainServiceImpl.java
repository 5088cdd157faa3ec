/*
 * Creates business-model records (hrdt_bizmodel) of the entity model type under a business unit,
 * either in a batch from the rows of a tool form or one at a time, and reads form metadata by
 * entity id. The batch path builds one model per entry row, rejects the whole batch when any of
 * its numbers is already stored, saves, and then logs the run with the new model ids. Both save
 * paths look up the entity model type and fill each model through newEntityBizModel.
 */
package kd.hdtc.hrdt.business.domain.extendplatform.tools.commontools.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.domain.extendplatform.base.IBizModelRecordDomainService;
import kd.hdtc.hrdt.business.domain.extendplatform.base.model.ToolResultBo;
import kd.hdtc.hrdt.business.domain.extendplatform.tools.commontools.IBizModelToolDomainService;

/**
 * 业务模型工具领域服务实现
 */
public class BizModelToolDomainServiceImpl implements IBizModelToolDomainService {

    /**
     * Entity number used to create models, to check for existing numbers and to tag the ids in the
     * run record.
     */
    private static final String BIZ_MODEL = "hrdt_bizmodel";

    /**
     * The only use of this service is logging batch runs.
     */
    private final IBizModelRecordDomainService bizModelRecordDomainService =
        ServiceFactory.getService(IBizModelRecordDomainService.class);

    @Override
    public DynamicObject[] getFormMetaByEntityIdList(List<String> entityIdList) {
        // Returns only id, number, name and dentityid for forms whose dentityid is in the list.
        return BusinessDataServiceHelper.load("bos_formmeta", "id,number,name,dentityid",
            new QFilter[] {new QFilter("dentityid", "in", entityIdList)});
    }

    @Override
    public boolean batchSaveBizModeConfig(DynamicObject dataEntity) {
        DynamicObject unit = dataEntity.getDynamicObject("bizmodel");
        Object entityType = entityModelType();
        // If there is no unit, or no model type numbered "entity", nothing is built and the caller
        // gets false.
        if (unit == null || entityType == null) {
            return false;
        }
        List<DynamicObject> bizModels = new ArrayList<>();
        List<String> numbers = new ArrayList<>();
        for (DynamicObject row : dataEntity.getDynamicObjectCollection("entryentity")) {
            DynamicObject mainEntity = row.getDynamicObject("mainentity");
            // Rows without a main entity are skipped: they neither create a model nor block the
            // others.
            if (mainEntity == null) {
                continue;
            }
            // Row values win over the main entity's values. For example, an enumber of "" with a
            // main entity number of "x" gives "x". The name is chosen the same way.
            String number = StringUtils.isEmpty(row.getString("enumber")) ? mainEntity.getString("number") : row.getString("enumber");
            String name = StringUtils.isEmpty(row.getString("ename")) ? mainEntity.getString("name") : row.getString("ename");
            bizModels.add(newEntityBizModel(unit, entityType, number, name, mainEntity.getPkValue()));
            numbers.add(number);
        }
        // 业务模型编码唯一，已有同编码的模型时不保存
        if (bizModels.isEmpty() || QueryServiceHelper.exists(BIZ_MODEL, new QFilter[] {new QFilter("number", "in", numbers)})) {
            return false;
        }
        SaveServiceHelper.save(bizModels.toArray(new DynamicObject[0]));
        // The keys are read after the save, so the record holds the ids of the saved models.
        List<Object> ids = bizModels.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
        // The unit key fills both leading arguments. The result carries an empty first list
        // (BizModelToolEffectOp passes the tool number there) and the new model ids.
        bizModelRecordDomainService.addRecord(unit.getPkValue(), unit.getPkValue(), "hrdt_batchbizmodeltool",
            ToolResultBo.toJson(new ArrayList<>(), BIZ_MODEL, ids));
        return true;
    }

    /**
     * Builds and saves one model whose main entity is its number, and returns the saved object so
     * callers can read its key.
     */
    @Override
    public DynamicObject saveEntityBizModel(DynamicObject unit, String number, String name, String description) {
        // 实体对象的 id 即其表单编码
        DynamicObject bizModel = newEntityBizModel(unit, entityModelType(), number, name, number);
        bizModel.set("description", description);
        SaveServiceHelper.save(new DynamicObject[] {bizModel});
        return bizModel;
    }

    /**
     * 业务实体类型的 id，无则为 null
     */
    private static Object entityModelType() {
        // Looks up the model type whose number is "entity".
        DynamicObject entityType = QueryServiceHelper.queryOne("hrdt_bizmodeltype", "id",
            new QFilter[] {new QFilter("number", "=", "entity")});
        return entityType == null ? null : entityType.get("id");
    }

    /**
     * 业务单元下的实体业务模型
     */
    private static DynamicObject newEntityBizModel(DynamicObject unit, Object entityType, String number, String name, Object mainEntity) {
        // Returns an unsaved object: the parent is the unit key, bizapp is copied from the unit,
        // and mainentity is whatever value the caller passes.
        DynamicObject bizModel = BusinessDataServiceHelper.newDynamicObject(BIZ_MODEL);
        bizModel.set("number", number);
        bizModel.set("name", name);
        bizModel.set("parent", unit.getPkValue());
        bizModel.set("bizmodeltype", entityType);
        bizModel.set("bizapp", unit.get("bizapp"));
        bizModel.set("mainentity", mainEntity);
        return bizModel;
    }
}
