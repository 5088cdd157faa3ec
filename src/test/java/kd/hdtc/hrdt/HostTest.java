package kd.hdtc.hrdt;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.host.Store;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Base of the tests: a new store (preset records and the current user only), empty databases and a new session for
 * each test, and a short way to save records as the data a job works on.
 */
public abstract class HostTest {

    @BeforeEach
    void newHost() {
        SessionManager.getCurrent().clear();
        System.clearProperty("kd.user.id");
        System.clearProperty("kd.user.name");
        System.clearProperty("kd.env.prod");
        System.clearProperty("kd.isv");
        Store.reset();
        DB.reset();
    }

    /** Saves a record of the entity with the given property / value pairs and returns it (with its id). */
    protected static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            record.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {record});
        return record;
    }

    protected static long id(DynamicObject record) {
        return (Long) record.getPkValue();
    }
}
