// Stand-in for the platform's tree model of a tree list: the group tree beside the list.
package kd.bos.entity.datamodel;

import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {

    Object getCurrentNodeId();

    void setCurrentNodeId(Object nodeId);

    GroupProp getGroupProp();

    TreeNode getRoot();

    IOperationResult deleteGroup(Object[] nodeIds);

    void deleteNode(TreeNode node, boolean refresh);

    void refreshNode(Object nodeId);
}
