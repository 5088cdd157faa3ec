/*
 * Fills the read-only entry subentryentity_show with the main-entity fields of the business model
 * being displayed. After data binding, the application service is asked for the main entity info
 * by the record's id. Each field becomes a row holding its type, code, name, a parser-derived
 * config description and the inherit and ext flags. The rows replace the entry's contents in one
 * batch while the model is in init mode, and then the control is refreshed.
 */
package kd.hdtc.hrdt.formplugin.web.extendplatform.form.base;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hdtc.hrdt.business.application.service.extendplatform.base.IBizModelApplicationService;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.common.metadatafield.parse.IMetaDataFieldParser;
import kd.hdtc.hrdt.business.common.metadatafield.parse.MetaDataFieldParserFactory;
import kd.hdtc.hrdt.business.domain.extendplatform.base.model.BizModelConfigFieldBo;
import kd.hdtc.hrdt.business.domain.extendplatform.base.model.BizModelMainEntityBo;

/**
 * 业务模型配置模型实体明细基础表单编辑插件
 */
public class BizModelEntityDetailEditPlugin extends HDTCDataBaseEdit {

    private IBizModelApplicationService bizModelApplicationService =
        ServiceFactory.getService(IBizModelApplicationService.class);

    @Override
    public void afterBindData(final EventObject e) {
        Long bizModelId = getModel().getDataEntity().getLong("id");
        BizModelMainEntityBo mainEntityInfo = bizModelApplicationService.getMainEntityInfoByBizModelId(bizModelId, true);
        showBizModelDetail(mainEntityInfo);
        // The parent hook runs only after the detail rows have been rebuilt.
        super.afterBindData(e);
    }

    /**
     * 显示配置模型明细
     *
     * @param mainEntityInfo 实体模型主实体信息
     */
    private void showBizModelDetail(BizModelMainEntityBo mainEntityInfo) {

        // When there is no main entity info, the entry keeps its existing rows.
        if (mainEntityInfo == null) {
            return;
        }

        AbstractFormDataModel model = (AbstractFormDataModel) getModel();

        List<BizModelConfigFieldBo> mainEntityFields = mainEntityInfo.getMainEntityFields();
        TableValueSetter tableValueSetter = new TableValueSetter();
        // The column order set here must match the order of values in each addRow array below.
        tableValueSetter.addField("fieldtype");
        tableValueSetter.addField("fieldcode");
        tableValueSetter.addField("fieldname");
        tableValueSetter.addField("fieldconfig");
        tableValueSetter.addField("isinherit");
        tableValueSetter.addField("isext");
        if (CollectionUtils.isNotEmpty(mainEntityFields)) {
            // 根据实体缓存中的字段顺序，数据拼接时，以倒序【最新的配置在前面】
            for (int index = mainEntityFields.size() - 1; index >= 0; index--) {
                BizModelConfigFieldBo mainEntityField = mainEntityFields.get(index);
                // Field types without a registered parser keep an empty config description.
                String config = "";
                // 通过元数据解析器获取更具体的配置说明
                IMetaDataFieldParser metaDataFieldParser = MetaDataFieldParserFactory.getMetaDataFieldParser(mainEntityField.getFieldType());
                if (metaDataFieldParser != null) {
                    config = metaDataFieldParser.parseAlias(mainEntityField.getFieldRuleContent());
                }
                tableValueSetter.addRow(new Object[] {
                    mainEntityField.getFieldType(),
                    mainEntityField.getNumber(),
                    mainEntityField.getName(),
                    config,
                    mainEntityField.isInherit(),
                    mainEntityField.isExt()
                });
            }
        }
        model.beginInit();
        // Old rows are deleted first so that rebinding does not append a second copy of the
        // fields.
        model.deleteEntryData("subentryentity_show");
        model.batchCreateNewEntryRow("subentryentity_show", tableValueSetter);
        model.endInit();
        // The rows were written in init mode, so the entry control is refreshed explicitly to show
        // them.
        getView().updateView("subentryentity_show");
    }

}
