/*
 * Writes and reads the JSON result that a tool records for a modelling step. toJson builds it from
 * created form numbers and the data ids under one entity, and the two analysis methods read either
 * list back as beans.
 */
package kd.hdtc.hrdt.business.domain.extendplatform.base.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 工具执行结果解析，结果格式：
 * {"meta": [{"number": "表单编码"}], "data": [{"number": "实体编码", "ids": [数据id]}]}
 */
public class ToolResultBo {

    private ToolResultBo() {
    }

    public static List<ToolResultDataBo> analysisJsonToData(String json) {
        return parse(json, "data", ToolResultDataBo.class);
    }

    public static List<ToolResultDynBo> analysisJsonToMeta(String json) {
        return parse(json, "meta", ToolResultDynBo.class);
    }

    /**
     * 结果内容：创建的表单与某实体下创建的数据
     */
    public static String toJson(List<String> metaNumbers, String dataNumber, List<?> ids) {
        JSONArray metas = new JSONArray();
        metaNumbers.forEach(number -> metas.add(new JSONObject(Map.of("number", number))));
        JSONObject result = new JSONObject();
        result.put("meta", metas);
        // The data array always holds exactly one entry. Map.of rejects nulls, so a null
        // dataNumber, null ids or null meta number throws NullPointerException.
        result.put("data", List.of(new JSONObject(Map.of("number", dataNumber, "ids", ids))));
        return result.toJSONString();
    }

    private static <T> List<T> parse(String json, String key, Class<T> type) {
        // Null, empty or blank input, or a missing key, gives a new empty list rather than null.
        if (StringUtils.isEmpty(json) || StringUtils.isEmpty(json.trim())) {
            return new ArrayList<>();
        }
        JSONArray array = JSON.parseObject(json, JSONObject.class).getJSONArray(key);
        return array == null ? new ArrayList<>() : array.toJavaList(type);
    }
}
