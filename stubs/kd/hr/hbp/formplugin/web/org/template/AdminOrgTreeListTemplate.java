/* Stand-in for the HR layer's admin-org tree-list template: builds the org tree from the store and, on a node
   click, asks the plugin for the filter of that org and all orgs below it. */
package kd.hr.hbp.formplugin.web.org.template;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;
import kd.hr.hbp.formplugin.web.HRStandardTreeList;

public class AdminOrgTreeListTemplate extends HRStandardTreeList {

    private final OrgTreeModel orgTreeModel;

    public AdminOrgTreeListTemplate(OrgTreeModel orgTreeModel) {
        this.orgTreeModel = orgTreeModel;
    }

    protected boolean isShowDisable() {
        return true;
    }

    private List<DynamicObject> orgs() {
        QFilter filter = isShowDisable() ? null : new QFilter("enable", "=", "1");
        return DataStore.query(orgTreeModel.getMainEntity(), new QFilter[] {filter}, "number");
    }

    @Override
    public void initializeTree(EventObject e) {
        TreeNode root = new TreeNode(null, "root", "root", true);
        List<DynamicObject> orgs = orgs();
        addChildren(root, null, orgs);
        getTreeModel().setRoot(root);
        getTreeListView().getTreeView().addNode(root);
    }

    private static void addChildren(TreeNode node, Object parentId, List<DynamicObject> orgs) {
        for (DynamicObject org : orgs) {
            Object parent = org.getDynamicObject("parentorg") == null ? null : org.getDynamicObject("parentorg").getPkValue();
            if (parentId == null ? parent == null : parentId.equals(parent)) {
                TreeNode child = new TreeNode(node.getId(), String.valueOf(org.getPkValue()), org.getString("name"));
                node.addChild(child);
                addChildren(child, org.getPkValue(), orgs);
            }
        }
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        QFilter filter = buildNodeClickFilter(e);
        if (filter != null) {
            e.addQFilter(filter);
        }
    }

    protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent filterEvent) {
        return null;
    }

    /** 当前节点的组织及其下级组织的 id；根节点为全部组织 */
    protected List<Long> getAllOrgBoIdListFast() {
        Object nodeId = getTreeModel().getCurrentNodeId();
        TreeNode root = getTreeModel().getRoot();
        TreeNode node = root == null || nodeId == null ? root : root.getTreeNode(String.valueOf(nodeId));
        if (node == null) {
            return null;
        }
        List<Long> ids = new ArrayList<>();
        collect(node, ids);
        return ids;
    }

    private static void collect(TreeNode node, List<Long> ids) {
        if (node.getId().matches("\\d+")) {
            ids.add(Long.valueOf(node.getId()));
        }
        if (node.getChildren() != null) {
            node.getChildren().forEach(c -> collect(c, ids));
        }
    }
}
