/* Stand-in for the platform's tree-list view: the list's left tree and its model. */
package kd.bos.list;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.TreeView;

public interface ITreeListView {

    TreeView getTreeView();

    ITreeModel getTreeModel();

    void refreshTreeView();

    IListView getListView();
}
