/*
 * Backs the maintenance form for a business model's main entity: its own field rows, its
 * inheritance template and how its codes are written. A new form either copies an existing model
 * (sourcetype "copy") or only presets bizmodel. beforeBindData fills each row's alias and enables
 * or disables its config cell. afterBindData fills the template dropdown and the inherited-field
 * entry. propertyChanged keeps these in step as bizmodel, inherittpl, fieldtype, fieldcode and
 * number change. A click on fieldextattrname opens a type-specific dialog whose result
 * closedCallBack writes back. After saveandeffect the model number is returned to the parent. The
 * current ISV is cached in the page cache under ISV_PRE.
 */
package kd.hdtc.hrdt.formplugin.web.extendplatform.form.tools.commontools;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hdtc.hrdt.business.application.service.extendplatform.base.IBizModelApplicationService;
import kd.hdtc.hrdt.business.application.service.extendplatform.tools.common.IToolsApplicationService;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrdt.business.common.metadatafield.parse.IMetaDataFieldParser;
import kd.hdtc.hrdt.business.common.metadatafield.parse.MetaDataFieldParserFactory;
import kd.hdtc.hrdt.business.common.model.MetadataBo;
import kd.hdtc.hrdt.business.common.utils.platform.ISVServiceUtils;
import kd.hdtc.hrdt.business.domain.ext.IMetadataDomainService;
import kd.hdtc.hrdt.business.domain.extendplatform.base.model.BizModelConfigFieldBo;
import kd.hdtc.hrdt.business.domain.extendplatform.base.model.BizModelMainEntityBo;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * <p>Title: 业务模型运维插件</p>
 */
