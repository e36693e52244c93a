/*
 * Tests the committee-organization tree list that opens on frame A. setUp clears DataStore, acts
 * as user 7 and grants that user two frames. It then saves two committee types and a two-level
 * committee chain under frame A. Each test opens the list through Driver with frame A's id as the
 * "id" custom parameter. The tests then check tree nodes, the focused node, the page cache and the
 * listed row keys after refreshes, node clicks and data changes. Clearing DataStore first keeps
 * records from earlier tests out of the node lists.
 */
package kd.tdc.tdcs.formplugin.web.comm;

import static kd.tdc.tdcs.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.standin.DataStore;
import kd.bos.standin.Driver;

/** 专委会架构树形列表。 */
class CommOrgTreeListTest {

    /**
     * Ids of the two frames, the T1 committee under frame A and its T2 child. The tests compare
     * tree node ids against these values' toString().
     */
    private Object frameA, frameB, topType, top, second;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // The user id must match the "user" value of the perm_grant rows, or the frames are not
        // granted to the current user.
        RequestContext.get().setCurrUserId(7L);
        frameA = save("tdcs_commframe", "number", "01", "name", "架构A").getPkValue();
        frameB = save("tdcs_commframe", "number", "02", "name", "架构B").getPkValue();
        // One grant per frame; a later test deletes frame B's grant to change the permitted frame
        // set after the tree was built.
        save("perm_grant", "user", 7L, "app", "tdcs", "entity", "tdcs_commorg", "dataid", frameA);
        save("perm_grant", "user", 7L, "app", "tdcs", "entity", "tdcs_commorg", "dataid", frameB);
        topType = save("tdcs_commorgtype", "number", "T1", "index", 10).getPkValue();
        Object secondType = save("tdcs_commorgtype", "number", "T2", "index", 20).getPkValue();
        top = save("tdcs_commorg", "name", "一级", "commframe", frameA, "commorgtype", topType).getPkValue();
        // parentcomm takes a list, so one committee can name several parents.
        second = save("tdcs_commorg", "name", "二级", "commframe", frameA, "commorgtype", secondType,
            "parentcomm", List.of(top)).getPkValue();
    }

    private ListView open() {
        ListShowParameter param = new ListShowParameter();
        param.setFormId("tdcs_commorgtreelist");
        param.setBillFormId("tdcs_commorg");
        // The frame id is passed as a string; the test at 58 expects the tree to focus that frame
        // and the page cache to hold it under "id".
        param.setCustomParam("id", String.valueOf(frameA));
        return (ListView) Driver.open(param);
    }

    @Test
    void treeListShowsFramesWithTheirCommitteesAndRefreshRebuildsIt() {
        ListView view = open();
        TreeView tree = view.getControl("treeview");
        // CommOrgFormTest.ids turns the node lists into id lists, so the order of frames and
        // committees is part of what is checked.
        assertEquals(List.of(frameA.toString(), frameB.toString()), CommOrgFormTest.ids(tree.getNodes()));
        TreeNode nodeA = tree.getNodes().get(0);
        assertEquals(List.of(top.toString()), CommOrgFormTest.ids(nodeA.getChildren()));
        assertEquals(List.of(second.toString()), CommOrgFormTest.ids(nodeA.getChildren().get(0).getChildren()));
        assertEquals(frameA.toString(), tree.getFocusNode().getId());
        assertEquals(frameA.toString(), view.getPageCache().get("id"));

        Driver.operate(view, "refresh");
        assertEquals(List.of(frameA.toString(), frameB.toString()), CommOrgFormTest.ids(tree.getNodes()));
        assertEquals(List.of(top.toString()), CommOrgFormTest.ids(tree.getNodes().get(0).getChildren()));
        // After the only child of top is deleted and the list refreshed, top's children are null
        // rather than an empty list.
        DeleteServiceHelper.delete("tdcs_commorg", new QFilter[] {new QFilter("id", "=", second)});
        Driver.operate(view, "refresh");
        assertEquals(null, tree.getNodes().get(0).getChildren().get(0).getChildren());
    }

    @Test
    void aTopTypeCommitteeThatAlsoListsAParentStaysUnderItsFrameAndThatParent() {
        // This committee has the top-level type but belongs to frame B and also lists top as
        // parent. It is expected directly under frame B and again under top, after second.
        Object both = save("tdcs_commorg", "name", "兼任", "commframe", frameB, "commorgtype", topType,
            "parentcomm", List.of(top)).getPkValue();
        TreeView tree = open().getControl("treeview");
        assertEquals(List.of(frameA.toString(), frameB.toString()), CommOrgFormTest.ids(tree.getNodes()));
        assertEquals(List.of(both.toString()), CommOrgFormTest.ids(tree.getNodes().get(1).getChildren()));
        assertEquals(List.of(second.toString(), both.toString()),
            CommOrgFormTest.ids(tree.getNodes().get(0).getChildren().get(0).getChildren()));
    }

    @Test
    void nodeClickRecordsTheFrameAndIsRefusedWhenTheFrameSetChanged() {
        ListView view = open();
        // Clearing the cached frame id shows that the click itself records it: clicking second,
        // which sits under frame A, stores frame A's id.
        view.getPageCache().put("id", null);
        Driver.treeNodeClick(view, "treeview", second.toString());
        assertEquals(frameA.toString(), view.getPageCache().get("id"));

        // Removing frame B's grant changes the permitted frame set without a refresh, so the next
        // click is refused with a notice asking to refresh the page.
        DeleteServiceHelper.delete("perm_grant", new QFilter[] {new QFilter("dataid", "=", frameB)});
        Driver.treeNodeClick(view, "treeview", frameA.toString());
        assertEquals("您的“专委会架构”权限或数据发生变化，请刷新页面。", view.getNotifications().get(0));
    }

    @Test
    void clickedNodeListsTheCommitteesBelowItAndTheRootUsesTheChosenFrame() {
        // The third committee has no type and hangs under second.
        Object third = save("tdcs_commorg", "name", "三级", "commframe", frameA, "parentcomm", List.of(second))
            .getPkValue();
        ListView view = open();
        // Clicking second lists only the committees below it, not second itself.
        Driver.treeNodeClick(view, "treeview", second.toString());
        assertEquals(List.of(third), view.getRowPks());

        Driver.treeNodeClick(view, "treeview", frameA.toString());
        Driver.operate(view, "refresh");
        // After frame A is chosen and the list refreshed, clicking the root lists second and
        // third, the committees below top.
        Driver.treeNodeClick(view, "treeview", String.valueOf(view.getTreeModel().getRoot().getId()));
        assertEquals(List.of(second, third), view.getRowPks());
    }
}
