// Stand-in for the platform's JSON serializer of plain objects: their bean properties as a map, through fastjson.
package kd.bos.dataentity.serialization;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class DcJsonSerializer {

    public DcJsonSerializer(ListDcxmlBinder binder) {
    }

    public Map<String, Object> serializeToMap(Object value, Object base) {
        return JSON.parseObject(JSON.toJSONString(value), JSONObject.class);
    }
}
