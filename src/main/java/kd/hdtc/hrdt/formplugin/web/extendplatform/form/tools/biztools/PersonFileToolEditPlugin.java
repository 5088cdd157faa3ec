/*
 * Drives the editor for the employee attachment-table tool, with most logic keyed on the values of
 * bizmodel and biztype. A new record takes its bizmodel from the "bizmodel.id" show parameter.
 * Changes to bizmodel, biztype or filetype go through propertyChanged. setShowView reads the main
 * entity's inheritance relation type: multi-row templates map to "2" (card) and all others to "1"
 * (full page). It writes pcview when biztype is "0", and otherwise narrows the employee PC and
 * mobile combos. changeMustInput then sets which view combos are required, and beforeF7Select
 * filters the lookups by file type, employee flag and a service-built business model filter.
 */
package kd.hdtc.hrdt.formplugin.web.extendplatform.form.tools.biztools;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hdtc.hrdt.business.application.service.extendplatform.tools.common.IToolsApplicationService;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.common.utils.EntityInfoUtils;
import kd.hdtc.hrdt.common.enums.HRPITplEnum;

/**
 * @description 员工附表工具编辑插件
 */
public class PersonFileToolEditPlugin  extends HDTCDataBaseEdit implements BeforeF7SelectListener {

    private static final Log LOG  = LogFactory.getLog(PersonFileToolEditPlugin.class);

