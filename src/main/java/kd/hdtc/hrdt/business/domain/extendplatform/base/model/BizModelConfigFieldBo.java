/*
 * Describes one main-entity field of a business model: its type, number and name, the saved
 * configuration content that the field parsers read, and two flags, inherit and ext.
 */
package kd.hdtc.hrdt.business.domain.extendplatform.base.model;

/**
 * 业务模型主实体字段
 */
public class BizModelConfigFieldBo {

    /**
     * 字段类型，如 TextField、ComboField、BasedataField
     */
    private String fieldType;
    private String number;
    private String name;
    /**
     * 字段配置内容（与字段配置弹窗返回的 value 同格式）
     */
    private String fieldRuleContent;
    private boolean inherit;
    private boolean ext;

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFieldRuleContent() {
        return fieldRuleContent;
    }

    /**
     * The content has the JSON shape of that type's popup value. For DecimalField that is {scale:
     * 2}, which DecimalFieldParser shows as "2".
     */
    public void setFieldRuleContent(String fieldRuleContent) {
        this.fieldRuleContent = fieldRuleContent;
    }

    public boolean isInherit() {
        return inherit;
    }

    public void setInherit(boolean inherit) {
        this.inherit = inherit;
    }

    public boolean isExt() {
        return ext;
    }

    public void setExt(boolean ext) {
        this.ext = ext;
    }
}
