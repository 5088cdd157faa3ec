// Stand-in for the platform's app metadata service: an app's function packets, read from the host's records of
// the open entity bos_funcpacket {id (text), app (app id), name}.
package kd.bos.servicehelper.devportal;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class AppMetaServiceHelper {

    public static AppFunctionPacketElement getFunctionPacketById(String packetId, String appId, boolean includeDisabled) {
        List<DynamicObject> rows = Store.query("bos_funcpacket",
            new QFilter[] {new QFilter("number", "=", packetId), new QFilter("app", "=", appId)}, null);
        return rows.isEmpty() ? null : new AppFunctionPacketElement(packetId, new LocaleString(rows.get(0).getString("name")));
    }
}
