/*
 * Edit plugin for a business model config record, where the chosen bizmodeltype decides which
 * fields, panels and entries apply. Visibility is set in beforeBindData and again whenever
 * bizmodeltype changes. In the second case, values and entry rows that no longer fit are cleared
 * first. The bizunitname text field opens a modal function-group selector, and its closed callback
 * writes the group name and id back. afterLoadData rebuilds the displayed name from the stored id.
 * The F7 hooks limit bizmodeltype choices by the parent's level, and for one fixed type id they
 * limit mainentity to a model-type whitelist.
 */
package kd.hdtc.hrdt.formplugin.web.extendplatform.form.base;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.entity.property.BooleanProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.domain.extendplatform.base.entity.IBizModelTypeEntityService;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * <p>
 * 业务模型配置模型 编辑 插件
 *
 */
public class BizModelConfigEditPlugin extends HDTCDataBaseEdit implements BeforeF7SelectListener {

    private static final String BIZ_MODEL_PANEL = "bizmodelpanelap";

    private static final String INHERIT_FLEX = "inheritflex";

    private static final String SUB_ENTITY_FLEX = "subentityflex";

    /**
     * Function-group fields, shown only when the type number is "bizunit" and cleared when it is
     * "entity".
     */
    private static final String [] GROUP_FIELDS = {
        "bizapp", "bizunitname", "bizunit", "isaddmodel"
    };

    /**
     * Entity fields, shown only when the type number is "entity" and cleared when it is "bizunit".
     */
    private static final String [] ENTITY_FIELDS = {
        "mainentity", "ismodmodel", "isaddfield"
    };

    /**
     * Fields whose must-input flag is switched on and off together with their visibility in
     * setVisible.
     */
    private static final String [] MUST_INPUT_FIELDS = {
        "bizapp", "bizunitname", "mainentity"
    };

    /**
     * The union of the group and entity fields, all cleared when no type, "bizarea" or
     * "bizsubarea" is chosen.
     */
    private static final String[] BIZ_MODEL_FIELDS = {
        "bizapp", "bizunitname", "bizunit", "isaddmodel", "mainentity", "ismodmodel", "isaddfield"
    };

    /**
     * Action id that closedCallBack matches, so return data from other child forms is ignored.
     */
    private static final String CHOOSE_UNIT_CALLBACK = "chooseunitcallback";

    /**
     * 基础资料模型名称白名单<br/>
     * 后续基础资料配模对应的模型如果有变更，需同步到这里。
     */
    private static final List<String> BASEDATA_TYPE_LIST = ImmutableList.of("BaseFormModel", "BillFormModel");

    // 配置模型类型核心业务处理类
    private IBizModelTypeEntityService bizModelTypeEntityService =
        ServiceFactory.getService(IBizModelTypeEntityService.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit bizModelType = (BasedataEdit) getView().getControl("bizmodeltype");
        bizModelType.addBeforeF7SelectListener(this);
        BasedataEdit mainEntity = (BasedataEdit) getView().getControl("mainentity");
        mainEntity.addBeforeF7SelectListener(this);
        TextEdit bizUnitName = (TextEdit)getView().getControl("bizunitname");
        // A click listener is used because bizunitname is filled from a selector form rather than
        // typed in.
        bizUnitName.addClickListener(this);
    }



