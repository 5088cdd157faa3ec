/*
 * Narrows and orders the business model list by the level of each model's type, using an optional
 * "level" show parameter.
 */
package kd.hdtc.hrdt.formplugin.web.extendplatform.list;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;

public class BizModelListPlugin extends HDTCDataBaseList {
    @Override
    public void setFilter(SetFilterEvent event) {
        String level = (String) this.getView().getFormShowParameter().getCustomParam("level");
        if (StringUtils.isNotEmpty(level)) {
            // A level of "2" keeps models whose type level is at most 2, and text that is not a
            // number makes parseInt throw.
            event.getQFilters().add(new QFilter("bizmodeltype.level", "<=", Integer.parseInt(level)));
        }
        event.setOrderBy("bizmodeltype.level asc");
    }
}
