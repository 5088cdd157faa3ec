/*
 * Lists the business-model field types by their type string, each with a flag for whether it has
 * an extension-config popup, and answers that flag for a given type string.
 */
package kd.hdtc.hrdt.business.common.metadatafield;

import java.util.Arrays;

/**
 * 业务模型字段类型，extField 表示该类型有扩展配置（配置弹窗）
 */
public enum FieldTypeEnum {
    TEXT("TextField", true),
    LARGE_TEXT("LargeTextField", false),
    COMBO("ComboField", true),
    CHECKBOX("CheckBoxField", false),
    INTEGER("IntegerField", false),
    DECIMAL("DecimalField", true),
    DATE("DateField", false),
    BASEDATA("BasedataField", true);

    private final String type;
    private final boolean extField;

    FieldTypeEnum(String type, boolean extField) {
        this.type = type;
        this.extField = extField;
    }

    /**
     * 该字段类型是否有扩展配置，未知类型为 false
     */
    public static boolean getExtField(String type) {
        // Matching is exact and case-sensitive. "TextField" gives true, while "LargeTextField",
        // "textfield" and null give false.
        return Arrays.stream(values()).anyMatch(value -> value.type.equals(type) && value.extField);
    }
}
