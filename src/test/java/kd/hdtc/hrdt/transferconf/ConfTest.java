/*
 * Shared fixtures for the config tests: groups and items saved with order and preset flags, a sync
 * of every group and item to the config center through the domain service, the config item list
 * opened as a user would, and a check of whether a record is still stored by primary key.
 */
package kd.hdtc.hrdt.transferconf;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hdtc.hrdt.HostTest;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.domain.transfer.configitem.IConfigItemDomainService;

/** Groups, config items and their config-center copies, and the config item list as a user opens it. */
abstract class ConfTest extends HostTest {

    /**
     * A null parent makes a top group; orderfield sets the order the tree nodes follow.
     */
    static DynamicObject group(String name, Object parent, int order) {
        return save("hrdt_configgroup", "number", name, "name", name, "parent", parent, "orderfield", order);
    }

    /**
     * The group is stored by its primary key; preset marks a system preset item, which delete must
     * refuse.
     */
    static DynamicObject item(String name, DynamicObject group, int order, boolean preset) {
        return save("hrdt_configitems", "number", name, "name", name, "group", group.getPkValue(),
                "orderfield", order, "issyspreset", preset);
    }

    /** What the config center holds after a sync of every group and item. */
    static void syncAll() {
        // The tree is synced before the items, since an item whose group is not in the config
        // center fails to sync.
        IConfigItemDomainService service = ServiceFactory.getService(IConfigItemDomainService.class);
        service.syncConfigTree();
        service.syncConfigItem();
    }

    static ListView list() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("hrdt_configitems");
        return (ListView) FormView.open(parameter);
    }

    static List<String> numbers(List<DynamicObject> records) {
        return records.stream().map(r -> r.getString("number")).collect(Collectors.toList());
    }

    /**
     * True when that entity still holds a record with this primary key, so deletions can be
     * checked in either store.
     */
    static boolean held(String entity, DynamicObject record) {
        return kd.bos.host.Store.load(entity, record.getPkValue()) != null;
    }
}
