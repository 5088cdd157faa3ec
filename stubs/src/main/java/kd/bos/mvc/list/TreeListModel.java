// Stand-in for the platform's tree list model: the group tree built from the list entity's group records
// (their "parent" and the query's "order"), below a root node "0"; a group that records refer to is not deleted.
package kd.bos.mvc.list;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public class TreeListModel implements ITreeModel {
    public static final String ROOT_ID = "0";
    private final GroupProp groupProp;
    private Map<String, Object> queryParas = new HashMap<>();
    private Object currentNodeId = ROOT_ID;
    private TreeNode root;

    public TreeListModel(GroupProp groupProp) {
        this.groupProp = groupProp;
    }

    public Map<String, Object> getQueryParas() {
        return queryParas;
    }

    public void setQueryParas(Map<String, Object> queryParas) {
        this.queryParas = queryParas;
    }

    public Object getCurrentNodeId() {
        return currentNodeId;
    }

    public void setCurrentNodeId(Object nodeId) {
        this.currentNodeId = nodeId;
    }

    public GroupProp getGroupProp() {
        return groupProp;
    }

    public TreeNode getRoot() {
        if (root == null) {
            refreshNode(ROOT_ID);
        }
        return root;
    }

    /** Builds the tree again from the store. */
    public void refreshNode(Object nodeId) {
        root = new TreeNode(null, ROOT_ID, "");
        if (groupProp == null) {
            return;
        }
        List<DynamicObject> groups = Store.query(groupProp.getBaseEntityId(), null, (String) queryParas.get("order"));
        Map<String, TreeNode> nodes = new HashMap<>();
        for (DynamicObject g : groups) {
            nodes.put(Values.toStr(g.getPkValue()), new TreeNode(null, Values.toStr(g.getPkValue()), g.getString("name")));
        }
        for (DynamicObject g : groups) {
            TreeNode node = nodes.get(Values.toStr(g.getPkValue()));
            IDataEntityProperty parentProp = g.getDataEntityType().getProperty("parent");
            String parentId = parentProp == null ? null : Values.toStr(g.getRaw("parent") instanceof DynamicObject
                ? ((DynamicObject) g.getRaw("parent")).getPkValue() : g.getRaw("parent"));
            TreeNode parent = parentId == null ? null : nodes.get(parentId);
            node.setParentid(parent == null ? ROOT_ID : parentId);
            (parent == null ? root : parent).getChildren().add(node);
        }
    }

    /** Deletes the groups of those ids from the store; a group that records of the list's entity refer to stays. */
    public IOperationResult deleteGroup(Object[] nodeIds) {
        OperationResult result = new OperationResult();
        StringBuilder refused = new StringBuilder();
        for (Object id : nodeIds) {
            QFilter used = new QFilter(groupProp.getName() + ".id", "=", Values.toLong(id));
            if (!Store.query(groupProp.getParent().getName(), new QFilter[] {used}, null).isEmpty()) {
                DynamicObject group = Store.load(groupProp.getBaseEntityId(), id);
                refused.append(String.format("分组“%s”已被引用，不能删除。", group.getString("name")));
            } else if (DeleteServiceHelper.delete(groupProp.getBaseEntityId(), new QFilter[] {new QFilter("id", "=", Values.toLong(id))}) > 0) {
                result.getSuccessPkIds().add(id);
            }
        }
        result.setSuccess(refused.length() == 0 && !result.getSuccessPkIds().isEmpty());
        result.setMessage(refused.length() == 0 ? null : refused.toString());
        return result;
    }

    /**
     * The refresh flag is ignored here, and the node is only unlinked from its parent in memory;
     * nothing is deleted from the store.
     */
    public void deleteNode(TreeNode node, boolean refresh) {
        TreeNode parent = getRoot().getTreeNode(node.getParentid());
        if (parent != null) {
            parent.getChildren().remove(node);
        }
    }
}
