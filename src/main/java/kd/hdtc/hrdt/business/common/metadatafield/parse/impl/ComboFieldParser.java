/*
 * Reads combo field configuration, a list of dropdown items stored either as a bare JSON array or
 * under an "items" key. parseItems rebuilds each item into the popup's shape, and parseAlias joins
 * the item captions with commas.
 */
package kd.hdtc.hrdt.business.common.metadatafield.parse.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 下拉字段：配置内容为下拉项数组 [{caption, value, itemvisible}]
 */
public class ComboFieldParser extends AbstractFieldParser {

    @Override
    public String getMetaDataNumber() {
        return "hrdt_combofielditems";
    }

    @Override
    public Object parseItems(String content) {
        if (StringUtils.isEmpty(content)) {
            return null;
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (JSONObject item : items(content)) {
            // The caption becomes a map with only a zh_CN entry, holding the first text found in
            // the saved caption.
            Map<String, String> caption = new HashMap<>(2);
            caption.put("zh_CN", text(get(item, "caption")));
            Map<String, Object> map = new HashMap<>(4);
            map.put("caption", caption);
            map.put("value", get(item, "value"));
            Object visible = get(item, "itemvisible");
            // An item without itemvisible is treated as visible.
            map.put("itemvisible", visible == null ? Boolean.TRUE : visible);
            items.add(map);
        }
        return items;
    }

    @Override
    public String parseAlias(String content) {
        if (StringUtils.isEmpty(content)) {
            return "";
        }
        // [{caption:"A"},{caption:"B"}] gives "A,B". An item without a caption contributes an
        // empty piece between commas.
        return items(content).stream().map(item -> text(get(item, "caption"))).collect(Collectors.joining(","));
    }

    private static List<JSONObject> items(String content) {
        // Accepts both [..] and {items:[..]}. A scalar, or an object without an items array,
        // yields an empty list, so both callers return an empty result.
        Object json = JSON.parse(content);
        if (json instanceof JSONObject) {
            json = get((JSONObject) json, "items");
        }
        return json instanceof JSONArray ? ((JSONArray) json).toJavaList(JSONObject.class) : new ArrayList<>();
    }
}
