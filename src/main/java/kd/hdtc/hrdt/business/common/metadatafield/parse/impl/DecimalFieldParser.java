/*
 * Reads decimal field configuration. The alias is the saved scale as text, so {scale: 2} gives
 * "2".
 */
package kd.hdtc.hrdt.business.common.metadatafield.parse.impl;

import com.alibaba.fastjson.JSONObject;

/**
 * 小数字段：配置内容为 {scale: 精度}
 */
public class DecimalFieldParser extends AbstractFieldParser {

    @Override
    public String getMetaDataNumber() {
        return "hrdt_decimalitems";
    }

    @Override
    public String parseAlias(String content) {
        JSONObject json = toJsonObject(content);
        // Missing content or a missing scale gives "". Unlike the get helper, this key lookup is
        // case-sensitive.
        return json == null || json.get("scale") == null ? "" : String.valueOf(json.get("scale"));
    }
}
