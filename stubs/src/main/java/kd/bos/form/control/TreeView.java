// Stand-in for the platform's tree view control: a node click makes it the tree's current node.
package kd.bos.form.control;

import kd.bos.entity.datamodel.ITreeModel;

public class TreeView extends Control {
    private final ITreeModel model;

    public TreeView(ITreeModel model) {
        this.model = model;
    }

    public void treeNodeClick(Object parentId, Object nodeId) {
        model.setCurrentNodeId(nodeId);
    }
}
