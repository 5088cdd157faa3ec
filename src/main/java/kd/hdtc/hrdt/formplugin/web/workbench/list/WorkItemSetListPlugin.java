/*
 * Lists work item configurations, adding to the inherited filter a sort by index, then number,
 * then entry sequence.
 */
package kd.hdtc.hrdt.formplugin.web.workbench.list;

import kd.bos.form.events.SetFilterEvent;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;

/**
 * 描述：工作项配置列表插件
 */
public class WorkItemSetListPlugin extends HDTCDataBaseList {
	@Override
	public void setFilter(SetFilterEvent event) {
		super.setFilter(event);
		//设置工作项排序
		event.setOrderBy("index asc,number asc,entryentity.seq asc");
	}
}
