/*
 * Narrows the list query so it shows only rows whose bizmodel number is not equal to the empty
 * string.
 */
package kd.hdtc.hrdt.formplugin.web.common.list;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;

/**
 * 人事档案工具列表插件，过滤掉业务模型编码为空的数据
 */
public class PersonFileToolCommonListPlugin extends HDTCDataBaseList
{
    @Override
    public void setFilter(SetFilterEvent e)
    {
        e.getQFilters().add(new QFilter("bizmodel.number", "!=", ""));
    }
}
