/*
 * Drives the sync-search tool editor. The bizmodel comes from a show parameter or a user pick, and
 * the main entity's fields are loaded through IBizModelApplicationService. They are listed in
 * entryentity, both after data binding and whenever bizmodel changes to a valid model. When an
 * operation succeeds, a modal result form opens with the record's basedatafield id passed as
 * "scence"; SyncSearchResultEditPlugin reads that id back.
 */
package kd.hdtc.hrdt.formplugin.web.extendplatform.form.tools.biztools;

import java.util.EventObject;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hdtc.hrdt.business.application.service.extendplatform.base.IBizModelApplicationService;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.common.metadatafield.parse.IMetaDataFieldParser;
import kd.hdtc.hrdt.business.common.metadatafield.parse.MetaDataFieldParserFactory;
import kd.hdtc.hrdt.business.domain.extendplatform.base.model.BizModelConfigFieldBo;
import kd.hdtc.hrdt.business.domain.extendplatform.base.model.BizModelMainEntityBo;

public class SyncSearchEditPlugin extends HDTCDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Supplies main-entity information both in afterBindData and on bizmodel change.
     */
    private IBizModelApplicationService bizModelApplicationService = ServiceFactory.getService(
            IBizModelApplicationService.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // 业务模型
        BasedataEdit fieldEdit = (BasedataEdit)this.getView().getControl("bizmodel");
        if (fieldEdit != null) {
            fieldEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The id arrives as a String; a non-numeric value makes Long.parseLong throw.
        String bizModelId = (String) formShowParameter.getCustomParam("bizmodel.id");
        if (StringUtils.isNotEmpty(bizModelId)) {
            this.getModel().setValue("bizmodel", Long.parseLong(bizModelId));
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        Long bizModelId = getModel().getDataEntity().getLong("bizmodel.id");
        // The entry grid is rebuilt from the business model's main entity on every bind, replacing
        // whatever rows were bound.
        BizModelMainEntityBo mainEntityInfo = bizModelApplicationService.getMainEntityInfoByBizModelId(bizModelId, true);

        showBizModelDetail(mainEntityInfo);
        super.afterBindData(e);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldName = beforeF7SelectEvent.getProperty().getName();
         if ("bizmodel".equals(fieldName)) {
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String propertyName = propertyChangedArgs.getProperty().getName();
        switch (propertyName) {
            case "bizmodel":
                this.onBizModelChange(propertyChangedArgs);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult result = afterDoOperationEventArgs.getOperationResult();
        // Only a successful operation opens the result form; on failure nothing more happens here.
        if (result.isSuccess()) {
            FormShowParameter show = new FormShowParameter();
            show.getOpenStyle().setShowType(ShowType.Modal);
            show.setFormId("hrdt_sysresult");
            // The custom parameter key "scence" must match the key read by
            // SyncSearchResultEditPlugin, which uses it as the primary key of the scene bill it
            // opens.
            show.setCustomParam("scence", getModel().getDataEntity().get("basedatafield.id"));
            getView().showForm(show);
        }
    }

    /**
     * 业务模型
     * @param propertyChangedArgs 属性改变参数
     */
    private void onBizModelChange(PropertyChangedArgs propertyChangedArgs) {
        DynamicObject bizModel =(DynamicObject) propertyChangedArgs.getChangeSet()[0].getNewValue();
        if (bizModel != null) {
            String entityNumber = bizModel.getString("mainentity.number");
            // 依赖业务模型mdl实体
            if (!MetadataUtils.checkNumber(entityNumber)) {
                // On an invalid main entity, the bizmodel is cleared and the early return skips
                // the detail load, so this method does not rebuild the entry rows.
                String info = String.format(Locale.ROOT, ResManager.loadKDString("业务模型:%s关联的主实体不存在，请确认", "PersonFileToolEditPlugin_5", "hdtc-hrdbs-formplugin", new Object[0]),bizModel.getString("name") );
                this.getModel().setValue("bizmodel", null);
                this.getView().showErrorNotification(info);
                return;
            }
            BizModelMainEntityBo mainEntityInfo = bizModelApplicationService.getMainEntityInfoByBizModelId(bizModel.getLong("id"), true);
            showBizModelDetail(mainEntityInfo);
        }
    }

    private void showBizModelDetail(BizModelMainEntityBo mainEntityInfo) {
        // A null result leaves the entry grid untouched; nothing is deleted.
        if (mainEntityInfo == null) {
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        List<BizModelConfigFieldBo> mainEntityFields = mainEntityInfo.getMainEntityFields();
        // The four fields are added in the same order as each addRow array below, so column order
        // and array order must stay aligned.
        TableValueSetter tableValueSetter = new TableValueSetter();
        tableValueSetter.addField("fieldtype");
        tableValueSetter.addField("fieldcode");
        tableValueSetter.addField("fieldname");
        tableValueSetter.addField("fieldconfig");
        if (CollectionUtils.isNotEmpty(mainEntityFields)) {
            // Walks the list from the end, so rows appear in reverse list order: fields [a, b, c]
            // become rows c, b, a. Inherited fields are skipped.
            for (int index = mainEntityFields.size() - 1; index >= 0; index--) {
                BizModelConfigFieldBo mainEntityField = mainEntityFields.get(index);
                if (mainEntityField.isInherit()) {
                    continue;
                }

                // When the factory has no parser for the field type, the config column stays an
                // empty string.
                String config = "";
                IMetaDataFieldParser metaDataFieldParser = MetaDataFieldParserFactory.getMetaDataFieldParser(
                        mainEntityField.getFieldType());
                if (metaDataFieldParser != null) {
                    config = metaDataFieldParser.parseAlias(mainEntityField.getFieldRuleContent());
                }
                tableValueSetter.addRow(new Object[]{
                        mainEntityField.getFieldType(),
                        mainEntityField.getNumber(),
                        mainEntityField.getName(),
                        config
                });
            }
        }

        // Deleting and batch creating rows between beginInit and endInit replaces the whole entry
        // in one step. An empty field list still clears it, and updateView then refreshes the grid
        // on screen.
        model.beginInit();
        model.deleteEntryData("entryentity");
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        model.endInit();
        getView().updateView("entryentity");
    }
}
