/*
 * Backs a form that batch-creates business-model configuration. A new form takes its bizmodel from
 * the "bizmodel.id" show parameter. The mainentity picker is then limited to entities tied to that
 * model's inherit entries, and each pick fills enumber and ename on the same row. The picker
 * filter depends on bizmodel being set first. After the platform's cus_save succeeds, the domain
 * service saves the whole data entity. On success the parent view is notified, gets the model
 * number and the form closes.
 */
package kd.hdtc.hrdt.formplugin.web.extendplatform.form.tools.commontools;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.domain.extendplatform.base.IBizModelDomainService;
import kd.hdtc.hrdt.business.domain.extendplatform.tools.commontools.IBizModelToolDomainService;
import kd.hdtc.hrdt.common.msgenum.BizModeMsgEnum;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * <p>Title: hdtc-hrdt</p>
 * <p>Description: 批量创建业务模型运维插件</p>
 */
public class BatchBizModeToolEditPlugin extends HDTCDataBaseEdit implements BeforeF7SelectListener {

    private final static String MAIN_ENTITY_OBJ_ID = "dentityid";
    /**
     * Operation key that afterDoOperation waits for before running the batch save.
     */
    private final static String CUS_SAVE = "cus_save";

    private IBizModelDomainService bizModelDomainService;

    private IBizModelToolDomainService bizModelToolDomainService;

    public BatchBizModeToolEditPlugin() {
        // Both services are looked up once per plugin instance: one feeds the mainentity picker
        // filter, the other also does the batch save.
        bizModelDomainService = ServiceFactory.getService(IBizModelDomainService.class);
        bizModelToolDomainService = ServiceFactory.getService(IBizModelToolDomainService.class);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The picker filter is only hooked up when the form actually has a mainentity control.
        BasedataEdit fieldEdit = this.getView().getControl("mainentity");
        if (fieldEdit != null) {
            fieldEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The parameter arrives as a String and is parsed to a long, so it must be numeric when it
        // is not empty.
        String bizModelId = (String) formShowParameter.getCustomParam("bizmodel.id");
        if (StringUtils.isNotEmpty(bizModelId)) {
            this.getModel().setValue("bizmodel", Long.parseLong(bizModelId));
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String propertyName = evt.getProperty().getName();
        if (HRStringUtils.equals(propertyName, "mainentity")) {
            DynamicObject bizmodel = (DynamicObject) this.getModel().getValue("bizmodel");
            // Reloads the full business model record by id, because its inherit entry rows are
            // what decide which entities may be picked.
            DynamicObject bizModelDyn = bizModelDomainService.queryById(bizmodel.getLong("id"));
            DynamicObjectCollection inheritEntryEntity = bizModelDyn.getDynamicObjectCollection("inheritentryentity");
            // Each inherit row's value at column index 1 is cast to a DynamicObject and its
            // dentityid is read, so this relies on column position rather than a property name.
            List<String> dEntityIdList = inheritEntryEntity.stream().map(entry -> ((DynamicObject) entry.get(1)).getString("dentityid")).collect(Collectors.toList());
            DynamicObject[] formMetaDys = bizModelToolDomainService.getFormMetaByEntityIdList(dEntityIdList);
            // Picker ids are matched against metadata numbers: if the metadata numbers are {a, b},
            // only rows with id a or b are listed, and the Set drops duplicates.
            Set<String> entityNumberSet = Arrays.stream(formMetaDys).map(dyc -> dyc.getString("number")).collect(Collectors.toSet());
            ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
            // The filter is appended to the list's existing filters, so those still apply too.
            listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", entityNumberSet));
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        if (HRStringUtils.equals(propertyName, "mainentity")) {
            // Only the first change is handled, and its row index points the copies at the row
            // where mainentity changed.
            ChangeData changeData = e.getChangeSet()[0];
            int rowIndex = changeData.getRowIndex();
            Object newValue = changeData.getNewValue();
            // Clearing mainentity also blanks both copied values, so they never describe an entity
            // that is no longer selected.
            if (ObjectUtils.isEmpty(newValue)) {
                this.getModel().setValue("enumber", null, rowIndex);
                this.getModel().setValue("ename", null, rowIndex);
            } else {
                this.getModel().setValue("enumber", ((DynamicObject) newValue).getString("number"), rowIndex);
                this.getModel().setValue("ename", ((DynamicObject) newValue).getString("name"), rowIndex);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // The batch save is a second step that runs only after the platform reports cus_save as
        // successful.
        if (HRStringUtils.equals(formOperate.getOperateKey(), CUS_SAVE) && args.getOperationResult().isSuccess()) {
            if (bizModelToolDomainService.batchSaveBizModeConfig(this.getModel().getDataEntity())) {
                if (this.getView().getParentView() != null) {
                    this.getView().getParentView().showSuccessNotification(BizModeMsgEnum.SAVE_SUCCESS_MSG.get());
                }
                // The model is marked unchanged before closing, so the close does not treat the
                // form as modified.
                this.getModel().setDataChanged(false);
                String number = this.getModel().getDataEntity().getString("bizmodel.number");
                // The parent receives the business model number under selectedNodeId.
                Map<String, Object> map = ImmutableMap.of("selectedNodeId", number);
                this.getView().returnDataToParent(map);
                this.getView().close();
            } else {
                // When the batch save fails, the form stays open with its data.
                this.getView().showErrorNotification(BizModeMsgEnum.SAVE_FAIL_MSG.get());
            }
        }
    }

}
