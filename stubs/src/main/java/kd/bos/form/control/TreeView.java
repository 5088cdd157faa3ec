// Stand-in for the platform's tree view control: a node click makes it the tree's current node and refreshes
// the list's rows.
package kd.bos.form.control;

import kd.bos.entity.datamodel.ITreeModel;

public class TreeView extends Control {
    private final ITreeModel model;
    private final Runnable refreshList;

    public TreeView(ITreeModel model, Runnable refreshList) {
        this.model = model;
        this.refreshList = refreshList;
    }

    public void treeNodeClick(Object parentId, Object nodeId) {
        model.setCurrentNodeId(nodeId);
        refreshList.run();
    }
}
