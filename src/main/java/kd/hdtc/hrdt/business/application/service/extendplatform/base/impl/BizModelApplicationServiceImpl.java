/*
 * Describes a business model's main entity for configuration screens. It reads the model row from
 * hrdt_bizmodel, then walks the main entity's metadata properties and turns each one into a
 * BizModelConfigFieldBo. getFieldType maps each property class to a field type name, or to null
 * for properties that are not fields. getFieldRuleContent builds the JSON config for combo and
 * basedata properties. A field counts as inherited when its name also appears in the parent entity
 * named by the inherit path.
 */
package kd.hdtc.hrdt.business.application.service.extendplatform.base.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdt.business.application.service.extendplatform.base.IBizModelApplicationService;
import kd.hdtc.hrdt.business.domain.extendplatform.base.model.BizModelConfigFieldBo;
import kd.hdtc.hrdt.business.domain.extendplatform.base.model.BizModelMainEntityBo;

/**
 * 业务模型应用服务实现
 */
public class BizModelApplicationServiceImpl implements IBizModelApplicationService {

    /**
     * Returns null for a null id or a missing model row. When the model has no main entity number,
     * it returns the Bo with name, description and unit but no fields.
     */
    @Override
    public BizModelMainEntityBo getMainEntityInfoByBizModelId(Long bizModelId, boolean withInherited) {
        if (bizModelId == null) {
            return null;
        }
        DynamicObject bizModel = QueryServiceHelper.queryOne("hrdt_bizmodel",
            "id,name,description,parent.id as unit,mainentity.number as entitynumber",
            new QFilter[] {new QFilter("id", "=", bizModelId)});
        if (bizModel == null) {
            return null;
        }
        BizModelMainEntityBo mainEntity = new BizModelMainEntityBo();
        // getLong gives 0 when parent is empty, so 0 is mapped to null to mean no unit. For
        // example, a top-level model with parent id 0 gets bizModelUnit null.
        long unit = bizModel.getLong("unit");
        mainEntity.setBizModelUnit(unit == 0L ? null : unit);
        mainEntity.setName(bizModel.getString("name"));
        mainEntity.setDescription(bizModel.getString("description"));
        String entityNumber = bizModel.getString("entitynumber");
        if (StringUtils.isEmpty(entityNumber)) {
            return mainEntity;
        }
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        String parentNumber = entityType.getInheritPath();
        mainEntity.setParentId(parentNumber);
        // With no inherit path, the empty collection makes every field non-inherited.
        DataEntityPropertyCollection parentProperties = StringUtils.isEmpty(parentNumber) ? new DataEntityPropertyCollection()
            : MetadataServiceHelper.getDataEntityType(parentNumber).getProperties();
        for (IDataEntityProperty property : entityType.getProperties()) {
            String fieldType = getFieldType(property);
            // Entries and reference-id longs (getFieldType null) and the primary key are skipped,
            // so only real fields are listed.
            if (fieldType == null || property == entityType.getPrimaryKey()) {
                continue;
            }
            // 父表单实体有该字段即为继承字段，其余为在模板上扩展的字段
            boolean inherit = parentProperties.containsKey(property.getName());
            // When withInherited is false, only the fields added on top of the parent form remain.
            if (inherit && !withInherited) {
                continue;
            }
            BizModelConfigFieldBo field = new BizModelConfigFieldBo();
            field.setFieldType(fieldType);
            field.setNumber(property.getName());
            // The cast assumes every property of the entity type is a DynamicProperty.
            field.setName(((DynamicProperty)property).getDisplayName().getLocaleValue());
            field.setFieldRuleContent(getFieldRuleContent(property));
            field.setInherit(inherit);
            // ext is true only for a non-inherited field when a parent exists. On a form with no
            // parent, every field has inherit=false and ext=false.
            field.setExt(!inherit && StringUtils.isNotEmpty(parentNumber));
            mainEntity.getMainEntityFields().add(field);
        }
        return mainEntity;
    }

    /**
     * 字段类型，分录与引用id属性不是字段，为 null
     */
    private static String getFieldType(IDataEntityProperty property) {
        // Branches are tested top to bottom and the first match wins. A property that is an
        // instance of several of these classes gets the earliest type listed, so MulBasedataProp
        // and GroupProp are checked before BasedataProp.
        if (property instanceof MulBasedataProp) {
            return "MulBasedataField";
        } else if (property instanceof EntryProp || property instanceof LongProp && ((LongProp)property).isRefId()) {
            return null;
        } else if (property instanceof GroupProp) {
            return "GroupField";
        } else if (property instanceof BasedataProp) {
            return "BasedataField";
        } else if (property instanceof ComboProp) {
            return "ComboField";
        } else if (property instanceof TextProp) {
            return "TextField";
        } else if (property instanceof LargeTextProp) {
            return "LargeTextField";
        } else if (property instanceof BooleanProp) {
            return "CheckBoxField";
        } else if (property instanceof IntegerProp) {
            return "IntegerField";
        } else if (property instanceof LongProp) {
            return "BigIntField";
        } else if (property instanceof DecimalProp) {
            return "DecimalField";
        } else if (property instanceof DateTimeProp) {
            return "DateField";
        }
        // Any property class not matched above is reported as a text field.
        return "TextField";
    }

    /**
     * 由元数据得到字段配置内容，格式同字段配置弹窗返回的 value
     */
    private static String getFieldRuleContent(IDataEntityProperty property) {
        // Combo properties give a JSON array with one object per item, each marked visible. For
        // example, an item captioned Yes with value 1 becomes
        // {"caption":"Yes","value":"1","itemvisible":true}.
        if (property instanceof ComboProp) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (ComboItem comboItem : ((ComboProp)property).getComboItems()) {
                Map<String, Object> item = new HashMap<>(4);
                item.put("caption", comboItem.getCaption().getLocaleValue());
                item.put("value", comboItem.getValue());
                item.put("itemvisible", Boolean.TRUE);
                items.add(item);
            }
            return SerializationUtils.toJsonString(items);
        } else if (property instanceof BasedataProp && !(property instanceof GroupProp)) {
            String baseEntityId = ((BasedataProp)property).getBaseEntityId();
            Map<String, Object> item = new HashMap<>(4);
            item.put("value", baseEntityId);
            // id is the form metadata id found by entity id, or null when no bos_formmeta row
            // matches.
            DynamicObject formMeta = QueryServiceHelper.queryOne("bos_formmeta", "id",
                new QFilter[] {new QFilter("dentityid", "=", baseEntityId)});
            item.put("id", formMeta == null ? null : formMeta.getString("id"));
            MainEntityType baseEntityType = MetadataServiceHelper.getDataEntityType(baseEntityId);
            // The caption falls back to the base entity id when the entity type has no display
            // name.
            item.put("caption", baseEntityType.getDisplayName() == null ? baseEntityId
                : baseEntityType.getDisplayName().getLocaleValue());
            return SerializationUtils.toJsonString(item);
        }
        // Other property types carry no rule content.
        return null;
    }
}
