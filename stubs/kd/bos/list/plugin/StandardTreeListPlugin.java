/* Stand-in for the platform's tree-list plugin base: the left tree, its node clicks and the filters they build. */
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;

/**
 * setView caches the tree-list view, or null for a non-list view, and getTreeModel then throws
 * NullPointerException.
 */
public class StandardTreeListPlugin extends AbstractListPlugin implements TreeNodeClickListener {

    protected ITreeListView treeListView;

    /** 平台绑定视图时也给出树形列表视图 */
    @Override
    public void setView(IFormView view) {
        super.setView(view);
        treeListView = view instanceof IListView ? ((IListView) view).getTreeListView() : null;
    }

    public ITreeListView getTreeListView() {
        return treeListView;
    }

    public ITreeModel getTreeModel() {
        return getTreeListView().getTreeModel();
    }

    public void initializeTree(EventObject e) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
    }
}
