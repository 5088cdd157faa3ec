/*
 * Sorts tree list nodes by index and then number, both ascending, by putting an order into the
 * tree model's query parameters on each refresh.
 */
package kd.hdtc.hrdt.formplugin.web.extendplatform.list;

import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.list.TreeListModel;

public class BizModelToolTreeListPlugin extends StandardTreeListPlugin {

	/**
	 * 刷新节点
	 * @param e
	 */
	@Override
	public void refreshNode(RefreshNodeEvent e) {
		TreeListModel treeModel = (TreeListModel) this.getTreeModel();
		treeModel.getQueryParas().put("order", "index asc,number asc");
		// The order is set first so that the standard refresh runs with it.
		super.refreshNode(e);
	}

}
