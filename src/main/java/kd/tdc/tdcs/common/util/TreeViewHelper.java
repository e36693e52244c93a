/*
 * Builds the committee tree under the model's root. It makes one frame node per distinct parent id
 * among the top nodes, then attaches committee nodes recursively from the parent-id-to-children
 * map. A path set holds the ids on the current branch, so a cycle in the map cannot recurse
 * forever. initTreeView replaces the root's children with the new frames and returns the root.
 */
package kd.tdc.tdcs.common.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.tdc.tdcs.common.bo.NodeBo;

/**
 * 专委会架构树构造器：顶层为架构节点，其下按父子关系逐级挂专委会节点
 */
public final class TreeViewHelper {
    private final ITreeModel treeModel;

    private final List<NodeBo> topNodes;

    private final Map<String, List<NodeBo>> childrenMap;

    /**
     * @param treeModel   树模型，其根节点承载构造出的架构节点
     * @param topNodes    顶层节点列表，按 parentId 去重得到架构节点
     * @param childrenMap 父节点 id 到子节点列表
     */
    public TreeViewHelper(ITreeModel treeModel, List<NodeBo> topNodes, Map<String, List<NodeBo>> childrenMap) {
        this.treeModel = treeModel;
        this.topNodes = topNodes;
        this.childrenMap = childrenMap;
    }

    /**
     * 构造整棵树，返回模型的根节点
     */
    public TreeNode initTreeView() {
        TreeNode root = treeModel.getRoot();
        List<TreeNode> frames = new ArrayList<>(topNodes.size());
        Set<String> frameIds = new HashSet<>(16);
        for (NodeBo bo : topNodes) {
            // Top nodes that share a parent id create a single frame, and the first such node
            // supplies the frame's name.
            if (!frameIds.add(bo.getParentId())) {
                continue;
            }
            TreeNode frame = new TreeNode(root.getId(), bo.getParentId(), bo.getParentName());
            // The frame's own id seeds the path, so a child that points back to the frame is
            // skipped.
            Set<String> path = new HashSet<>(8);
            path.add(bo.getParentId());
            addChildren(frame, path);
            frames.add(frame);
        }
        root.setChildren(frames);
        return root;
    }

    private void addChildren(TreeNode parent, Set<String> path) {
        List<NodeBo> children = childrenMap.get(parent.getId());
        if (children == null) {
            return;
        }
        for (NodeBo bo : children) {
            // An id already on the current branch is skipped, so A→B→A stops at the second A.
            if (!path.add(bo.getId())) {
                continue;
            }
            TreeNode child = new TreeNode(parent.getId(), bo.getId(), bo.getName());
            addChildren(child, path);
            // The id is removed after recursion, so the check covers only ancestors and the same
            // id may still appear under other branches.
            path.remove(bo.getId());
            // Each child is attached only after its subtree has been built.
            parent.addChild(child);
        }
    }
}
