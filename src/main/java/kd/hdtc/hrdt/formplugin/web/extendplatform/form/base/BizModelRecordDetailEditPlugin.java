/*
 * Fills a read-only detail form for one business modeling record. After a new data model is
 * created, the record named by the "id" show parameter is loaded through the domain service, and
 * its header values and entry rows are copied into the form. Each entry row's "result" big text is
 * parsed into metadata results and data results. These are grouped by ability name and written
 * into the "metaentity" and "dataentity" grids. The "viewdetail" parameter decides whether every
 * entry row is shown or only the one named by the "entryentity" parameter, and a "rollbackdata"
 * operation downloads the rollback text for the shown record.
 */
package kd.hdtc.hrdt.formplugin.web.extendplatform.form.base;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hdtc.hrdt.business.application.service.extendplatform.base.IBizModelRecordApplicationService;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.domain.extendplatform.base.IBizModelRecordDomainService;
import kd.hdtc.hrdt.business.domain.extendplatform.base.model.ToolResultBo;
import kd.hdtc.hrdt.business.domain.extendplatform.base.model.ToolResultDataBo;
import kd.hdtc.hrdt.business.domain.extendplatform.base.model.ToolResultDynBo;
import kd.hdtc.hrdt.common.util.HRDyObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description 业务建模记录详情页面
 **/
public class BizModelRecordDetailEditPlugin extends HDTCDataBaseEdit {

