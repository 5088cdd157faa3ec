package kd.hdtc.hrdt.tools;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdt.HostTest;

/** The data the modelling tools work on: a business unit offering person templates and entity models under it. */
abstract class ToolTest extends HostTest {
    static final long BIZ_TOOL = 1692173864764765184L, PERSON_TOOL = 1692182687508395008L, MASS_TOOL = 1692184033712205824L,
        CADRE_TOOL = 1813974162247768064L, MUL_TOOL = 1827609938260771840L;

    /** A business unit whose inherit rows offer the single-row person templates. */
    static DynamicObject unit() {
        DynamicObject unit = BusinessDataServiceHelper.newDynamicObject("hrdt_bizmodel");
        unit.set("number", "hrpi_unit");
        unit.set("bizmodeltype", 1686373805922075647L);
        for (String tpl : new String[] {"hrpi_nonlinetimeseqtpl", "hrpi_linetimeseqtpl"}) {
            unit.getDynamicObjectCollection("inheritentryentity").addNew()
                .set("inheritpath", save("bos_formmeta", "number", tpl, "name", tpl + "名", "dentityid", tpl));
        }
        SaveServiceHelper.save(new DynamicObject[] {unit});
        return unit;
    }

    /** An entity model of that main entity under the unit, with an enabled ability of each tool given. */
    static DynamicObject model(DynamicObject unit, String entity, long... tools) {
        DynamicObject model = save("hrdt_bizmodel", "number", entity + "_m", "name", entity + "模型", "parent", unit,
            "bizmodeltype", 1686373805922075648L, "mainentity", save("bos_entityobject", "number", entity, "name", entity + "名"));
        for (long tool : tools) {
            save("hrdt_bizmodelability", "bizmodel", model, "tool", tool, "enable", "1");
        }
        return model;
    }

    /** The ids of the business models that pass the filters. */
    static List<Object> models(List<QFilter> filters) {
        return Stream.of(BusinessDataServiceHelper.load("hrdt_bizmodel", "id", filters.toArray(new QFilter[0])))
            .map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    /** Opens the form as a tool page does: with its custom parameters (name, value, ...). */
    static FormView open(String form, Object... params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(form);
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1] instanceof DynamicObject
                ? String.valueOf(id((DynamicObject) params[i + 1])) : params[i + 1]);
        }
        return FormView.open(parameter);
    }
}