    /**
     * Obtained once per plugin instance; in this class it is used only to build the bizmodel
     * lookup filter in beforeF7Select.
     */
    private IToolsApplicationService toolsApplicationService = ServiceFactory.getService(IToolsApplicationService.class);

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String propertyName = propertyChangedArgs.getProperty().getName();
        // Only these three fields need handling here; any other property change falls through to
        // default and does nothing.
        switch (propertyName) {
            case "bizmodel":
                this.onBizModelChange(propertyChangedArgs);
                break;
            case "biztype":
                this.onBizTypeChange(propertyChangedArgs);
                break;
            case "filetype":
                this.onFileTypeChange(propertyChangedArgs);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The parameter arrives as a String and is parsed to a long id, so "123" sets bizmodel to
        // 123L; a non-numeric value makes Long.parseLong throw NumberFormatException.
        String bizModelId = (String) formShowParameter.getCustomParam("bizmodel.id");
        if (StringUtils.isNotEmpty(bizModelId)) {
            this.getModel().setValue("bizmodel", Long.parseLong(bizModelId));
        }
    }
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Uses the caption from the form configuration as the window title.
        LocaleString caption = this.getView().getFormShowParameter().getFormConfig().getCaption();
        this.getView().setFormTitle(caption);
        // Runs before the bizmodel check so the required flags match the loaded biztype even when
        // no business model is set; setShowView runs it again at its end.
        this.changeMustInput();
        DynamicObject bizModel = this.getModel().getDataEntity().getDynamicObject("bizmodel");
        if (bizModel != null) {
            this.setShowView(bizModel);
        }
    }

    /**
     * 业务类型变更事件
     * @param propertyChangedArgs 属性变更事件
     */
    private void onBizTypeChange(PropertyChangedArgs propertyChangedArgs) {
        // Reads the new value from the first entry of the change set; any non-empty biztype also
        // sets region to "1".
        String bizType = (String) propertyChangedArgs.getChangeSet()[0].getNewValue();
        if (StringUtils.isNotEmpty(bizType)) {
            this.getModel().setValue("region", "1");
        }
        // The display options depend on both biztype and bizmodel, so the current business model
        // is read back and passed through setShowView again. A null value there only refreshes the
        // required flags.
        DynamicObject bizModel = this.getModel().getDataEntity().getDynamicObject("bizmodel");
        this.setShowView(bizModel);
    }

    /**
     * 附件标识变更事件
     * @param propertyChangedArgs 属性变更事件
     */
    private void onFileTypeChange(PropertyChangedArgs propertyChangedArgs) {
        // Both view lookups are filtered by filetype in beforeF7Select, so they are cleared when
        // it changes and earlier picks cannot stay under a different file type.
        this.getModel().setValue("personfileviews", null);
        this.getModel().setValue("pcfileviews", null);
    }

    /**
     * 业务模型变更事件
     * @param propertyChangedArgs 属性变更事件
     */
    private void onBizModelChange(PropertyChangedArgs propertyChangedArgs) {
        DynamicObject bizModel = (DynamicObject) propertyChangedArgs.getChangeSet()[0].getNewValue();
        this.setShowView(bizModel);
    }


    /**
     * @description 设置展示视图
     * @param bizModel  业务模型
     */
    private void  setShowView(DynamicObject bizModel) {
        // With a null business model, no view value is derived, but the method still falls through
        // to changeMustInput.
        if (bizModel != null) {
            String entityNumber = bizModel.getString("mainentity.number");
            // 依赖业务模型mdl实体
            if (!MetadataUtils.checkNumber(entityNumber)){
                // The business model's name is formatted into the localized error message. The
                // invalid bizmodel is then cleared, and the early return skips both the view
                // derivation and changeMustInput.
                String info = String.format(Locale.ROOT, ResManager.loadKDString("业务模型:%s关联的主实体不存在，请确认", "PersonFileToolEditPlugin_5", "hdtc-hrdt-formplugin", new Object[0]),bizModel.getString("name") );
                this.getView().showErrorNotification(info);
                this.getModel().setValue("bizmodel", null);
                return;}
            // The template type of the main entity decides single versus multi-row display: either
            // of the two multi-row enum numbers yields "2", and any other type yields "1".
            String tplType = EntityInfoUtils.getHrpiEntityInhRelationType(entityNumber);
            String bizType = this.getModel().getDataEntity().getString("biztype");
            // Example: with biztype "0" and a main entity of type LINETIMESEQ_MULTPL, pcview is
            // set to "2". For any other biztype, the employee combos are used instead.
            if (bizType.equals("0")) {
                if (tplType.equals(HRPITplEnum.NONLINETIMESEQ_MULTPL.getNumber()) || tplType.equals(HRPITplEnum.LINETIMESEQ_MULTPL.getNumber())) {
                    // 设置为多条
                    this.getModel().setValue("pcview","2");
                } else {
                    this.getModel().setValue("pcview","1");
                }
            } else {
                // getControl may return null when the control is absent, so each setComboItems
                // call is guarded, while the model value is still written.
                ComboEdit employeePcFieldEdit = (ComboEdit) this.getControl("employeepcview");
                if (tplType.equals(HRPITplEnum.NONLINETIMESEQ_MULTPL.getNumber()) || tplType.equals(HRPITplEnum.LINETIMESEQ_MULTPL.getNumber())) {
                    if (employeePcFieldEdit != null) {
                        // The combo is narrowed to a single item, so the value written on the next
                        // line is the only choice offered.
                        employeePcFieldEdit.setComboItems(this.getItems(Collections.singletonList("2")));
                    }
                    this.getModel().setValue("employeepcview","2");
                } else {
                    if (employeePcFieldEdit != null) {
                        employeePcFieldEdit.setComboItems(this.getItems(Collections.singletonList("1")));
                    }
                    this.getModel().setValue("employeepcview","1");
                }
                // 移动端特殊处理
                ComboEdit employeeMobileFieldEdit = (ComboEdit) this.getControl("employeemobileview");
                if (tplType.equals(HRPITplEnum.NONLINETIMESEQ_MULTPL.getNumber()) || tplType.equals(HRPITplEnum.LINETIMESEQ_MULTPL.getNumber())) {
                    if (employeeMobileFieldEdit != null) {
                        employeeMobileFieldEdit.setComboItems(this.getItems(ImmutableList.of("2")));
                    }
                } else {
                    if (employeeMobileFieldEdit != null) {
                        employeeMobileFieldEdit.setComboItems(this.getItems(ImmutableList.of("1")));
                    }
                }
            }
        }
        this.changeMustInput();
    }

    /**
     * 修改必填
     */
    private void changeMustInput(){
        // With biztype "0", only pcview is required; with any other value, both employee combos
        // are required and pcview is not.
        String bizType =  this.getModel().getDataEntity().getString("biztype");
        if (bizType.equals("0")) {
            ((ComboEdit) this.getControl("pcview")).setMustInput(true);
            ((ComboEdit) this.getControl("employeemobileview")).setMustInput(false);
            ((ComboEdit) this.getControl("employeepcview")).setMustInput(false);
        } else {
            ((ComboEdit) this.getControl("pcview")).setMustInput(false);
            ((ComboEdit) this.getControl("employeemobileview")).setMustInput(true);
            ((ComboEdit) this.getControl("employeepcview")).setMustInput(true);
        }
    }

    /**
     * Builds one ComboItem per input value, in input order. "1" gives a full-page item and "2" a
     * card item; any other value falls to default and yields value "0" with the not-shown caption.
     * Example: ["2"] returns one item with value "2" and the card caption.
     */
    private List<ComboItem> getItems(List<String> values) {
        List<ComboItem> comboItemList = Lists.newArrayListWithExpectedSize(values.size());
        values.forEach(itemValue -> {
            ComboItem comboItem = new ComboItem();
            // These defaults stand unless the switch below matches "1" or "2".
            String value = "0";
            LocaleString caption = new LocaleString(ResManager.loadKDString("不展示", "PersonFileToolEditPlugin_2", "hdtc-hrdt-formplugin", new Object[0]));
            switch (itemValue) {
                case "1":
                    caption = new LocaleString(ResManager.loadKDString("全页面", "PersonFileToolEditPlugin_3", "hdtc-hrdt-formplugin", new Object[0]));
                    value = "1";
                    break;
                case "2":
                    caption = new LocaleString(ResManager.loadKDString("卡片", "PersonFileToolEditPlugin_4", "hdtc-hrdt-formplugin", new Object[0]));
                    value = "2";
                    break;
                default:
                    break;
            }
            comboItem.setValue(value);
            comboItem.setCaption(caption);
            comboItemList.add(comboItem);

        });
        return comboItemList;
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // The event source is cast to BillView to read the "iscopy" parameter; a null or false
        // value leaves effectivestatus unchanged, and true sets it to "1".
        Boolean isCopy = (Boolean) ((BillView)eventObject.getSource()).getFormShowParameter().getCustomParam("iscopy");
        if (isCopy != null && isCopy) {
            this.getModel().setValue("effectivestatus", "1");
        }

        String name = this.getView().getModel().getDataEntity().getString("name");
        if (StringUtils.isNotEmpty(name)) {
            // The record name is appended to the localized caption prefix, so a saved record's
            // window shows its name.
            String title = String.format(Locale.ROOT, ResManager.loadKDString("人员添加附表-%s", "PersonFileToolEditPlugin_1", "hdtc-hrdt-formplugin", new Object[0]), name);
            this.getView().getFormShowParameter().setCaption(title);
        }
        DynamicObject bizModel = this.getModel().getDataEntity().getDynamicObject("bizmodel");
        ComboEdit employeePcFieldEdit = (ComboEdit) this.getControl("employeepcview");
        ComboEdit employeeMobileFieldEdit = (ComboEdit) this.getControl("employeemobileview");
        String bizType = this.getModel().getDataEntity().getString("biztype");
        // Runs only when both employee combos exist and a business model is loaded. With biztype
        // "1", it applies the same PC-combo narrowing as setShowView before the data is bound; the
        // mobile combo is not narrowed here.
        if (employeeMobileFieldEdit != null && employeePcFieldEdit != null && bizModel != null) {
            if (bizType.equals("1")) {
                String entityNumber = bizModel.getString("mainentity.number");
                String tplType = EntityInfoUtils.getHrpiEntityInhRelationType(entityNumber);
                if (tplType.equals(HRPITplEnum.NONLINETIMESEQ_MULTPL.getNumber()) || tplType.equals(HRPITplEnum.LINETIMESEQ_MULTPL.getNumber())) {
                    employeePcFieldEdit.setComboItems(this.getItems(Collections.singletonList("2")));
                }else {
                    employeePcFieldEdit.setComboItems(this.getItems(Collections.singletonList("1")));
                }
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // This plugin registers itself as the F7 listener for the two view lookups and the
        // bizmodel lookup; beforeF7Select tells them apart by property name.
        BasedataEdit fieldEdit = (BasedataEdit)this.getView().getControl("personfileviews");
        if (fieldEdit != null) {
            fieldEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit pcFieldEdit = (BasedataEdit)this.getView().getControl("pcfileviews");
        if (pcFieldEdit != null) {
            pcFieldEdit.addBeforeF7SelectListener(this);
        }
        // 业务模型
        BasedataEdit bizModelEdit = (BasedataEdit)this.getView().getControl("bizmodel");
        if (bizModelEdit != null) {
            bizModelEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        DynamicObject fileType = this.getModel().getDataEntity().getDynamicObject("filetype");
        String fieldName = beforeF7SelectEvent.getProperty().getName();
        // Both view lookups get an erfiletype.id filter only when filetype is set. They always get
        // an employee filter, which is true exactly when biztype is "1".
        if (fieldName.equals("personfileviews") || fieldName.equals("pcfileviews")) {
            if (fileType != null) {
                QFilter erFileTypeIdFilter =  new QFilter("erfiletype.id", "=", fileType.getLong("id"));
                beforeF7SelectEvent.addCustomQFilter(erFileTypeIdFilter);
            }
            boolean employee = "1".equals(getModel().getDataEntity().getString("biztype"));
            // 是否员工
            QFilter employeeFilter = new QFilter("employee", "=", employee);
            beforeF7SelectEvent.addCustomQFilter(employeeFilter);
        } else if ("bizmodel".equals(fieldName)) {
            // 业务模型
            beforeF7SelectEvent.addCustomQFilter(toolsApplicationService.buildBizModelQFilter(1692182687508395008L));
        }
    }
}