    /**
     * Application service used in this class only for the rollback download, obtained through the
     * service factory for each plugin instance.
     */
    IBizModelRecordApplicationService bizModelRecordApplicationService =
        ServiceFactory.createInstance(IBizModelRecordApplicationService.class);
    /**
     * Domain service that loads the record by id when the form's data is created.
     */
    IBizModelRecordDomainService bizModelRecordDomainService =
        ServiceFactory.getService(IBizModelRecordDomainService.class);
    /**
     * Form metadata keyed by form number; getFormDataByNumber reads this map before it queries the
     * platform.
     */
    private Map<String, FormMetadata> formData = new HashMap<>(4);

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The operation panel is hidden whenever the page is opened with a "menulist" parameter,
        // whatever that parameter's value is.
        if (getView().getFormShowParameter().getCustomParams().containsKey("menulist")) {
            this.getView().setVisible(Boolean.FALSE, new String[] {"operatepanel"});
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs arg) {
        super.afterDoOperation(arg);
        if (HRStringUtils.equals(arg.getOperateKey(), "rollbackdata")) {
            // setValue copied this id into the model, so the download acts on the record this form
            // shows.
            Long id = getModel().getDataEntity().getLong("id");
            // The service gets a one-element id list together with the view, and its boolean
            // result alone decides which notification is shown.
            if (bizModelRecordApplicationService.downloadRollbackStrByIds(Lists.newArrayList(id), getView())) {
                getView().showSuccessNotification(ResManager.loadKDString("下载成功", "BizModelRecordListPlugin_0",
                    "hdtc-hrdbs-formplugin", new Object[0]));
            } else {
                getView().showErrorNotification(ResManager.loadKDString("下载失败", "BizModelRecordListPlugin_1",
                    "hdtc-hrdbs-formplugin", new Object[0]));
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The id must arrive as a Long custom parameter; if no record is found, setValue returns
        // without filling anything.
        Long id = (Long)this.getView().getFormShowParameter().getCustomParam("id");
        setValue(bizModelRecordDomainService.getBizModelRecordById(id));
    }

    private void setValue(DynamicObject bizModelRecord) {
        if (bizModelRecord == null) {
            return;
        }
        this.getModel().setValue("id", bizModelRecord.getLong("id"));
        this.getModel().setValue("bizmodelnumber", bizModelRecord.getDynamicObject("bizmodel").get("number"));
        this.getModel().setValue("bizmodelname", bizModelRecord.getDynamicObject("bizmodel").get("name"));
        // Any non-empty "viewdetail" value shows every entry row of the record. Otherwise only the
        // row whose id equals the "entryentity" parameter is kept; for example, entry ids 11, 12
        // and 13 with entryentity 12 leave one row.
        if (HRStringUtils.isNotEmpty((String)this.getView().getFormShowParameter().getCustomParam("viewdetail"))) {
            setEntry(bizModelRecord.getDynamicObjectCollection("entryentity"));
        } else {
            Long entryId = (Long)this.getView().getFormShowParameter().getCustomParam("entryentity");
            // entryId is unboxed in this comparison, so rows are matched by value, not by object
            // identity.
            DynamicObjectCollection entryCollect =
                bizModelRecord.getDynamicObjectCollection("entryentity").stream().filter(it -> it.getLong("id") == entryId)
                    .collect(Collectors.toCollection(DynamicObjectCollection::new));
            setEntry(entryCollect);
        }
    }

    private void setEntry(DynamicObjectCollection entry) {
        if (CollectionUtils.isEmpty(entry)) {
            return;
        }
        // Rows with the same ability name form one group, and that name goes into the ability
        // column of every grid row built from the group.
        Map<String, List<DynamicObject>> entryMap =
            entry.stream().collect(Collectors.groupingBy(it -> it.getDynamicObject("ability").getString("name")));
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        // Both grids are cleared first so that rows from an earlier fill do not stay beside the
        // new ones.
        model.deleteEntryData("metaentity");
        model.deleteEntryData("dataentity");
        // All rows are created between beginInit and endInit, so endInit must stay after the two
        // batch creations.
        model.beginInit();
        // The order in which fields are added here fixes the order of the values in every addRow
        // array below.
        TableValueSetter vs = new TableValueSetter(new String[0]);
        vs.addField("metanumber", new Object[0]);
        vs.addField("metaname", new Object[0]);
        vs.addField("metabizappid", new Object[0]);
        vs.addField("metaability", new Object[0]);

        TableValueSetter dataVs = new TableValueSetter(new String[0]);
        dataVs.addField("datanumber", new Object[0]);
        dataVs.addField("datatable", new Object[0]);
        dataVs.addField("dataid", new Object[0]);
        dataVs.addField("dataid_tag", new Object[0]);
        dataVs.addField("dataabilety", new Object[0]);
        for (Map.Entry<String, List<DynamicObject>> abilityEntry : entryMap.entrySet()) {
            List<DynamicObject> value = abilityEntry.getValue();
            List<ToolResultDynBo> metaList = new ArrayList<>(value.size());
            List<ToolResultDataBo> dataList = new ArrayList<>(value.size());
            // The same "result" text of each row is parsed twice, once into data results and once
            // into metadata results, and every row of the group adds to the same two lists.
            value.forEach(it -> dataList.addAll(ToolResultBo.analysisJsonToData(HRDyObjectUtils.getBigText(it, "result"))));
            value.forEach(it -> metaList.addAll(ToolResultBo.analysisJsonToMeta(HRDyObjectUtils.getBigText(it, "result"))));

            metaList.forEach(it -> {
                // A form number whose metadata cannot be read gives null and produces no metadata
                // row.
                FormMetadata formMetadata = this.getFormDataByNumber(it.getNumber());
                if (formMetadata != null) {
                    vs.addRow(new Object[] {it.getNumber(), formMetadata.getName().getLocaleValue(),
                        formMetadata.getBizappNumber(), abilityEntry.getKey()});
                }
            });
            dataList.forEach(it -> {
                // Data results whose entity has an empty alias are skipped. Otherwise the ids are
                // joined with commas, so ids 5 and 7 become "5,7", and that text is stored in both
                // the id field and its tag field.
                MainEntityType entityType = MetadataServiceHelper.getDataEntityType(it.getNumber());
                if (HRStringUtils.isNotEmpty(entityType.getAlias())) {
                    dataVs.addRow(new Object[] {it.getNumber(), entityType.getAlias(),
                        StringUtils.join(it.getIds().toArray(), ","), StringUtils.join(it.getIds().toArray(), ","),
                        abilityEntry.getKey()});
                }
            });
        }
        // The grids receive their rows only after every ability group has been processed.
        model.batchCreateNewEntryRow("metaentity", vs);
        model.batchCreateNewEntryRow("dataentity", dataVs);

        model.endInit();
    }

    private FormMetadata getFormDataByNumber(String number) {
        // A map hit avoids the platform call. On a miss, any exception from the metadata lookup is
        // caught and null is returned, which the caller treats as a row to skip.
        FormMetadata formMetadata = this.formData.get(number);
        if (formMetadata == null) {
            try {
                formMetadata = MetadataUtils.getFormMetadataByNumber(number);
            } catch (Exception e) {
                return null;
            }
        }
        return formMetadata;
    }
}
