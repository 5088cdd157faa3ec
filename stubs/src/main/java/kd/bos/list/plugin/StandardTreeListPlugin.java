// Stand-in for the platform's tree list plug-in base: the tree model and tree list view of its list, and the
// tree's events. By default a tree node keeps the list to the rows of that group and its sub-groups.
package kd.bos.list.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.host.Values;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;

public class StandardTreeListPlugin extends AbstractListPlugin {
    protected ITreeListView treeListView;

    @Override
    public void setView(kd.bos.form.IFormView view) {
        super.setView(view);
        this.treeListView = (ListView) view;
    }

    public ITreeListView getTreeListView() {
        return treeListView;
    }

    public ITreeModel getTreeModel() {
        return treeListView.getTreeModel();
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        ITreeModel model = getTreeModel();
        TreeNode node = model.getRoot().getTreeNode(Values.toStr(e.getNodeId()));
        if (node == null || TreeListModel.ROOT_ID.equals(node.getId()) || model.getGroupProp() == null) {
            return;
        }
        List<Object> ids = new ArrayList<>();
        collect(node, ids);
        e.addQFilter(new QFilter(model.getGroupProp().getName() + ".id", "in", ids));
    }

    private void collect(TreeNode node, List<Object> ids) {
        ids.add(Values.toLong(node.getId()));
        node.getChildren().forEach(c -> collect(c, ids));
    }

    public void refreshNode(RefreshNodeEvent e) {
        getTreeModel().refreshNode(e.getNodeId());
    }

    public void treeToolbarClick(EventObject e) {
    }
}
