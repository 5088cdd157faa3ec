// Stand-in for the platform's app metadata cache: app menus, read from the host's records of the open entity
// bos_appmenu {number (menu id), app (app id), name, formid, type ("list": the menu opens formid's list)}.
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class AppMetadataCache {

    public static AppMenuInfo getAppMenuInfo(String appId, String menuId) {
        List<DynamicObject> rows = Store.query("bos_appmenu",
            new QFilter[] {new QFilter("app", "=", appId), new QFilter("number", "=", menuId)}, null);
        if (rows.isEmpty()) {
            return null;
        }
        DynamicObject menu = rows.get(0);
        return new AppMenuInfo(menuId, appId, new LocaleString(menu.getString("name")), menu.getString("formid"),
            "list".equals(menu.getString("type")));
    }
}
