// Stand-in for the platform's tree list view: the list with its group tree.
package kd.bos.list;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.TreeView;

public interface ITreeListView {

    ITreeModel getTreeModel();

    TreeView getTreeView();

    void refreshTreeNode(Object nodeId);
}
