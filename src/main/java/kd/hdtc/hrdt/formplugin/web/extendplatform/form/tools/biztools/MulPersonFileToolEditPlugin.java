/*
 * Drives the batch form for adding person file information, whose rows sit in the personfileentry
 * entry. Picking or loading a business model runs setShowView, which validates the model's main
 * entity and sets the view fields on every row from the entity's template type and the row's
 * biztype. Changing biztype runs setCurrentRowShowView, which sets the default region and then
 * applies the same view rules through the model's unindexed setters. beforeBindData titles the
 * form and limits the employeepcview choices to full page. beforeF7Select filters the view pickers
 * by the focused row's file type and biztype.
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
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hdtc.hrdt.business.application.service.extendplatform.tools.common.IToolsApplicationService;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.common.utils.EntityInfoUtils;
import kd.hdtc.hrdt.common.enums.HRPITplEnum;
import kd.hr.hbp.common.util.HRStringUtils;

/*
 *新增人员档案信息（批量）插件
 */
public class MulPersonFileToolEditPlugin extends HDTCDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Service used only to build the filter for the business model picker.
     */
    private IToolsApplicationService toolsApplicationService = ServiceFactory.getService(IToolsApplicationService.class);

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String propertyName = propertyChangedArgs.getProperty().getName();
        switch (propertyName) {
            case "bizmodel":
                onBizModelChange(propertyChangedArgs);
                break;
            case "biztype": // 业务类型改变事件
                onBizTypeChange(propertyChangedArgs);
                break;
            case "filetype":// 附表类型改变事件
                onFileTypeChange();
                break;
            default:
                break;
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
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 设置标题栏值
        LocaleString caption = this.getView().getFormShowParameter().getFormConfig().getCaption();
        this.getView().setFormTitle(caption);
        // 根据主数据业务模型 设置展示样式
        DynamicObject bizModel = this.getModel().getDataEntity().getDynamicObject("bizmodel");
        // Refreshes every row's view fields for a loaded record; setShowView returns at once if no
        // business model is set.
        this.setShowView(bizModel);
    }

    /*
     * 业务类型下拉框值改变操作
     */
    private void onBizTypeChange(PropertyChangedArgs propertyChangedArgs) {
        DynamicObject bizModel = this.getModel().getDataEntity().getDynamicObject("bizmodel");
        // A biztype chosen before any business model is rejected: the user is told and biztype is
        // cleared.
        if (bizModel == null) {
            String info = String.format(ResManager.loadKDString("请先选择业务模型实体", "MulPersonFileToolEditPlugin_0", "hdtc-hrdt-formplugin", new Object[0]));
            this.getView().showErrorNotification(info);
            this.getModel().setValue("biztype", null);
            return;
        }

        String bizType = (String) propertyChangedArgs.getChangeSet()[0].getNewValue();
        // Default region: biztype "0" gives "3", and any other value, including null, gives "1".
        if ("0".equals(bizType)) { // 默认生效范围： 人员和任职
            this.getModel().setValue("region", "3");
        } else {
            this.getModel().setValue("region", "1"); // 默认生效范围: 人员
        }

        // Re-derives the view fields, because their valid values depend on biztype.
        this.setCurrentRowShowView(bizModel);
    }

    /*
     * 当前行的视图展示类型
     */
    private void setCurrentRowShowView(final DynamicObject bizModel) {
        if (bizModel != null) {
            String entityNumber = bizModel.getString("mainentity.number");
            // 校验业务模型关联的主实体是否存在
            if (!MetadataUtils.checkNumber(entityNumber)) {
                String info = String.format(Locale.ROOT, ResManager.loadKDString("业务模型:%s关联的主实体不存在，请确认", "MulPersonFileToolEditPlugin_1", "hdtc-hrdt-formplugin", new Object[0]), bizModel.getString("name"));
                this.getView().showErrorNotification(info);
                this.getModel().setValue("bizmodel", null);
                return;
            }
            // 根据hrpi实体父模板 类型更改表单展示类型
            String tplType = EntityInfoUtils.getHrpiEntityInhRelationType(entityNumber);
            // 主实体为时序多行模板时展示卡片，否则展示全页面

            String bizType = String.valueOf(this.getModel().getValue("biztype"));
            if ("0".equals(bizType)) {
                if (tplType.equals(HRPITplEnum.NONLINETIMESEQ_MULTPL.getNumber()) || tplType.equals(HRPITplEnum.LINETIMESEQ_MULTPL.getNumber())) {
                    this.getModel().setValue("pcview", "2");
                } else {
                    this.getModel().setValue("pcview", "1");// 默认显示全页面
                }
                // Under biztype "0", the employee-side views and pcfileviews are cleared, leaving
                // only pcview set.
                this.getModel().setValue("employeemobileview", null);
                this.getModel().setValue("employeepcview", null);
                this.getModel().setValue("pcfileviews", null);
            } else if ("1".equals(bizType)) {
                ComboEdit employeePcFieldEdit = (ComboEdit) getControl("employeepcview");
                if (tplType.equals(HRPITplEnum.NONLINETIMESEQ_MULTPL.getNumber()) || tplType.equals(HRPITplEnum.LINETIMESEQ_MULTPL.getNumber())) {
                    // The combo is first narrowed to the single option being set, so the employee
                    // PC view offers just that one choice.
                    this.setComboItems(employeePcFieldEdit, "2");
                    this.getModel().setValue("employeepcview", "2");
                } else {
                    this.setComboItems(employeePcFieldEdit, "1");
                    this.getModel().setValue("employeepcview", "1");
                }
                // Under biztype "1", the non-employee pcview and personfileviews are cleared, the
                // reverse of the "0" branch.
                this.getModel().setValue("pcview", null);
                this.getModel().setValue("personfileviews", null);
                // 动态设置 移动端 展示形式
                ComboEdit employeeMobileFieldEdit = (ComboEdit) getControl("employeemobileview");
                // Each list holds exactly one item, e.g. ["2"] gives one item with value "2", so
                // the emptiness checks pass whenever the control exists.
                List<ComboItem> comboItemTwoList = this.getItems(ImmutableList.of("2"));
                List<ComboItem> comboItemOneList = this.getItems(ImmutableList.of("1"));
                if (tplType.equals(HRPITplEnum.NONLINETIMESEQ_MULTPL.getNumber()) || tplType.equals(HRPITplEnum.LINETIMESEQ_MULTPL.getNumber())) {
                    if (employeeMobileFieldEdit != null && CollectionUtils.isNotEmpty(comboItemTwoList)) {
                        this.getModel().setValue("employeemobileview", comboItemTwoList.get(0).getValue()); // 默认显示卡片
                    }
                } else {
                    if (employeeMobileFieldEdit != null && CollectionUtils.isNotEmpty(comboItemOneList)) {
                        this.getModel().setValue("employeemobileview", comboItemOneList.get(0).getValue());
                    }
                }
            }
        }
        // Redraws the entry so values set through the model appear on screen.
        this.getView().updateView("personfileentry");

    }

    /**
     * Replaces the control's options with a single item built by getItems; a missing control is
     * ignored.
     */
    private void setComboItems(ComboEdit employeePcFieldEdit, String value) {
        if (employeePcFieldEdit != null) {
            employeePcFieldEdit.setComboItems(this.getItems(Collections.singletonList(value)));
        }
    }

    /*
     * 附表类型改变事件
     */
    private void onFileTypeChange() {
        // Clears both view pickers, because their candidates are filtered by the file type.
        this.getModel().setValue("personfileviews", null);
        this.getModel().setValue("pcfileviews", null);
    }

    /*
     * 选择业务模型值改变触发事件
     */
    private void onBizModelChange(PropertyChangedArgs propertyChangedArgs) {
        // Only the first change-set entry is read; a null new value makes setShowView return at
        // once.
        DynamicObject bizModel = (DynamicObject) propertyChangedArgs.getChangeSet()[0].getNewValue();
        this.setShowView(bizModel);
    }

    /*
     * 根据业务模型主实体的模板类型判断各分录行的视图展示类型
     */
    private void setShowView(final DynamicObject bizModel) {
        if (bizModel == null) {
            return;
        }
        String entityNumber = bizModel.getString("mainentity.number");
        // 校验业务模型关联的主实体是否存在
        if (!MetadataUtils.checkNumber(entityNumber)) {
            String info = String.format(Locale.ROOT, ResManager.loadKDString("业务模型:%s关联的主实体不存在，请确认", "MulPersonFileToolEditPlugin_1", "hdtc-hrdt-formplugin", new Object[0]), bizModel.getString("name"));
            this.getView().showErrorNotification(info);
            this.getModel().setValue("bizmodel", null);
            return;
        }
        // 根据hrpi实体父模板 类型更改表单展示类型
        String tplType = EntityInfoUtils.getHrpiEntityInhRelationType(entityNumber);
        // 主实体为时序多行模板时展示卡片，否则展示全页面
        List<DynamicObject> dynamicObjectList = this.getModel().getDataEntity().getDynamicObjectCollection("personfileentry");

        // Rows are changed directly with set. Rows whose biztype is neither "0" nor "1" are
        // skipped, and their view fields stay as they were.
        for (DynamicObject object : dynamicObjectList) {
            String bizType = object.getString("biztype");
            if ("0".equals(bizType)) {
                // Template types matching either time-sequence multi-row template get "2" (card);
                // all others get "1" (full page).
                if (tplType.equals(HRPITplEnum.NONLINETIMESEQ_MULTPL.getNumber()) || tplType.equals(HRPITplEnum.LINETIMESEQ_MULTPL.getNumber())) {
                    object.set("pcview", "2");
                } else {
                    object.set("pcview", "1");// 默认显示全页面
                }
                object.set("employeemobileview", null);
                object.set("employeepcview", null);
                object.set("pcfileviews", null);
            } else if ("1".equals(bizType)) {
                // The options are set on the shared column control, so a later row of biztype "1"
                // overwrites what an earlier row set.
                ComboEdit employeePcFieldEdit = (ComboEdit) getControl("employeepcview");
                if (tplType.equals(HRPITplEnum.NONLINETIMESEQ_MULTPL.getNumber()) || tplType.equals(HRPITplEnum.LINETIMESEQ_MULTPL.getNumber())) {
                    this.setComboItems(employeePcFieldEdit, "2");
                    object.set("employeepcview", "2");
                } else {
                    this.setComboItems(employeePcFieldEdit, "1");
                    object.set("employeepcview", "1");
                }
                object.set("pcview", null);
                object.set("personfileviews", null);
                // 动态设置 移动端 展示形式
                ComboEdit employeeMobileFieldEdit = (ComboEdit) getControl("employeemobileview");
                List<ComboItem> comboItemTwoList = this.getItems(ImmutableList.of("2"));
                List<ComboItem> comboItemOneList = this.getItems(ImmutableList.of("1"));
                if (tplType.equals(HRPITplEnum.NONLINETIMESEQ_MULTPL.getNumber()) || tplType.equals(HRPITplEnum.LINETIMESEQ_MULTPL.getNumber())) {
                    if (employeeMobileFieldEdit != null && CollectionUtils.isNotEmpty(comboItemTwoList)) {
                        object.set("employeemobileview", comboItemTwoList.get(0).getValue()); // 默认显示卡片
                    }
                } else {
                    if (employeeMobileFieldEdit != null && CollectionUtils.isNotEmpty(comboItemOneList)) {
                        object.set("employeemobileview", comboItemOneList.get(0).getValue());
                    }
                }
            }
        }
        // Redraws the entry once, after every row has been changed.
        this.getView().updateView("personfileentry");
    }

    /**
     * Builds combo options in input order: "1" gets the full page caption, "2" the card caption,
     * and any other value becomes "0" with the hidden caption. For example, ["2","x"] yields
     * values "2" and "0".
     */
    private List<ComboItem> getItems(final List<String> valueList) {
        final List<ComboItem> comboItemList = Lists.newArrayListWithExpectedSize(valueList.size());
        valueList.forEach(item -> {
            final ComboItem comboItem = new ComboItem();
            LocaleString caption;
            switch (item) {
                case "1":
                    caption = new LocaleString(ResManager.loadKDString("全页面", "PersonFileToolEditPlugin_3", "hdtc-hrdt-formplugin", new Object[0]));
                    break;
                case "2":
                    caption = new LocaleString(ResManager.loadKDString("卡片", "PersonFileToolEditPlugin_4", "hdtc-hrdt-formplugin", new Object[0]));
                    break;
                default:
                    // The value is rewritten so that unknown inputs are stored as "0".
                    item = "0"; // 默认值为 不展示
                    caption = new LocaleString(ResManager.loadKDString("不展示", "PersonFileToolEditPlugin_2", "hdtc-hrdt-formplugin", new Object[0]));
            }
            comboItem.setValue(item);
            comboItem.setCaption(caption);
            comboItemList.add(comboItem);
        });
        return comboItemList;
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
            String title = String.format(Locale.ROOT, ResManager.loadKDString("新增人员档案信息（批量）-%s", "MulPersonFileToolEditPlugin_2", "hdtc-hrdt-formplugin", new Object[0]), name);
            this.getView().getFormShowParameter().setCaption(title);
        }
        // For each row of biztype "1", provided both combo controls and the business model exist,
        // the employee PC view is limited to the full page option.
        DynamicObject bizModel = this.getModel().getDataEntity().getDynamicObject("bizmodel");
        ComboEdit employeePcFieldEdit = (ComboEdit) getControl("employeepcview");
        ComboEdit employeeMobileFieldEdit = (ComboEdit) getControl("employeemobileview");
        List<DynamicObject> dynamicObjectList = this.getModel().getDataEntity().getDynamicObjectCollection("personfileentry");
        for (DynamicObject dynamicObject : dynamicObjectList) {
            String bizType = dynamicObject.getString("biztype");
            if (employeeMobileFieldEdit != null && employeePcFieldEdit != null && bizModel != null && "1".equals(bizType)) {
                String entityNumber = bizModel.getString("mainentity.number");
                // Rows are skipped when the model has no main entity number, because no template
                // type can be looked up.
                if (HRStringUtils.isEmpty(entityNumber)) {
                    continue;
                }
                // 根据hrpi实体父模板 类型更改表单展示类型
                String tplType = EntityInfoUtils.getHrpiEntityInhRelationType(entityNumber);

                // Whatever the template type, the options end up as the single full page item.
                // Type "6" moves straight to the next row, and "4" and all other types set it
                // again below.
                switch (tplType) {
                    case "6":
                        employeePcFieldEdit.setComboItems(this.getItems(Collections.singletonList("1")));
                        continue;
                    case "4":
                        employeePcFieldEdit.setComboItems(this.getItems(Collections.singletonList("1")));
                        break;
                    default:
                        break;
                }
                // 默认显示全页面
                employeePcFieldEdit.setComboItems(this.getItems(Collections.singletonList("1")));
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // All three pickers call back into this plugin's beforeF7Select; the null checks let the
        // layout leave out any control.
        BasedataEdit fieldEdit = this.getView().getControl("personfileviews");
        if (fieldEdit != null) {
            fieldEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit pcFieldEdit = this.getView().getControl("pcfileviews");
        if (pcFieldEdit != null) {
            pcFieldEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit bizModelEdit = this.getView().getControl("bizmodel");
        if (bizModelEdit != null) {
            bizModelEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldName = beforeF7SelectEvent.getProperty().getName();
        if (fieldName.equals("personfileviews") || fieldName.equals("pcfileviews")) {
            // Both view pickers read the entry row that has focus, so the filters follow that
            // row's file type and biztype.
            int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("personfileentry"); // 获取当前行号
            DynamicObject object = this.getModel().getEntryRowEntity("personfileentry", entryCurrentRowIndex);
            DynamicObject fileType = object.getDynamicObject("filetype");
            if (fileType != null) {
                QFilter erFileTypeIdFilter = new QFilter("erfiletype.id", "=", fileType.getLong("id"));
                beforeF7SelectEvent.addCustomQFilter(erFileTypeIdFilter);
            }
            // The employee flag is true only when the row's biztype is "1"; any other value,
            // including null, filters on false.
            boolean employee = "1".equals(object.getString("biztype"));
            QFilter employeeFilter = new QFilter("employee", "=", employee);
            beforeF7SelectEvent.addCustomQFilter(employeeFilter);
        } else if ("bizmodel".equals(fieldName)) { // 点开业务模型基础资料
            // The fixed id is handed unchanged to the service, which builds the business model
            // filter.
            beforeF7SelectEvent.addCustomQFilter(toolsApplicationService.buildBizModelQFilter(1827609938260771840L));
        }
    }
}
