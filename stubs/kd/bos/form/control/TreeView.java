/* Stand-in for the platform's tree control: the nodes it shows, focus, expanded and checked nodes. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;

public class TreeView extends Control {

    private final List<TreeNode> nodes = new ArrayList<>();

    private final List<String> expanded = new ArrayList<>();

    private final List<String> checked = new ArrayList<>();

    private TreeNode focusNode;

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        addListener(listener);
    }

    /** 根级节点（替身查看用） */
    public List<TreeNode> getNodes() {
        return nodes;
    }

    /** 在全部节点中按 id 查找 */
    public TreeNode findNode(String id) {
        for (TreeNode node : nodes) {
            TreeNode found = node.getTreeNode(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void addNode(TreeNode node) {
        TreeNode parent = node.getParentid() == null ? null : findNode(node.getParentid());
        if (parent == null) {
            nodes.add(node);
        } else {
            parent.addChild(node);
        }
    }

    public void addNodes(List<TreeNode> list) {
        list.forEach(this::addNode);
    }

    public void deleteAllNodes() {
        nodes.clear();
        checked.clear();
        focusNode = null;
    }

    public void deleteNodes(List<String> ids) {
        for (String id : ids) {
            nodes.removeIf(n -> id.equals(n.getId()));
            nodes.forEach(n -> removeBelow(n, id));
        }
    }

    private static void removeBelow(TreeNode node, String id) {
        if (node.getChildren() != null) {
            node.deleteChildNode(id);
            node.getChildren().forEach(c -> removeBelow(c, id));
        }
    }

    public void focusNode(TreeNode node) {
        focusNode = node;
    }

    public TreeNode getFocusNode() {
        return focusNode;
    }

    public void expand(String nodeId) {
        expanded.add(nodeId);
    }

    public List<String> getExpanded() {
        return expanded;
    }

    public void checkNodes(List<TreeNode> list) {
        list.forEach(n -> checked.add(n.getId()));
    }

    public void uncheckNodes(List<String> ids) {
        checked.removeAll(ids);
    }

    /** 勾选的节点 id（用户勾选由驱动写入） */
    public List<String> getCheckedNodeIds() {
        return checked;
    }

    /** 用户勾选的节点 */
    public TreeState getTreeState() {
        return new TreeState(checked);
    }

    /**
     * In this stub the flag is ignored and nothing changes, while the platform's tree shows or
     * hides its root node according to it.
     */
    public void setRootVisible(boolean visible) {
    }
}
