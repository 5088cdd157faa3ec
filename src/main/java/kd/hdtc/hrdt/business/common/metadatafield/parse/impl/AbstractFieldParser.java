/*
 * Shared base for parsers whose saved configuration is JSON. parseItems hands the parsed object to
 * the popup unchanged, and the static helpers let subclasses read keys regardless of case and
 * flatten multilingual text for parseAlias.
 */
package kd.hdtc.hrdt.business.common.metadatafield.parse.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdt.business.common.metadatafield.parse.IMetaDataFieldParser;

/**
 * 配置内容为 JSON 的字段解析器
 */
public abstract class AbstractFieldParser implements IMetaDataFieldParser {

    /**
     * 弹窗的 value 参数：配置内容的 JSON 对象
     */
    @Override
    public Object parseItems(String content) {
        return toJsonObject(content);
    }

    /**
     * 配置内容解析为 JSON 对象，空内容为 null
     */
    protected static JSONObject toJsonObject(String content) {
        // Content that StringUtils reports as empty gives null instead of being parsed.
        return StringUtils.isEmpty(content) ? null : JSON.parseObject(content);
    }

    /**
     * 不区分大小写取属性值
     */
    protected static Object get(Map<String, Object> map, String key) {
        // Linear scan that returns the first key equal to the requested one ignoring case, so
        // "caption" also finds "Caption".
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * 多语文本（字符串，或语言到文本的对象）的文本
     */
    protected static String text(Object value) {
        // For a language map, returns the first non-null value in the map's iteration order:
        // {zh_CN: "Name"} gives "Name". An empty or all-null map gives "".
        if (value instanceof Map) {
            return ((Map<?, ?>) value).values().stream().filter(v -> v != null).map(String::valueOf).findFirst()
                .orElse("");
        }
        return value == null ? "" : String.valueOf(value);
    }
}
