/*
 * Limits the business model type list to types at or above an optional "level" show parameter;
 * with no level, every type is listed.
 */
package kd.hdtc.hrdt.formplugin.web.extendplatform.list;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;

public class BizModelTypeListPlugin extends HDTCDataBaseList {
    @Override
    public void setFilter(SetFilterEvent event) {
        String level = (String) this.getView().getFormShowParameter().getCustomParam("level");
        if (StringUtils.isNotEmpty(level)) {
            // For example, "2" keeps types with level 2 and higher, and a value that is not a
            // number makes parseInt throw.
            event.getQFilters().add(new QFilter("level", ">=", Integer.parseInt(level)));
        }
    }
}
