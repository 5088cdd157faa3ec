package kd.hdtc.hrdt.extendplatform;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdt.HostTest;

/** Business models the extension platform's jobs work on: area hr > unit per > entity emp (main entity extp_emp). */
abstract class ExtendPlatformTest extends HostTest {
    static final long AREA = 1686373805922075645L;
    static final long SUBAREA = 1686373805922075646L;
    static final long UNIT = 1686373805922075647L;
    static final long ENTITY = 1686373805922075648L;

    DynamicObject area;
    DynamicObject unit;
    DynamicObject entity;

    void models() {
        area = save("hrdt_bizmodel", "number", "hr", "name", "人力", "description", "人力领域", "index", 1,
            "bizmodeltype", AREA);
        unit = save("hrdt_bizmodel", "number", "per", "name", "人员", "description", "", "index", 1,
            "parent", id(area), "bizmodeltype", UNIT);
        DynamicObject form = save("bos_entityobject", "number", "extp_emp");
        entity = save("hrdt_bizmodel", "number", "emp", "name", "员工", "index", 1, "parent", id(unit),
            "bizmodeltype", ENTITY, "mainentity", form);
    }

    /** A tool (its page: the menu of app "hr" that opens that form) and the model's ability of it. */
    DynamicObject tool(DynamicObject model, String number, String formId) {
        save("bos_appmenu", "number", number, "app", "hr", "name", number, "formid", formId);
        String address = "{\"key\":\"hr\",\"value\":\"" + number + "\"}";
        DynamicObject tool = save("hrdt_tool", "number", number, "name", number, "toolpageaddr", address,
            "formtoolpageaddr", address);
        save("hrdt_bizmodelability", "number", number, "name", number, "bizmodel", id(model), "type", "tool",
            "tool", id(tool), "enable", "1");
        return tool;
    }
}
