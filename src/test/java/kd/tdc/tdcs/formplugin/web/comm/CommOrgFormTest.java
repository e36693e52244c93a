/*
 * Exercises the committee organisation bill through Driver. Each test starts from one frame
 * granted to user 7, two committee types with index 10 and 20, and a job catalogue of two
 * sequences, two families and two classes, where class2 is the child of class1. The left tree
 * jobscmtree offers the catalogue, or the jobs shared by a committee's parents. btn_addjobscm
 * moves checked nodes into the right tree jobviewtree and the jobscmentry rows, and
 * btn_removejobscm takes them back out. Node ids are the sequence id, optionally followed by
 * ":jobfamily" or ":jobclass" and a record id.
 */
package kd.tdc.tdcs.formplugin.web.comm;

import static kd.tdc.tdcs.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.TreeView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.DataStore;
import kd.bos.standin.Driver;

/** 专委会组织表单。 */
class CommOrgFormTest {

    /**
     * Primary keys from setUp. family1, class1 and class2 sit under seq1; family2 sits under seq2
     * and has no class.
     */
    private Object frame, topType, secondType, seq1, seq2, family1, family2, class1, class2;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // User 7 is made current and holds the grant on the frame that save checks.
        RequestContext.get().setCurrUserId(7L);
        frame = save("tdcs_commframe", "number", "01", "name", "架构A").getPkValue();
        save("perm_grant", "user", 7L, "app", "tdcs", "entity", "tdcs_commorg", "dataid", frame);
        topType = save("tdcs_commorgtype", "number", "T1", "index", 10).getPkValue();
        secondType = save("tdcs_commorgtype", "number", "T2", "index", 20).getPkValue();
        seq1 = save("hbjm_jobseqhr", "name", "技术序列").getPkValue();
        seq2 = save("hbjm_jobseqhr", "name", "管理序列").getPkValue();
        family1 = save("hbjm_jobfamilyhr", "name", "研发族", "jobseq", seq1).getPkValue();
        family2 = save("hbjm_jobfamilyhr", "name", "经营族", "jobseq", seq2).getPkValue();
        class1 = save("hbjm_jobclasshr", "name", "软件", "jobclasslevel", "1", "jobseq", seq1, "jobfamily", family1)
            .getPkValue();
        class2 = save("hbjm_jobclasshr", "name", "后端", "jobclasslevel", "2", "jobseq", seq1, "jobfamily", family1,
            "parent", class1).getPkValue();
    }

    /**
     * Opens a new bill in ADDNEW status, carrying the frame id that must prefill commframe.
     */
    private FormView openNew() {
        return open(null, OperationStatus.ADDNEW);
    }

    /**
     * Treats a null node list as empty, so assertions on a tree that was never built still
     * compare.
     */
    static List<String> ids(List<TreeNode> nodes) {
        return nodes == null ? List.of() : nodes.stream().map(TreeNode::getId).collect(Collectors.toList());
    }

    @Test
    void newCommitteeGetsItsFrameAndTheWholeJobCatalogue() {
        FormView view = openNew();
        assertEquals(frame, ((DynamicObject) view.getModel().getValue("commframe")).getPkValue());
        TreeView left = view.getControl("jobscmtree");
        // The roots are the sequences in save order, and the first family node holds class1, which
        // holds class2.
        assertEquals(List.of(seq1 + "", seq2 + ""), ids(left.getNodes()));
        TreeNode family = left.getNodes().get(0).getChildren().get(0);
        assertEquals(seq1 + ":jobfamily" + family1, family.getId());
        assertEquals(seq1 + ":jobclass" + class2, family.getChildren().get(0).getChildren().get(0).getId());
        assertTrue(((TreeView) view.getControl("jobviewtree")).getNodes().isEmpty());
    }

    /**
     * Flattens each row into a sequence, family and class id triple; an unset reference reads as
     * 0, as in the family-only row.
     */
    private static List<List<Object>> entry(FormView view) {
        return view.getModel().getEntryEntity("jobscmentry").stream()
            .map(r -> List.<Object>of(r.getLong("jobseq.id"), r.getLong("jobfamily.id"), r.getLong("jobclass.id")))
            .collect(Collectors.toList());
    }

    @Test
    void addingAndRemovingJobsRebuildsTheRightTreeAndTheEntry() {
        FormView view = openNew();
        // Clicking add with nothing checked only posts a notice.
        Driver.click(view, "btn_addjobscm");
        assertEquals("请勾选数据后再进行操作。", view.getNotifications().get(0));

        // Adding class2 and family2 gives one right-tree root holding both sequences and two rows:
        // the class row with its full path and the family row with class 0.
        Driver.checkTreeNodes(view, "jobscmtree", seq1 + ":jobclass" + class2, seq2 + ":jobfamily" + family2);
        Driver.click(view, "btn_addjobscm");
        TreeView right = view.getControl("jobviewtree");
        assertEquals(List.of(seq1 + "", seq2 + ""), ids(right.getNodes().get(0).getChildren()));
        assertEquals(List.of(List.of(seq1, family1, class2), List.of(seq2, family2, 0L)), entry(view));

        // Removing class2 from the right tree must replace it in the row with its parent class1
        // rather than drop the row.
        Driver.checkTreeNodes(view, "jobviewtree", seq1 + ":jobclass" + class2);
        Driver.click(view, "btn_removejobscm");
        assertEquals(List.of(List.of(seq1, family1, class1), List.of(seq2, family2, 0L)), entry(view));
    }

    @Test
    void searchKeepsOnlyMatchingPaths() {
        FormView view = openNew();
        TreeView left = view.getControl("jobscmtree");
        // After a search the left tree has one root above the sequences; searching 后端 keeps only
        // seq1 and opens its family node.
        Driver.search(view, "jobsearchap", "后端");
        List<TreeNode> shown = left.getNodes().get(0).getChildren();
        assertEquals(List.of(seq1 + ""), ids(shown));
        assertTrue(shown.get(0).getChildren().get(0).getIsOpened());

        // A term with no match posts a notice and empties the root, and a blank term restores both
        // sequences.
        Driver.search(view, "jobsearchap", "不存在");
        assertEquals("未找到符合条件的数据。", view.getNotifications().get(0));
        assertTrue(ids(left.getNodes().get(0).getChildren()).isEmpty());

        Driver.search(view, "jobsearchap", " ");
        assertEquals(List.of(seq1 + "", seq2 + ""), ids(left.getNodes().get(0).getChildren()));
    }

    @Test
    void searchAndAddKeepEveryPathWhenNamesOrIdsContainOneAnother() {
        // Ids 5 and 51 share digits, and the name 财务 lies inside 财务管理; classes 5 and 6 are
        // children of 51.
        Object seq = save("hbjm_jobseqhr", "name", "职能序列").getPkValue();
        Object family = save("hbjm_jobfamilyhr", "name", "财务管理", "jobseq", seq).getPkValue();
        save("hbjm_jobclasshr", "id", 51L, "name", "财务", "jobclasslevel", "1", "jobseq", seq, "jobfamily", family);
        save("hbjm_jobclasshr", "id", 52L, "name", "会计", "jobclasslevel", "1", "jobseq", seq, "jobfamily", family);
        for (long id : new long[] {5L, 6L}) {
            save("hbjm_jobclasshr", "id", id, "name", "税务" + id, "jobclasslevel", "2", "jobseq", seq, "jobfamily",
                family, "parent", 51L);
        }
        FormView view = openNew();
        // Checking the family together with all its classes must store only the deepest picks, 5
        // and 6 under 51 and the leaf 52 in that order. No row is stored for 51 or for the family
        // alone.
        Driver.checkTreeNodes(view, "jobscmtree", seq + ":jobfamily" + family, seq + ":jobclass51",
            seq + ":jobclass52", seq + ":jobclass5", seq + ":jobclass6");
        Driver.click(view, "btn_addjobscm");
        assertEquals(List.of(List.of(seq, family, 5L), List.of(seq, family, 6L), List.of(seq, family, 52L)),
            entry(view));

        // Searching the family name must keep both of its top-level classes, 51 and 52.
        Driver.search(view, "jobsearchap", "财务管理");
        TreeView left = view.getControl("jobscmtree");
        List<TreeNode> classes = left.getNodes().get(0).getChildren().get(0).getChildren().get(0).getChildren();
        assertEquals(List.of(seq + ":jobclass51", seq + ":jobclass52"), ids(classes));
    }

    /** jobs：每三个一组为序列、族、分类 */
    private Object committee(String name, Object type, List<Object> parents, String status, Object... jobs) {
        // Saves an enabled committee on the shared frame with bsed at the epoch. jobs is read in
        // steps of three, so a length that is not a multiple of three throws
        // ArrayIndexOutOfBoundsException.
        DynamicObject obj = save("tdcs_commorg", "name", name, "status", status, "enable", "1", "bsed", new Date(0L),
            "commframe", frame, "commorgtype", type, "parentcomm", parents);
        DynamicObjectCollection rows = obj.getDynamicObjectCollection("jobscmentry");
        for (int i = 0; i < jobs.length; i += 3) {
            DynamicObject row = rows.addNew();
            row.set("jobseq", DataStore.ref("hbjm_jobseqhr", jobs[i]));
            row.set("jobfamily", DataStore.ref("hbjm_jobfamilyhr", jobs[i + 1]));
            row.set("jobclass", DataStore.ref("hbjm_jobclasshr", jobs[i + 2]));
        }
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj.getPkValue();
    }

    /**
     * Every bill opened here carries the frame id as the "id" custom parameter, whatever the pk
     * and status.
     */
    private FormView open(Object pk, OperationStatus status) {
        BillShowParameter param = new BillShowParameter();
        param.setFormId("tdcs_commorg");
        param.setPkId(pk);
        param.setStatus(status);
        param.setCustomParam("id", String.valueOf(frame));
        return Driver.open(param);
    }

    @Test
    void changeOffersTheJobsTheParentsShareAndShowsItsOwn() {
        // p1 holds class2 and family2 and p2 holds only class2, so the parents share only seq1's
        // class2. After change, the child must offer only seq1 on the left, show its own seq1 row
        // on the right and lock registerdate.
        Object p1 = committee("甲", topType, List.of(), "C", seq1, family1, class2, seq2, family2, 0L);
        Object p2 = committee("乙", topType, List.of(), "C", seq1, family1, class2);
        Object child = committee("丙", secondType, List.of(p1, p2), "A", seq1, family1, class2);
        FormView view = open(child, OperationStatus.EDIT);
        Driver.operate(view, "change");
        TreeView left = view.getControl("jobscmtree");
        assertEquals(List.of(seq1 + ""), ids(left.getNodes()));
        TreeNode family = left.getNodes().get(0).getChildren().get(0);
        assertEquals(seq1 + ":jobclass" + class2, family.getChildren().get(0).getChildren().get(0).getId());
        assertEquals(List.of(seq1 + ""), ids(((TreeView) view.getControl("jobviewtree")).getNodes()));
        assertFalse(view.isEnabled("registerdate"));

        // Opened with option change, a top-level type and p2 as the current data, the form must
        // offer the whole catalogue and show p2's own seq1.
        BillShowParameter param = new BillShowParameter();
        param.setFormId("tdcs_commorg");
        param.setCustomParam("option", "change");
        param.setCustomParam("currentCommOrgTypeId", String.valueOf(topType));
        param.setCustomParam("currentDataId", p2);
        FormView top = Driver.open(param);
        assertEquals(List.of(seq1 + "", seq2 + ""), ids(((TreeView) top.getControl("jobscmtree")).getNodes()));
        assertEquals(List.of(seq1 + ""), ids(((TreeView) top.getControl("jobviewtree")).getNodes()));
    }

    @Test
    void savedCommitteeShowsItsJobsFlatAndItsMembers() {
        Object pk = committee("甲", topType, List.of(), "C", seq1, family1, class2, seq2, family2, 0L);
        FormView view = open(pk, OperationStatus.VIEW);
        // In VIEW status treeentryentity lists each saved path flat, parents before children. The
        // class2 row gives 技术序列, 研发族, 软件, 后端 and the family-only row gives 管理序列, 经营族. The first
        // form shown is the member list.
        List<String> jobs = view.getModel().getDataEntity().getDynamicObjectCollection("treeentryentity").stream()
            .map(r -> r.getString("job")).collect(Collectors.toList());
        assertEquals(List.of("技术序列", "研发族", "软件", "后端", "管理序列", "经营族"), jobs);
        assertEquals("tdcs_commorguser", ((ListShowParameter) view.getShownForms().get(0)).getBillFormId());
    }

    @Test
    void fieldsFollowTheTypeAndSaveIsHiddenForHistory() {
        BillShowParameter param = new BillShowParameter();
        param.setFormId("tdcs_commorg");
        param.setCustomParam("id", String.valueOf(frame));
        param.setCustomParam("fromPage", "fromHisAction");
        param.setCustomParam("his_action", "open_insert_data_page");
        FormView view = Driver.open(param);
        // Opened from the history action, the save bar is hidden and parentcomm stays hidden until
        // the second-level type is chosen.
        assertFalse(view.isVisible("bar_save"));
        assertTrue(view.isVisible("commframe"));
        assertFalse(view.isVisible("parentcomm"));

        Driver.setValue(view, "commorgtype", secondType);
        assertTrue(view.isVisible("parentcomm"));
        assertTrue(view.isMustInput("parentcomm"));
        assertTrue(view.isEnabled("parentcomm"));
    }

    /** 第二层级，上级“甲”只有技术序列的后端，已选入后端 */
    private FormView childWithJobs() {
        Object p1 = committee("甲", topType, List.of(), "C", seq1, family1, class2);
        FormView view = openNew();
        // Choosing the second-level type and then parent 甲 narrows the left tree to seq1 before
        // class2 is added.
        Driver.setValue(view, "commorgtype", secondType);
        Driver.setValue(view, "parentcomm", List.of(p1));
        assertEquals(List.of(seq1 + ""), ids(((TreeView) view.getControl("jobscmtree")).getNodes()));
        Driver.checkTreeNodes(view, "jobscmtree", seq1 + ":jobclass" + class2);
        Driver.click(view, "btn_addjobscm");
        assertEquals(1, entry(view).size());
        return view;
    }

    /**
     * A cleared page has the full catalogue on the left, an empty right tree, no entry rows and no
     * parents.
     */
    private void assertPageCleared(FormView view) {
        assertEquals(List.of(seq1 + "", seq2 + ""), ids(((TreeView) view.getControl("jobscmtree")).getNodes()));
        assertTrue(((TreeView) view.getControl("jobviewtree")).getNodes().isEmpty());
        assertTrue(entry(view).isEmpty());
        assertTrue(((DynamicObjectCollection) view.getModel().getValue("parentcomm")).isEmpty());
    }

    @Test
    void typeChangeIsConfirmedNoRestoresItYesClearsThePage() {
        FormView view = childWithJobs();
        // Changing the type raises a confirm. No restores secondType and keeps the row; Yes
        // applies topType, clears the page and hides parentcomm.
        Driver.setValue(view, "commorgtype", topType);
        assertEquals("切换专委会组织类型后，将清除页面信息，是否确认切换？", view.getConfirms().get(0)[0]);
        Driver.answer(view, "commorgTypeSureChange", MessageBoxResult.No);
        assertEquals(secondType, ((DynamicObject) view.getModel().getValue("commorgtype")).getPkValue());
        assertEquals(1, entry(view).size());

        Driver.setValue(view, "commorgtype", topType);
        Driver.answer(view, "commorgTypeSureChange", MessageBoxResult.Yes);
        assertPageCleared(view);
        assertFalse(view.isVisible("parentcomm"));
    }

    @Test
    void frameChangeIsConfirmedNoRestoresItYesClearsThePage() {
        FormView view = childWithJobs();
        Object frame2 = save("tdcs_commframe", "number", "02", "name", "架构B").getPkValue();
        // Changing the frame raises its own confirm. No restores the first frame; Yes clears the
        // page.
        Driver.setValue(view, "commframe", frame2);
        assertEquals("所属架构切换后，将清除管理职位体系数据，是否确认切换？", view.getConfirms().get(0)[0]);
        Driver.answer(view, "commFrameSureChange", MessageBoxResult.No);
        assertEquals(frame, ((DynamicObject) view.getModel().getValue("commframe")).getPkValue());
        assertEquals(1, entry(view).size());

        Driver.setValue(view, "commframe", frame2);
        Driver.answer(view, "commFrameSureChange", MessageBoxResult.Yes);
        assertPageCleared(view);
    }

    @Test
    void parentPickerIsLimitedToTheFrameAndTheNextHigherType() {
        Object p1 = committee("甲", topType, List.of(), "C");
        committee("乙", secondType, List.of(p1), "C");
        FormView view = openNew();
        // With no type the parent F7 returns null and asks for the type. With secondType it offers
        // only 甲, the topType committee, and not 乙, whose type is secondType itself.
        assertNull(Driver.f7(view, "parentcomm", -1));
        assertEquals("请先输入“专委会组织类型”。", view.getNotifications().get(0));

        Driver.setValue(view, "commorgtype", secondType);
        ListView picker = (ListView) Driver.open(Driver.f7(view, "parentcomm", -1));
        assertEquals(List.of(p1), picker.getRowPks());
    }

    @Test
    void datesAreCheckedBeforeSave() {
        Object p1 = committee("甲", topType, List.of(), "C");
        FormView view = openNew();
        // registerdate is day 10 and bsed day 5 after the epoch, so bsed is earlier and both save
        // and confirmchange fail with the same notice.
        Driver.setValue(view, "registerdate", new Date(86400000L * 10));
        Driver.setValue(view, "bsed", new Date(86400000L * 5));
        assertFalse(Driver.operate(view, "save").isSuccess());
        assertEquals("生效日期不能早于成立日期。", view.getNotifications().get(1));
        assertFalse(Driver.operate(view, "confirmchange").isSuccess());
        assertEquals("生效日期不能早于成立日期。", view.getNotifications().get(2));

        // With no registerdate, a bsed one day before the epoch is earlier than parent 甲's bsed at
        // the epoch, so save fails on the parent rule.
        Driver.setValue(view, "registerdate", null);
        Driver.setValue(view, "bsed", new Date(-86400000L));
        Driver.setValue(view, "parentcomm", List.of(p1));
        assertFalse(Driver.operate(view, "save").isSuccess());
        assertTrue(view.getNotifications().contains("生效日期不能早于上级专委会的最早生效日期。"));
    }

    @Test
    void saveNeedsTheFramePermissionAndThenCountsTheFramesCommittees() {
        FormView view = openNew();
        // A successful save stores the frame's committee count in commorgsize, 1 here, and closing
        // returns the frame id.
        Driver.setValue(view, "commorgtype", topType);
        assertTrue(Driver.operate(view, "save").isSuccess());
        assertEquals(1, DataStore.load("tdcs_commframe", frame).getInt("commorgsize"));
        view.close();
        assertEquals(Map.of("id", frame), view.getReturnData());

        // Once the grant on the frame is deleted, save, submit and unaudit each fail, leaving
        // three notices.
        DeleteServiceHelper.delete("perm_grant", new QFilter[] {new QFilter("dataid", "=", frame)});
        FormView again = openNew();
        assertFalse(Driver.operate(again, "save").isSuccess());
        assertEquals("架构A的功能权限发生变化，请重新选择所属架构。", again.getNotifications().get(0));
        assertFalse(Driver.operate(again, "submit").isSuccess());
        assertFalse(Driver.operate(again, "unaudit").isSuccess());
        assertEquals(3, again.getNotifications().size());
    }

    @Test
    void submitShowsTheSavedJobsAndCountsTheFrameUnsubmitReopensTheTrees() {
        committee("甲", topType, List.of(), "C");
        FormView view = openNew();
        // Submitting without a type fails with only the required-field notice.
        assertFalse(Driver.operate(view, "submit").isSuccess());
        assertEquals(List.of("请填写“委员会类型”。"), view.getNotifications());
        Driver.setValue(view, "commorgtype", topType);
        Driver.checkTreeNodes(view, "jobscmtree", seq2 + ":jobfamily" + family2);
        Driver.click(view, "btn_addjobscm");
        // After family2 is added, submit must count both committees, 2, switch to viewtabpage and
        // list seq2 and family2 in treeentryentity. unsubmit must return to edittabpage and
        // rebuild the right tree from the saved row.
        assertTrue(Driver.operate(view, "submit").isSuccess());
        assertEquals(2, DataStore.load("tdcs_commframe", frame).getInt("commorgsize"));
        assertEquals("viewtabpage", ((Tab) view.getControl("tabap")).getCurrentTab());
        assertEquals(2, view.getModel().getEntryEntity("treeentryentity").size());

        assertTrue(Driver.operate(view, "unsubmit").isSuccess());
        assertEquals("edittabpage", ((Tab) view.getControl("tabap")).getCurrentTab());
        assertEquals(List.of(seq2 + ""), ids(((TreeView) view.getControl("jobviewtree")).getNodes()));
    }

    @Test
    void memberAndGroupListsOpenFilteredByTheCommittee() {
        Object pk = committee("甲", topType, List.of(), "C");
        FormView view = open(pk, OperationStatus.VIEW);
        // The caption joins a fixed prefix and the committee name.
        assertEquals("专委会组织-甲", view.getFormShowParameter().getCaption());
        // memberlab opens the member list in a new main tab filtered by commOrgId; selecting the
        // group tab opens the group list into that tab.
        Driver.click(view, "memberlab");
        ListShowParameter members = (ListShowParameter) view.getShownForms().get(1);
        assertEquals("tdcs_commorguser", members.getBillFormId());
        assertEquals("MainNewTabPage", members.getOpenStyle().getShowType().name());
        assertEquals(pk, members.getCustomParams().get("commOrgId"));

        Driver.selectTab(view, "tabapmsg", "certificationgroup");
        ListShowParameter groups = (ListShowParameter) view.getShownForms().get(2);
        assertEquals("tdcs_certificationgroup", groups.getBillFormId());
        assertEquals("certificationgroup", groups.getOpenStyle().getTargetKey());
    }

    @Test
    void committeeMadeOnTheFormListsItsMember() {
        FormView view = openNew();
        Driver.setValue(view, "commorgtype", topType);
        assertTrue(Driver.operate(view, "submit").isSuccess());
        Object pk = view.getModel().getDataEntity().getPkValue();
        Object member = save("tdcs_commorguser", "name", "张三", "userstatus", "1", "comm", pk).getPkValue();
        Driver.selectTab(view, "tabapmsg", "commmember");
        Driver.click(view, "memberlab");
        // All three member lists this form has shown must list the member saved after submit.
        List<ListView> lists = view.getShownForms().stream().filter(p -> p instanceof ListShowParameter)
            .map(p -> (ListView) Driver.open(p)).collect(Collectors.toList());
        assertEquals(3, lists.size());
        lists.forEach(list -> assertEquals(List.of(member), list.getRowPks()));
    }
}
