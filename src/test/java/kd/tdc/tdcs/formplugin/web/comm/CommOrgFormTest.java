package kd.tdc.tdcs.formplugin.web.comm;

import static kd.tdc.tdcs.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.DataStore;
import kd.bos.standin.Driver;

/** 专委会组织表单：职位体系树、增删、搜索、变更、查看。 */
class CommOrgFormTest {

    private Object frame;

    private Object topType;

    private Object seq1;

    private Object family1;

    private Object class1;

    private Object class2;

    private Object seq2;

    private Object family2;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        RequestContext.get().setCurrUserId(7L);
        frame = save("tdcs_commframe", "number", "01", "name", "架构A").getPkValue();
        save("perm_grant", "user", 7L, "app", "tdcs", "entity", "tdcs_commorg", "dataid", frame);
        topType = save("tdcs_commorgtype", "number", "T1", "index", 10).getPkValue();
        save("tdcs_commorgtype", "number", "T2", "index", 20);
        seq1 = save("hbjm_jobseqhr", "name", "技术序列").getPkValue();
        seq2 = save("hbjm_jobseqhr", "name", "管理序列").getPkValue();
        family1 = save("hbjm_jobfamilyhr", "name", "研发族", "jobseq", seq1).getPkValue();
        family2 = save("hbjm_jobfamilyhr", "name", "经营族", "jobseq", seq2).getPkValue();
        class1 = save("hbjm_jobclasshr", "name", "软件", "jobclasslevel", "1", "jobseq", seq1, "jobfamily", family1)
            .getPkValue();
        class2 = save("hbjm_jobclasshr", "name", "后端", "jobclasslevel", "2", "jobseq", seq1, "jobfamily", family1,
            "parent", class1).getPkValue();
    }

    private FormView openNew() {
        BillShowParameter param = new BillShowParameter();
        param.setFormId("tdcs_commorg");
        param.setStatus(OperationStatus.ADDNEW);
        param.setCustomParam("id", String.valueOf(frame));
        return Driver.open(param);
    }

    private static List<String> ids(List<TreeNode> nodes) {
        return nodes == null ? List.of() : nodes.stream().map(TreeNode::getId).collect(Collectors.toList());
    }

    @Test
    void newCommitteeGetsItsFrameAndTheWholeJobCatalogue() {
        FormView view = openNew();
        assertEquals(frame, ((DynamicObject) view.getModel().getValue("commframe")).getPkValue());
        TreeView left = view.getControl("jobscmtree");
        assertEquals(List.of(seq1 + "", seq2 + ""), ids(left.getNodes()));
        TreeNode family = left.getNodes().get(0).getChildren().get(0);
        assertEquals(seq1 + ":jobfamily" + family1, family.getId());
        assertEquals(seq1 + ":jobclass" + class1, family.getChildren().get(0).getId());
        assertEquals(seq1 + ":jobclass" + class2, family.getChildren().get(0).getChildren().get(0).getId());
        assertTrue(((TreeView) view.getControl("jobviewtree")).getNodes().isEmpty());
    }

    private static List<List<Object>> entry(FormView view) {
        return view.getModel().getDataEntity().getDynamicObjectCollection("jobscmentry").stream()
            .map(r -> List.<Object>of(r.getLong("jobseq.id"), r.getLong("jobfamily.id"), r.getLong("jobclass.id")))
            .collect(Collectors.toList());
    }

    @Test
    void addingAndRemovingJobsRebuildsTheRightTreeAndTheEntry() {
        FormView view = openNew();
        Driver.click(view, "btn_addjobscm");
        assertEquals("请勾选数据后再进行操作。", view.getNotifications().get(0));

        Driver.checkTreeNodes(view, "jobscmtree", seq1 + ":jobclass" + class2, seq2 + ":jobfamily" + family2);
        Driver.click(view, "btn_addjobscm");
        TreeView right = view.getControl("jobviewtree");
        List<TreeNode> top = right.getNodes().get(0).getChildren();
        assertEquals(List.of(seq1 + "", seq2 + ""), ids(top));
        assertEquals(List.of(List.of(seq1, family1, class2), List.of(seq2, family2, 0L)), entry(view));

        Driver.checkTreeNodes(view, "jobviewtree", seq1 + ":jobclass" + class2);
        Driver.click(view, "btn_removejobscm");
        assertEquals(List.of(List.of(seq1, family1, class1), List.of(seq2, family2, 0L)), entry(view));
    }

    @Test
    void searchKeepsOnlyMatchingPaths() {
        FormView view = openNew();
        TreeView left = view.getControl("jobscmtree");
        Driver.search(view, "jobsearchap", "后端");
        List<TreeNode> shown = left.getNodes().get(0).getChildren();
        assertEquals(List.of(seq1 + ""), ids(shown));
        assertTrue(shown.get(0).getChildren().get(0).getIsOpened());

        Driver.search(view, "jobsearchap", "不存在");
        assertEquals("未找到符合条件的数据。", view.getNotifications().get(0));
        assertTrue(ids(left.getNodes().get(0).getChildren()).isEmpty());

        Driver.search(view, "jobsearchap", " ");
        assertEquals(List.of(seq1 + "", seq2 + ""), ids(left.getNodes().get(0).getChildren()));
    }
}
