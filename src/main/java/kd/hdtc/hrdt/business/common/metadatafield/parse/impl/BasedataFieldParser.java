/*
 * Reads base-data field configuration. The popup gets the parsed JSON unchanged, and the alias is
 * the caption's text.
 */
package kd.hdtc.hrdt.business.common.metadatafield.parse.impl;

import com.alibaba.fastjson.JSONObject;

/**
 * 基础资料字段：配置内容为 {value: 实体id, id: 表单id, caption: 名称}
 */
public class BasedataFieldParser extends AbstractFieldParser {

    @Override
    public String getMetaDataNumber() {
        return "hrdt_basedatafielditems";
    }

    @Override
    public String parseAlias(String content) {
        JSONObject json = toJsonObject(content);
        // No configuration gives "", and so does a missing caption key, through text(null).
        return json == null ? "" : text(get(json, "caption"));
    }
}
