// Stand-in for the platform's dispatch to other apps' services. The one service called here, the hrpi app's
// person service, gets a small working replacement over the store's hrpi_personuserrel records {person, user}.
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.bos.orm.query.QFilter;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        if ("hrpi".equals(appId) && "IHRPIPersonService".equals(serviceName) && "queryPersonInfoByUserIds".equals(methodName)) {
            return queryPersonInfoByUserIds((List<?>) params[0]);
        }
        throw new UnsupportedOperationException(appId + "." + serviceName + "." + methodName);
    }

    private static Map<String, Object> queryPersonInfoByUserIds(List<?> userIds) {
        Map<Long, Map<String, Long>> data = new HashMap<>();
        for (DynamicObject rel : Store.query("hrpi_personuserrel", new QFilter[] {new QFilter("user", "in", userIds)}, null)) {
            Map<String, Long> person = new HashMap<>();
            person.put("person", Values.toLong(rel.get("person")));
            data.put(Values.toLong(rel.get("user")), person);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }
}
