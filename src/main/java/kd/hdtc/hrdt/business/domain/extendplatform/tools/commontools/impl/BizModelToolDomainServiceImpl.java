package kd.hdtc.hrdt.business.domain.extendplatform.tools.commontools.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdt.business.domain.extendplatform.tools.commontools.IBizModelToolDomainService;

public class BizModelToolDomainServiceImpl implements IBizModelToolDomainService {

    private static final String BIZ_MODEL = "hrdt_bizmodel";

    @Override
    public DynamicObject[] getFormMetaByEntityIdList(List<String> entityIdList) {
        return BusinessDataServiceHelper.load("bos_formmeta", "id,number,name,dentityid",
            new QFilter[] {new QFilter("dentityid", "in", entityIdList)});
    }

    @Override
    public boolean batchSaveBizModeConfig(DynamicObject dataEntity) {
        DynamicObject unit = dataEntity.getDynamicObject("bizmodel");
        DynamicObject entityType = QueryServiceHelper.queryOne("hrdt_bizmodeltype", "id",
            new QFilter[] {new QFilter("number", "=", "entity")});
        if (unit == null || entityType == null) {
            return false;
        }
        List<DynamicObject> bizModels = new ArrayList<>();
        List<String> numbers = new ArrayList<>();
        for (DynamicObject row : dataEntity.getDynamicObjectCollection("entryentity")) {
            DynamicObject mainEntity = row.getDynamicObject("mainentity");
            if (mainEntity == null) {
                continue;
            }
            String number = StringUtils.isEmpty(row.getString("enumber")) ? mainEntity.getString("number") : row.getString("enumber");
            String name = StringUtils.isEmpty(row.getString("ename")) ? mainEntity.getString("name") : row.getString("ename");
            DynamicObject bizModel = BusinessDataServiceHelper.newDynamicObject(BIZ_MODEL);
            bizModel.set("number", number);
            bizModel.set("name", name);
            bizModel.set("parent", unit.getPkValue());
            bizModel.set("bizmodeltype", entityType.get("id"));
            bizModel.set("bizapp", unit.get("bizapp"));
            bizModel.set("mainentity", mainEntity.getPkValue());
            bizModels.add(bizModel);
            numbers.add(number);
        }
        // 业务模型编码唯一，已有同编码的模型时不保存
        if (bizModels.isEmpty() || QueryServiceHelper.exists(BIZ_MODEL, new QFilter[] {new QFilter("number", "in", numbers)})) {
            return false;
        }
        SaveServiceHelper.save(bizModels.toArray(new DynamicObject[0]));
        return true;
    }
}