public class BizModelToolEditPlugin extends HDTCDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Action id that links the dialog opened in click to its handling in closedCallBack.
     */
    private final static String SELECT_ITEMS = "selectitmes";
    /**
     * Key of the returned map that holds the display alias for fieldextattrname.
     */
    private final static String ALIAS = "alias";
    /**
     * Entry name used in two places: on the bizmodel record, where it supplies the template
     * dropdown items, and on this form, where it holds the inherited template fields.
     */
    private final static String INHERIT_ENTRY_ENTITY = "inheritentryentity";
    private IMetadataDomainService metadataDomainService;
    private IToolsApplicationService toolsApplicationService;
    private IBizModelApplicationService bizModelApplicationService;
    /**
     * Page cache key, so the current ISV is looked up once per page instead of on every fieldcode
     * change.
     */
    private static final String ISV_PRE = "ISVPRE";

    public BizModelToolEditPlugin() {
        metadataDomainService = ServiceFactory.getService(IMetadataDomainService.class);
        toolsApplicationService = ServiceFactory.getService(IToolsApplicationService.class);
        bizModelApplicationService = ServiceFactory.getService(IBizModelApplicationService.class);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // The caption is only adjusted for new forms; see setCaption.
        setCaption(e.getFormShowParameter());
        super.preOpenForm(e);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // There is no null check here, so the form must contain a fieldextattrname control; clicks
        // on it are routed to click().
        TextEdit textEdit = this.getView().getControl("fieldextattrname");
        textEdit.addClickListener(this);

        BasedataEdit fieldEdit = this.getView().getControl("bizmodel");
        if (fieldEdit != null) {
            fieldEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Only "copy" takes the copy path; any other value, null included, just presets bizmodel.
        String showType = (String) formShowParameter.getCustomParam("sourcetype");
        // 复制业务模型
        if ("copy".equals(showType)) {
            String bizModelId = (String) formShowParameter.getCustomParam("bizmodel.id");
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            // The copy path parses bizmodel.id without an emptiness check, so a copy call must
            // always pass a numeric id.
            BizModelMainEntityBo mainEntityInfo = bizModelApplicationService.getMainEntityInfoByBizModelId(Long.parseLong(bizModelId), false);
            copyBizModel(model, mainEntityInfo);
        } else {
            String bizModelId = (String) formShowParameter.getCustomParam("bizmodel.id");
            if (StringUtils.isNotEmpty(bizModelId)) {
                this.getModel().setValue("bizmodel", Long.parseLong(bizModelId));
            }
        }
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldName = beforeF7SelectEvent.getProperty().getName();
        if ("bizmodel".equals(fieldName)) {
            // The bizmodel picker gets an extra filter, built by the tools service from a fixed
            // id.
            beforeF7SelectEvent.addCustomQFilter(toolsApplicationService.buildBizModelQFilter(1692173864764765184L));
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // This runs before binding, so the aliases written straight into the row objects appear
        // without separate setValue calls.
        handleEntityField();
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        String effectStatus = (String) this.getModel().getValue("effectivestatus");
        // An effective status of "2" hides bar_modify; any other value leaves it visible.
        if (StringUtils.equals(effectStatus, "2")) {
            this.getView().setVisible(Boolean.FALSE, "bar_modify");
        }
        //设置继承模板下拉项
        setInheritTPLComboItems();
        //构造继承模板选中后要显示的字段
        setInheritTPLField();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String propertyKey = propertyChangedArgs.getProperty().getName();
        if ("fieldtype".equals(propertyKey)) {
            // The row is taken from the entry's current focus, not from the change set.
            int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex);
            String fieldType = entryRowEntity.getString("fieldtype");
            // An emptied type leaves the row's enablement and config as they were.
            if(StringUtils.isEmpty(fieldType)){
                return;
            }
            // Passing true clears the alias and the config, because the old config was built for
            // the previous type's parser.
            setExtFieldEnable(fieldType, entryCurrentRowIndex, true);
        } else if ("bizmodel".equals(propertyKey)) {
            // Any bizmodel change first clears the template value and its items, so a template
            // from the previous model cannot stay selected; if the new model is empty, the
            // dropdown stays empty.
            deleteComboItem();
            DynamicObject dataEntity = this.getModel().getDataEntity();
            DynamicObject bizModel = dataEntity.getDynamicObject("bizmodel");
            if (HRObjectUtils.isEmpty(bizModel)) {
                return;
            }
            //设置继承模板下拉项
            setInheritTPLComboItems();
        } else if ("inherittpl".equals(propertyKey)) {
            //清空下面的字段
            this.getModel().deleteEntryData(INHERIT_ENTRY_ENTITY);
            //构造继承模板选中后要显示的字段
            setInheritTPLField();
        } else if ("fieldcode".equals(propertyKey)) {
            String fieldCode = (String) this.getModel().getValue("fieldcode");
            //获取当前ISV信息
            String currentISV = getCurrentISV();
            // For the "kingdee" ISV the code is only lowercased and gets no prefix.
            if ("kingdee".equals(currentISV)) {
                //转换为小写
                if (StringUtils.isNotEmpty(fieldCode)) {
                    this.getModel().setValue("fieldcode", fieldCode.toLowerCase());
                }
                return;
            }
            // For other ISVs, ISV "abc" and input "Name" give "abc_name"; input "abcName" already
            // starts with the ISV and is left as typed. If the write runs this handler again, the
            // new value already has the prefix and is kept.
            if (StringUtils.isNotEmpty(fieldCode) && !fieldCode.startsWith(currentISV)) {
                StringBuilder sb = new StringBuilder();
                sb.append(currentISV).append('_').append(fieldCode.toLowerCase());
                this.getModel().setValue("fieldcode", sb.toString());
            }
        } else if ("number".equals(propertyKey)) {
            String number = (String) this.getModel().getValue("number");
            if (StringUtils.isNotEmpty(number)) {
                // Model numbers are always stored in lowercase.
                this.getModel().setValue("number", number.toLowerCase());
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        if (StringUtils.equals("fieldextattrname", control.getKey())) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            // The dialog works on whichever entryentity row currently has focus.
            int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex);
            String item = entryRowEntity.getString("fieldconfig");
            String fieldType = entryRowEntity.getString("fieldtype");
            // The parser is chosen by field type; without one, no dialog opens.
            IMetaDataFieldParser metaDataFieldParser = MetaDataFieldParserFactory.getMetaDataFieldParser(fieldType);
            if (metaDataFieldParser != null) {
                parameter.setFormId(metaDataFieldParser.getMetaDataNumber());
                if (StringUtils.isNotEmpty(item)) {
                    // The stored config is parsed into the dialog's "value" parameter, so the
                    // dialog opens with the row's current settings.
                    parameter.setCustomParam("value", metaDataFieldParser.parseItems(item));
                }
                // When the dialog closes, closedCallBack is called with SELECT_ITEMS.
                parameter.setCloseCallBack(new CloseCallBack(this, SELECT_ITEMS));
                this.getView().showForm(parameter);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        if ("saveandeffect".equals(eventArgs.getOperateKey())) {
            OperationResult operationResult = eventArgs.getOperationResult();
            /**
             * 错误时关闭表单，并提示错误信息。
             */
            if (operationResult.isSuccess() && StringUtils.isNotEmpty(operationResult.getMessage())) {
                if (getView().getParentView() != null) {
                    this.getView().getParentView().showTipNotification(operationResult.getMessage());
                }
                operationResult.setSuccess(false);
                this.getModel().setDataChanged(false);
                this.getView().close();
            }
            if (operationResult.isSuccess()) {
                // The saved number goes to the parent under selectedNodeId.
                String number = this.getModel().getDataEntity().getString("number");
                Map<String, Object> map = ImmutableMap.of("selectedNodeId", number);
                this.getView().returnDataToParent(map);
                this.getModel().setDataChanged(false);
                this.getView().close();
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (SELECT_ITEMS.equals(closedCallBackEvent.getActionId())) {
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            // A null or empty return leaves the row as it was.
            if (CollectionUtils.isNotEmpty(returnData)) {
                // The values are written to the row in focus, which the code assumes is still the
                // row that was clicked.
                int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
                this.getModel().setValue("fieldextattrname", returnData.get(ALIAS), entryCurrentRowIndex);
                this.getModel().setValue("fieldconfig", returnData.get("value"), entryCurrentRowIndex);
            }
        }
    }

    private void handleEntityField() {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // With no rows, there is nothing to prepare.
        if (ObjectUtils.isEmpty(entryEntity)) {
            return;
        }
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject entity = entryEntity.get(i);
            String item = entity.getString("fieldconfig");
            setFieldItemName(entity, item);
            // Passing false keeps the stored config while loading; only the enablement is set.
            setExtFieldEnable(entity.getString("fieldtype"), i, false);
        }
    }

    private void setFieldItemName(DynamicObject entity, String item) {
        // Rows without a config keep an empty alias.
        if (StringUtils.isEmpty(item)) {
            return;
        }
        String fieldType = entity.getString("fieldtype");
        IMetaDataFieldParser metaDataFieldParser = MetaDataFieldParserFactory.getMetaDataFieldParser(fieldType);
        if (metaDataFieldParser != null) {
            String alias = metaDataFieldParser.parseAlias(item);
            // The value is set on the data object directly, so no change event fires for it.
            entity.set("fieldextattrname", alias);
        }
    }

    private void setExtFieldEnable(String fieldType, int entryCurrentRowIndex, boolean isDeleteAllValue) {
        // FieldTypeEnum.getExtField decides whether this type has extended config; the alias cell
        // is only editable when it does.
        boolean hasFieldConfig = FieldTypeEnum.getExtField(fieldType);
        this.getView().setEnable(hasFieldConfig, entryCurrentRowIndex, "fieldextattrname");
        if (isDeleteAllValue) {
            this.getModel().setValue("fieldextattrname", null, entryCurrentRowIndex);
            this.getModel().setValue("fieldconfig", null, entryCurrentRowIndex);
        }
    }

    /**
     * 构造基础字段
     */
    private void setInheritTPLField() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // inherittpl holds a template number, the value that setInheritTPLComboItems gives each
        // item.
        String inheritTPL = dataEntity.getString("inherittpl");
        if (StringUtils.isEmpty(inheritTPL)) {
            return;
        }
        TableValueSetter tableValueSetter = buildTableValueSetter(inheritTPL);
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // The rows are created between beginInit and endInit, and updateView then refreshes the
        // entry on screen.
        model.beginInit();
        model.batchCreateNewEntryRow(INHERIT_ENTRY_ENTITY, tableValueSetter);
        model.endInit();
        getView().updateView(INHERIT_ENTRY_ENTITY);
    }

    /**
     * 构造基础字段值
     */
    private TableValueSetter buildTableValueSetter(String inheritTPL) {
        // Loads the template's metadata by its number; its items become the inherited rows.
        MetadataBo metadataBo = metadataDomainService.getMetaInfoByNumber(inheritTPL, true, false);
        List<EntityItem<?>> items = metadataBo.getItems();
        TableValueSetter tableValueSetter = new TableValueSetter();
        tableValueSetter.addField("inheritfieldnumber");
        tableValueSetter.addField("inheritfieldname");
        tableValueSetter.addField("inheritmustinput");
        for (EntityItem<?> item : items) {
            // Only Field items become rows, and each row's values follow the addField order: key,
            // name, must-input flag.
            if (item instanceof Field) {
                Field itemField = (Field) item;
                tableValueSetter.addRow(new Object[]{
                        itemField.getKey(),
                        itemField.getName(),
                        itemField.isMustInput()});
            }
        }
        return tableValueSetter;
    }

    /**
     * 设置继承模板下拉项
     */
    private void setInheritTPLComboItems() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject bizModel = dataEntity.getDynamicObject("bizmodel");
        if (HRObjectUtils.isEmpty(bizModel)) {
            return;
        }
        // Reads the inherit entry collection stored on the selected business model record itself.
        DynamicObjectCollection inheritTplEntity = bizModel.getDynamicObjectCollection(INHERIT_ENTRY_ENTITY);
        if (ObjectUtils.isEmpty(inheritTplEntity)) {
            return;
        }
        List<ComboItem> items = Lists.newArrayListWithExpectedSize(inheritTplEntity.size());
        inheritTplEntity.forEach(entity -> {
            DynamicObject inherit = entity.getDynamicObject("inheritpath");
            String displayName = entity.getString("displayname");
            if (StringUtils.isEmpty(displayName)) {
                // An empty displayname falls back to the template's own name.
                displayName = inherit.getString("name");
            }
            // The item's value is the template number, which setInheritTPLField later reads back
            // from inherittpl.
            ComboItem comboItem = new ComboItem(new LocaleString(displayName), inherit.getString("number"));
            items.add(comboItem);
        });
        ComboEdit comboEdit = this.getView().getControl("inherittpl");
        comboEdit.setComboItems(items);
    }

    /**
     * 清空组合字段下拉栏内容
     */
    private void deleteComboItem() {
        this.getModel().setValue("inherittpl", null);
        ComboEdit comboEdit = this.getView().getControl("inherittpl");
        // Null items clear the dropdown entirely.
        comboEdit.setComboItems(null);
    }

    /**
     * 获取当前ISV
     */
    private String getCurrentISV() {
        IPageCache pageCache = this.getView().getPageCache();
        String currentISV = pageCache.get(ISV_PRE);
        // An empty lookup result is cached as it is, so the lookup is repeated on the next call.
        if (StringUtils.isEmpty(currentISV)) {
            currentISV = ISVServiceUtils.getCurrentISV();
            pageCache.put(ISV_PRE, currentISV);
        }
        return currentISV;
    }

    /**
     * 复制业务模型
     */
    private void copyBizModel(AbstractFormDataModel model, BizModelMainEntityBo mainEntityInfo) {
        if (mainEntityInfo == null) {
            return;
        }
        // Only the unit, name and description are copied; the number is left for the user to
        // enter.
        model.setValue("bizmodel", mainEntityInfo.getBizModelUnit());
        model.setValue("name", mainEntityInfo.getName());
        model.setValue("description", mainEntityInfo.getDescription());
        //继承模板
        List<ComboItem> items = Lists.newArrayListWithExpectedSize(1);
        // With a parent id, the dropdown gets one item built from that form's runtime metadata,
        // not from the model's inherit entries.
        if (mainEntityInfo.getParentId() != null) {
            FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(mainEntityInfo.getParentId(), MetaCategory.Form);
            if (formMetadata != null) {
                ComboItem comboItem = new ComboItem(formMetadata.getName(), formMetadata.getKey());
                items.add(comboItem);
                ComboEdit comboEdit = this.getView().getControl("inherittpl");
                comboEdit.setComboItems(items);
                model.setValue("inherittpl", formMetadata.getKey());
            }
        }
        //继承模板号不能修改
        this.getView().setEnable(Boolean.FALSE, "bizmodel", "inherittpl");

        // Each copied field becomes one entryentity row, and its rule content goes into
        // fieldconfig, from which beforeBindData derives the alias.
        List<BizModelConfigFieldBo> mainEntityFields = mainEntityInfo.getMainEntityFields();
        TableValueSetter tableValueSetter = new TableValueSetter();
        tableValueSetter.addField("fieldtype");
        tableValueSetter.addField("fieldcode");
        tableValueSetter.addField("fieldname");
        tableValueSetter.addField("fieldconfig");
        for (BizModelConfigFieldBo mainEntityField : mainEntityFields) {
            tableValueSetter.addRow(new Object[]{
                    mainEntityField.getFieldType(),
                    mainEntityField.getNumber(),
                    mainEntityField.getName(),
                    mainEntityField.getFieldRuleContent()});
        }
        model.beginInit();
        // Existing rows are removed first, so the copied fields replace them instead of being
        // added to them.
        model.deleteEntryData("entryentity");
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        model.endInit();
        getView().updateView("entryentity");
    }


    private static void setCaption(FormShowParameter formShowParameter) {
        // Only a new form (ADDNEW) gets the caption from the form configuration, in the current
        // locale.
        if (OperationStatus.ADDNEW.equals(formShowParameter.getStatus())) {
            LocaleString caption = formShowParameter.getFormConfig().getCaption();
            formShowParameter.setCaption(caption.getLocaleValue());
        }
    }


}
