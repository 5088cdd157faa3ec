/*
 * Drives the editor for the person-information mass-maintenance tool, and is a narrower variant of
 * the attachment-table plugin. A new record takes its bizmodel from the "bizmodel.id" show
 * parameter. The bizmodel lookup is restricted by a filter from the tools service. When a business
 * model is chosen whose main entity number fails the metadata check, the field is cleared and an
 * error notification names that model.
 */
package kd.hdtc.hrdt.formplugin.web.extendplatform.form.tools.biztools;

import java.util.EventObject;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hdtc.hrdt.business.application.service.extendplatform.tools.common.IToolsApplicationService;
import kd.hdtc.hrdt.business.common.ServiceFactory;

/**
 * 人员信息批量维护编辑插件
 */
public class PersonMassMaintenanceEditPlugin extends HDTCDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Obtained once per plugin instance and used only to build the bizmodel lookup filter.
     */
    private IToolsApplicationService toolsApplicationService = ServiceFactory.getService(IToolsApplicationService.class);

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
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldName = beforeF7SelectEvent.getProperty().getName();
         // Only the bizmodel lookup is filtered, by the service filter for this fixed id; other
         // lookups are left as they are.
         if("bizmodel".equals(fieldName)) {
            // 业务模型
             beforeF7SelectEvent.addCustomQFilter(toolsApplicationService.buildBizModelQFilter(1692184033712205824L));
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

    /**
     * 业务模型
     * @param propertyChangedArgs 属性改变参数
     */
    private void onBizModelChange(PropertyChangedArgs propertyChangedArgs) {
        // Reads the first change-set entry; a cleared field (null) does nothing.
        DynamicObject bizModel =(DynamicObject) propertyChangedArgs.getChangeSet()[0].getNewValue();
        if (bizModel != null) {
            String entityNumber = bizModel.getString("mainentity.number");
            // 依赖业务模型mdl实体
            if (!MetadataUtils.checkNumber(entityNumber)) {
                // The model is cleared before the notification is shown; nothing else about the
                // model is derived here.
                String info = String.format(Locale.ROOT, ResManager.loadKDString("业务模型:%s关联的主实体不存在，请确认", "PersonFileToolEditPlugin_5", "hdtc-hrdbs-formplugin", new Object[0]),bizModel.getString("name") );
                this.getModel().setValue("bizmodel", null);
                this.getView().showErrorNotification(info);
            }
        }

    }

}
