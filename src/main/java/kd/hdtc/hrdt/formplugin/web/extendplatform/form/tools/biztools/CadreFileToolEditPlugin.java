/*
 * Drives the edit form for adding a cadre file sub-table. It pre-fills the business model from the
 * show parameter and titles the form after the record name. It also narrows the F7 pickers for
 * views and business models. Whenever a business model is loaded or picked, setShowView checks its
 * main entity and chooses pcview from the entity's template type. Changing filetype clears the
 * chosen views, so they always match the file-type filter that beforeF7Select applies.
 */
package kd.hdtc.hrdt.formplugin.web.extendplatform.form.tools.biztools;

import java.util.EventObject;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hdtc.hrdt.business.application.service.extendplatform.tools.common.IToolsApplicationService;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.common.utils.EntityInfoUtils;
import kd.hdtc.hrdt.common.enums.HRPITplEnum;

/* 添加干部档案附表 */
public class CadreFileToolEditPlugin extends HDTCDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Service used only to build the filter for the business model picker.
     */
    private IToolsApplicationService toolsApplicationService = ServiceFactory.getService(IToolsApplicationService.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both pickers call back into this plugin's beforeF7Select; the null checks let the layout
        // leave out either control.
        BasedataEdit fieldEdit = this.getView().getControl("cadrefileviews");
        if (fieldEdit != null) {
            fieldEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit bizModelEdit = this.getView().getControl("bizmodel");
        if (bizModelEdit != null) {
            bizModelEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The id arrives as text, e.g. "123" becomes 123L; a non-numeric value makes
        // Long.parseLong throw.
        String bizModelId = (String) formShowParameter.getCustomParam("bizmodel.id");
        if (StringUtils.isNotEmpty(bizModelId)) {
            this.getModel().setValue("bizmodel", Long.parseLong(bizModelId));
        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // The event source is cast to BillView. A copied record, marked by iscopy true, has its
        // effectivestatus reset to "1".
        Boolean isCopy = (Boolean) ((BillView) eventObject.getSource()).getFormShowParameter().getCustomParam("iscopy");
        if (isCopy != null && isCopy) {
            // 设置单据状态
            this.getModel().setValue("effectivestatus", "1");
        }
        String name = this.getView().getModel().getDataEntity().getString("name");
        if (StringUtils.isNotEmpty(name)) {
            // With name "A" the caption becomes "添加干部附表-A"; an empty name leaves the caption
            // unchanged.
            String title = String.format(Locale.ROOT, ResManager.loadKDString("添加干部附表-%s", "CadreFileToolEditPlugin_2", "hdtc-hrdt-formplugin", new Object[0]), name);
            this.getView().getFormShowParameter().setCaption(title);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 设置标题栏值
        LocaleString caption = this.getView().getFormShowParameter().getFormConfig().getCaption();
        this.getView().setFormTitle(caption);
        // Applies the view rule to data loaded for an existing record, not only when the user
        // changes the field.
        DynamicObject bizModel = this.getModel().getDataEntity().getDynamicObject("bizmodel");
        if (bizModel != null) {
            this.setShowView(bizModel);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String propertyName = propertyChangedArgs.getProperty().getName();
        switch (propertyName) {
            case "bizmodel":
                onBizModelChange(propertyChangedArgs);
                break;
            case "filetype":
                onFileTypeChange();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        DynamicObject fileType = this.getModel().getDataEntity().getDynamicObject("filetype");
        String fieldName = beforeF7SelectEvent.getProperty().getName();
        // View candidates are limited to the selected file type, if one is set, and to views whose
        // employee flag matches biztype; the flag is true only for biztype "1".
        if (fieldName.equals("cadrefileviews")) {
            if (fileType != null) {
                QFilter erFileTypeIdFilter = new QFilter("erfiletype.id", "=", fileType.getLong("id"));
                beforeF7SelectEvent.addCustomQFilter(erFileTypeIdFilter);
            }
            boolean employee = "1".equals(this.getModel().getDataEntity().getString("biztype"));
            QFilter employeeFilter = new QFilter("employee", "=", employee);
            beforeF7SelectEvent.addCustomQFilter(employeeFilter);
        } else if ("bizmodel".equals(fieldName)) { // 点开业务模型基础资料
            // The fixed id is handed unchanged to the service, which builds the business model
            // filter.
            beforeF7SelectEvent.addCustomQFilter(toolsApplicationService.buildBizModelQFilter(1813974162247768064L));
        }
    }

    /*
     * 附表类型改变事件
     */
    private void onFileTypeChange() {
        // Drops any view chosen under the previous file type, because it may fall outside the new
        // erfiletype filter.
        this.getModel().setValue("cadrefileviews", null);
    }

    /*
     * 选择业务模型值改变触发事件
     */
    private void onBizModelChange(PropertyChangedArgs propertyChangedArgs) {
        // Only the first change-set entry is read; a null new value makes setShowView do nothing.
        DynamicObject bizModel = (DynamicObject) propertyChangedArgs.getChangeSet()[0].getNewValue();
        this.setShowView(bizModel);
    }

    /*
     * 根据业务模型主实体的模板类型判断视图展示类型
     */
    private void setShowView(final DynamicObject bizModel) {
        if (bizModel != null) {
            String entityNumber = bizModel.getString("mainentity.number");
            // When the main entity number fails the metadata check, the user is told and bizmodel
            // is cleared, and the method returns before pcview is touched.
            if (!MetadataUtils.checkNumber(entityNumber)) {
                String info = String.format(Locale.ROOT, ResManager.loadKDString("业务模型:%s关联的主实体不存在，请确认", "CadreFileToolEditPlugin_1", "hdtc-hrdt-formplugin", new Object[0]), bizModel.getString("name"));
                this.getView().showErrorNotification(info);
                this.getModel().setValue("bizmodel", null);
                return;
            }
            // 根据hrpi实体父模板 类型更改表单展示类型
            String tplType = EntityInfoUtils.getHrpiEntityInhRelationType(entityNumber);
            // 主实体为时序多行模板时展示卡片，否则展示全页面
            String bizType = this.getModel().getDataEntity().getString("biztype");
            // Only biztype "0" sets pcview: "2" when the template type matches either
            // time-sequence multi-row template, otherwise "1". Other biztypes leave pcview as it
            // is.
            if (bizType.equals("0")) {
                if (tplType.equals(HRPITplEnum.NONLINETIMESEQ_MULTPL.getNumber()) || tplType.equals(HRPITplEnum.LINETIMESEQ_MULTPL.getNumber())) {
                    this.getModel().setValue("pcview", "2");
                } else {
                    this.getModel().setValue("pcview", "1");// 默认显示全页面
                }
            }
        }
    }

}