    /**
     * The unit name shown is rebuilt from the stored bizunit id and the bizapp id through the app
     * metadata lookup. If no function packet is found, the field keeps whatever value it had.
     */
    public void afterLoadData(EventObject eventObject) {
        IBillView billView = (IBillView) eventObject.getSource();
        DynamicObject bizApp = (DynamicObject) billView.getModel().getValue("bizapp");
        String bizUnitId = (String) billView.getModel().getValue("bizunit");
        if (bizApp != null && StringUtils.isNotEmpty(bizUnitId)) {
            AppFunctionPacketElement functionPacket = AppMetaServiceHelper.getFunctionPacketById(bizUnitId, bizApp.getString("id"), false);
            if (functionPacket != null) {
                billView.getModel().setValue("bizunitname", functionPacket.getName().getLocaleValue());
            }
        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        initVisible();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        if (StringUtils.equals("bizunitname", control.getKey())) {
            DynamicObject bizApp = (DynamicObject)this.getModel().getValue("bizapp");
            // The selector needs an app id, so it is not opened until a business area is picked.
            if (bizApp == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先选择所属业务领域。",
                        "BizModelConfigEditPlugin_0", "hdtc-hrdt-formplugin", new Object[0]));
                return;
            }
            chooseUnit(bizApp.getString("id"));
        }
    }

    private void chooseUnit(String appId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_devportal_selectunit");
        parameter.setCaption(ResManager.loadKDString("选择功能分组", "BizModelConfigEditPlugin_1",
            "hdtc-hrdt-formplugin", new Object[0]));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        JSONObject map = new JSONObject();
        map.put("appid", appId);
        map.put("runtime", Boolean.FALSE);
        parameter.setCustomParams(map);
        CloseCallBack callBack = new CloseCallBack(this, CHOOSE_UNIT_CALLBACK);
        parameter.setCloseCallBack(callBack);
        this.getView().showForm(parameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        // The selector returns a map with "nodeid" and "nodename". The result is null when the
        // dialog is closed without a selection, and then nothing changes.
        Map<String, String> result = (Map<String, String>)event.getReturnData();
        if (result != null && CHOOSE_UNIT_CALLBACK.equals(event.getActionId())) {
            String bizUnitId = result.get("nodeid");
            String bizUnitName = result.get("nodename");
            this.getModel().setValue("bizunitname", bizUnitName);
            // The name is always overwritten, but the id only when it is non-blank. A selection
            // without an id therefore leaves the previous bizunit in place.
            if (StringUtils.isNotBlank(bizUnitId)) {
                this.getModel().setValue("bizunit", bizUnitId);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        IDataEntityProperty property = propertyChangedArgs.getProperty();
        // Only a bizmodeltype change triggers clearing and re-layout; other field changes are
        // ignored here.
        if ("bizmodeltype".equals(property.getName())) {
            setVisibleByBizModelTypeChange();
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        IDataEntityProperty property = beforeF7SelectEvent.getProperty();
        if ("bizmodeltype".equals(property.getName())) {
            // The filter comes from the parent node's type. A record without a parent gets an
            // unfiltered type list.
            DynamicObject bizModel = (DynamicObject) getModel().getValue("parent");
            if (HRObjectUtils.isEmpty(bizModel)) {
                return;
            }
            DynamicObject bizModelType = bizModelTypeEntityService.queryOne("id, number, name, level", bizModel.getDynamicObject("bizmodeltype").get("id"));
            if (bizModelType != null) {
                // 配置模型节点的层次，用于后续过滤
                beforeF7SelectEvent.getFormShowParameter().setCustomParam("level", bizModelType.getString("level"));
                List<QFilter> filters = beforeF7SelectEvent.getCustomQFilters();
                int level = bizModelType.getInt("level");
                // For example, if the parent's type has level 2, only types with level 2 or higher
                // are offered.
                QFilter qFilter = new QFilter("level", ">=", level);
                filters.add(qFilter);
            }
        } else if (HRStringUtils.equals(property.getName(), "mainentity")) {
            DynamicObject bizModelType = getModel().getDataEntity().getDynamicObject("bizmodeltype");
            // The null-safe checks of the other branch are absent here, so this branch relies on
            // bizmodeltype already being set when mainentity is picked.
            if (bizModelType.getLong("id") == 1686373805922075648L) {// 基础资料配模
                // The show parameter is cast to ListShowParameter, so this hook expects the
                // mainentity F7 to open as a list.
                List<QFilter> qFilters = ((ListShowParameter)beforeF7SelectEvent.getFormShowParameter()).getListFilterParameter().getQFilters();
                qFilters.add(new QFilter("modeltype", "in", BASEDATA_TYPE_LIST));
            }
        }
    }

    private void setVisibleByBizModelTypeChange() {
        // Values are cleared before visibility is recomputed, so hidden fields never keep data
        // from the previous type.
        setPropertyValue((DynamicObject) getModel().getValue("bizmodeltype"));
        initVisible();
    }

    /**
     * 初始化可见性
     */
    private void initVisible() {

        // Type numbers other than the four handled below leave the current visibility unchanged.
        DynamicObject bizModelType = (DynamicObject) getModel().getValue("bizmodeltype");
        // 未选类型、业务领域或业务子领域时都隐藏
        if (HRObjectUtils.isEmpty(bizModelType)
            || "bizarea".equals(bizModelType.getString("number"))
            || "bizsubarea".equals(bizModelType.getString("number"))) {
            getView().setVisible(false, BIZ_MODEL_PANEL);
            getView().setVisible(false, INHERIT_FLEX);
            getView().setVisible(false, SUB_ENTITY_FLEX);
        } else if ("bizunit".equals(bizModelType.getString("number"))) {
            // 业务单位
            getView().setVisible(true, BIZ_MODEL_PANEL);
            setVisible(true, GROUP_FIELDS);
            getView().setVisible(true, INHERIT_FLEX);
            setVisible(false, ENTITY_FIELDS);
            getView().setVisible(false, SUB_ENTITY_FLEX);
        } else if ("entity".equals(bizModelType.getString("number"))) {
            // 实体模型，显示实体相关，隐藏父节点模型相关
            getView().setVisible(true, BIZ_MODEL_PANEL);
            setVisible(false, GROUP_FIELDS);
            getView().setVisible(false, INHERIT_FLEX);
            setVisible(true, ENTITY_FIELDS);
            getView().setVisible(true, SUB_ENTITY_FLEX);
        }
    }

    /**
     * 根据配置模型类型，清空不适用的字段
     *
     * @param bizModelType 配置模型类型
     */
    private void setPropertyValue(DynamicObject bizModelType) {
        // 未选类型、业务领域或业务子领域时，都清空字段和子节点
        if (HRObjectUtils.isEmpty(bizModelType)
            || "bizarea".equals(bizModelType.getString("number"))
            || "bizsubarea".equals(bizModelType.getString("number"))) {
            // With no applicable type, every model field and both entries, inheritance and
            // sub-entity, are emptied.
            clearValue(BIZ_MODEL_FIELDS);
            clearEntryValue("inheritentryentity");
            clearEntryValue("subentryentity");
        } else if ("bizunit".equals(bizModelType.getString("number"))) {
            clearValue(ENTITY_FIELDS);
            clearEntryValue("subentryentity");
        } else if ("entity".equals(bizModelType.getString("number"))) {
            clearValue(GROUP_FIELDS);
            clearEntryValue("inheritentryentity");
        }
    }

    private void setVisible(Boolean isVisible, String[] fields) {
        if (ObjectUtils.isEmpty(fields)) {
            return;
        }
        for (String field : fields) {
            // Hiding a mandatory field also drops its must-input flag, so a hidden field is not
            // left marked required. Showing it restores the flag.
            if (Arrays.asList(MUST_INPUT_FIELDS).contains(field)) {
                Control control = getView().getControl(field);
                if (control instanceof BasedataEdit) {
                    BasedataEdit basedataEdit = (BasedataEdit) control;
                    basedataEdit.setMustInput(isVisible);
                } else if (control instanceof TextEdit) {
                    TextEdit textEdit = (TextEdit) control;
                    textEdit.setMustInput(isVisible);
                }
            }
        }
        getView().setVisible(isVisible, fields);
    }

    private void clearEntryValue(String entryEntity) {
        IEntryOperate entryOperate = (IEntryOperate)getModel();
        // All rows of the named entry are removed, not just the selected ones.
        entryOperate.deleteEntryData(entryEntity);
    }

    private void clearValue(String[] fields) {
        if (ObjectUtils.isEmpty(fields)) {
            return;
        }
        for (String field : fields) {
            IDataEntityProperty property = getModel().getProperty(field);
            // Boolean fields return to their declared default instead of null.
            if (property instanceof BooleanProp) {
                BooleanProp booleanProp = (BooleanProp)property;
                getModel().setValue(field, booleanProp.getDefaultValue());
            } else {
                getModel().setValue(field, null);
            }
        }
    }
}
