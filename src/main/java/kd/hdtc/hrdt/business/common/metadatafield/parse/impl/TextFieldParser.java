/*
 * Reads text field configuration. The alias shows the saved length range in brackets.
 */
package kd.hdtc.hrdt.business.common.metadatafield.parse.impl;

import com.alibaba.fastjson.JSONObject;

/**
 * 文本字段：配置内容为 {MinLength: 最小长度, MaxLength: 最大长度}
 */
public class TextFieldParser extends AbstractFieldParser {

    @Override
    public String getMetaDataNumber() {
        return "hrdt_textitems";
    }

    @Override
    public String parseAlias(String content) {
        JSONObject json = toJsonObject(content);
        // {MinLength: 1, MaxLength: 50} gives "[1,50]". A missing bound prints as "null", because
        // string concatenation renders null that way.
        return json == null ? "" : "[" + json.get("MinLength") + "," + json.get("MaxLength") + "]";
    }
}
