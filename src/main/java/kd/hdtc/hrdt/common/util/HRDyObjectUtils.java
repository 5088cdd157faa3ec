/*
 * Static helper for reading large-text fields. The private constructor stops instantiation.
 */
package kd.hdtc.hrdt.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 动态对象工具
 */
public class HRDyObjectUtils {

    private HRDyObjectUtils() {
    }

    /**
     * 大文本字段的完整内容：有 key_tag 属性且有值时取它，否则取字段本身
     */
    public static String getBigText(DynamicObject dynamicObject, String key) {
        // For the key "remark" the companion property is "remark_tag". An empty tag value falls
        // back to the field itself.
        String tagKey = key + "_tag";
        if (dynamicObject.containsProperty(tagKey) && StringUtils.isNotEmpty(dynamicObject.getString(tagKey))) {
            return dynamicObject.getString(tagKey);
        }
        return dynamicObject.getString(key);
    }
}
