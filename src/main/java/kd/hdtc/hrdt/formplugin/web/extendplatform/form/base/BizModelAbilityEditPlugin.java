/*
 * Form plugin for editing a business model ability item. Any open other than add-new is forced
 * into view mode, the modify button is hidden for records whose enable value is "0", and
 * system-preset records have their descriptive fields locked. When the bizmodel picker opens, the
 * selected bizmodeltype's level is passed to it as a custom "level" parameter.
 */
package kd.hdtc.hrdt.formplugin.web.extendplatform.form.base;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * <p>
 * 业务模型配置能力项 编辑 插件
 *
 */
public class BizModelAbilityEditPlugin extends HDTCDataBaseEdit implements BeforeF7SelectListener {
    
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        FormShowParameter formShowParameter = args.getFormShowParameter();
        // An edit, copy or any other status becomes VIEW, so only new records open editable.
        if (!OperationStatus.ADDNEW.equals(formShowParameter.getStatus())) {
            formShowParameter.setStatus(OperationStatus.VIEW);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit bizModel = (BasedataEdit) getView().getControl("bizmodel");
        // Without this registration beforeF7Select below never fires for the bizmodel picker.
        bizModel.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        DynamicObject dataEntity = getModel().getDataEntity();
        // Disabled records keep their view mode with no way to switch to modify.
        if ("0".equals(dataEntity.getString("enable"))) {
            getView().setVisible(false, "bar_modify");
        }

        // 如果是系统预设，则部分内容变为不可编辑
        if (dataEntity.getBoolean("issyspreset")) {
            getView().setEnable(false, "number", "name", "bizmodeltype", "type", "tool", "knowledge", "description");
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        IDataEntityProperty property = beforeF7SelectEvent.getProperty();
        if (StringUtils.equals("bizmodel", property.getName())) {
            DynamicObject bizModelType = (DynamicObject) getModel().getValue("bizmodeltype");
            // With no type chosen the picker opens without a level parameter, so nothing narrows
            // it.
            if (HRObjectUtils.isEmpty(bizModelType)) {
                return;
            }
            // 配置模型节点的层次，用于后续过滤
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("level", bizModelType.getString("level"));
        }
    }
}
