/*
 * Checks the certification group form and its member dialog through Driver, against data rebuilt
 * before each test. That data is one committee, one employee, a role, three committee users and a
 * saved group whose certcentry has four rows, two with userstatus "1" and two with "0". openGroup
 * goes through the bill list and the name hyperlink on row 0, so each call yields a freshly loaded
 * view of the saved group. Members are added through the toolbar's addentry item and edited
 * through entry hyperlinks. On btnok each dialog must write its result back into the group's
 * entry.
 */
package kd.tdc.tdcs.formplugin.web.certificationgroup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.DataStore;
import kd.bos.standin.Driver;
import kd.tdc.tdcs.TestData;

class CertificationGroupTest {

    /**
     * The committee, employee, active user, role and group from setUp are kept so tests can
     * compare primary keys and edit the stored records.
     */
    private DynamicObject comm;

    private DynamicObject emp;

    /**
     * Committee user whose group row has userstatus "1"; one test later disables this user so the
     * row moves to the quit entry.
     */
    private DynamicObject activeUser;

    private DynamicObject role;

    /**
     * Built in memory, filled by addRow and saved once in setUp; the tests reopen the stored group
     * rather than read this object.
     */
    private DynamicObject group;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        comm = TestData.save("tdcs_commorg", "name", "专委会");
        emp = TestData.save("hrpi_employee", "name", "张三", "empnumber", "E001");
        activeUser = TestData.save("tdcs_commorguser", "name", "李四", "phonenum", "139", "isemp", "0", "userstatus", "1");
        // Its user record has userstatus "10", but its group row is saved with "0".
        DynamicObject quitUser = TestData.save("tdcs_commorguser", "name", "赵六", "isemp", "0", "userstatus", "10");
        role = TestData.save("tdcs_certmbrrole", "name", "评委");
        group = BusinessDataServiceHelper.newDynamicObject("tdcs_certificationgroup");
        group.set("name", "认证一组");
        group.set("teamtype", "1");
        group.set("commorg", comm);
        // Source "2" rows reference an employee and source "1" rows a committee user. The last
        // argument is the row's own userstatus, which the tests expect to decide between
        // certcentry and quitcertcentry on open.
        addRow("2", emp, null, "1");
        addRow("1", null, activeUser, "1");
        addRow("1", null, quitUser, "0");
        addRow("1", null, TestData.save("tdcs_commorguser", "name", "钱八", "isemp", "0", "userstatus", "0"), "0");
        SaveServiceHelper.save(new DynamicObject[] {group});
    }

    /**
     * Appends a row to certcentry on the in-memory group; only rows added before the save in setUp
     * are stored.
     */
    private void addRow(String source, DynamicObject employee, DynamicObject ctteeper, String userstatus) {
        DynamicObject row = group.getDynamicObjectCollection("certcentry").addNew();
        row.set("source", source);
        row.set("employee", employee);
        row.set("ctteeper", ctteeper);
        row.set("userstatus", userstatus);
    }

    /**
     * Opens the bill list, follows the name hyperlink on row 0, which is the only group, and opens
     * the last form that hyperlink showed.
     */
    private FormView openGroup() {
        ListShowParameter param = new ListShowParameter();
        param.setFormId("bos_list");
        param.setBillFormId("tdcs_certificationgroup");
        ListView list = (ListView) Driver.open(param);
        Driver.hyperLink(list, "name", 0);
        return Driver.open(last(list));
    }

    private static FormView addMember(FormView view) {
        Driver.itemClick(view, "advcontoolbarap", "addentry");
        return Driver.open(last(view));
    }

    /**
     * Returns the most recently shown parameter, which is how a dialog opened by a click is
     * reached; it throws IndexOutOfBoundsException if nothing was shown.
     */
    private static FormShowParameter last(FormView view) {
        List<FormShowParameter> shown = view.getShownForms();
        return shown.get(shown.size() - 1);
    }

    private static DynamicObjectCollection rows(FormView view, String entry) {
        return view.getModel().getEntryEntity(entry);
    }

    @Test
    void groupFormShowsActiveAndQuitMembersAndCountsTotal() {
        FormView view = openGroup();
        // The caption joins a fixed prefix and the group name.
        assertEquals("认证组-认证一组", view.getFormShowParameter().getCaption());
        assertTrue(view.isVisible("commorg") && view.isMustInput("commorg"));
        assertFalse(view.isVisible("group"));
        // Only the two rows with userstatus "1" appear in certcentry, employee row first. Its
        // membernumber comes from empnumber and its isemp is "1".
        assertEquals(2, rows(view, "certcentry").size());
        assertEquals("E001", rows(view, "certcentry").get(0).getString("membernumber"));
        assertEquals("1", rows(view, "certcentry").get(0).getString("isemp"));
        assertEquals("李四", rows(view, "certcentry").get(1).getString("membername"));
        assertEquals("赵六", rows(view, "quitcertcentry").get(0).getString("quitmembername"));

        // teamtype "2" must show and require group and clear commorg.
        Driver.setValue(view, "teamtype", "2");
        assertTrue(view.isVisible("group") && view.isMustInput("group"));
        assertNull(view.getModel().getValue("commorg"));
        Driver.setValue(view, "group", TestData.save("haos_adminorghr", "name", "人力部").getPkValue());
        assertTrue(Driver.operate(view, "save").isSuccess());
        // On save, total is the certcentry row count, 2 here.
        assertEquals(2, DataStore.load("tdcs_certificationgroup", group.getPkValue()).getInt("total"));

        ((EntryGrid) view.getControl("certcentry")).selectRows(1);
        // Deleting the selected second row leaves only 张三 and posts a notification.
        Driver.operate(view, "deleteentry");
        assertEquals("删除成功", view.getNotifications().get(0));
        assertEquals(List.of("张三"), rows(view, "certcentry").stream().map(r -> r.getString("membername"))
            .collect(Collectors.toList()));
        // Even after total is edited, the view must close without a confirmation.
        Driver.setValue(view, "total", 9);
        Driver.close(view);
        assertTrue(view.isClosed());

        FormView edited = openGroup();
        Driver.setValue(edited, "name", "认证二组");
        Driver.setValue(edited, "group", null);
        // The reopened group has teamtype "2", so clearing group makes save fail. Closing after
        // the name change then raises one confirmation and leaves the view open.
        assertFalse(Driver.operate(edited, "save").isSuccess());
        Driver.close(edited);
        assertFalse(edited.isClosed());
        assertEquals(1, edited.getConfirms().size());
    }

    @Test
    void quitMembersStayThroughSaveAndReopenAndAMemberWhoQuitsJoinsThemOnce() {
        FormView view = openGroup();
        // Saving keeps both quit rows, and reopening again shows two active and two quit rows.
        Driver.operate(view, "save");
        assertEquals(2, rows(view, "quitcertcentry").size());
        view = openGroup();
        assertEquals(2, rows(view, "certcentry").size());
        assertEquals(2, rows(view, "quitcertcentry").size());

        // Before disabling, the active user gets a committee, a join date and one role row, and
        // the current user gets a commuser_quit grant.
        activeUser.set("comm", comm);
        activeUser.set("joindate", new Date(0L));
        activeUser.getDynamicObjectCollection("roleentry").addNew().set("roleeffectdate", new Date(0L));
        SaveServiceHelper.save(new DynamicObject[] {activeUser});
        TestData.save("perm_grant", "user", RequestContext.get().getCurrUserId(), "app", "tdcs", "entity",
            "tdcs_commorguser", "permitem", "commuser_quit");
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId("tdcs_commorguser");
        ListView users = (ListView) Driver.open(param);
        users.selectRows(activeUser.getPkValue());
        // The disabled operation opens a dialog in which a disabled date is set and btnok confirms
        // the quit.
        Driver.operate(users, "disabled");
        FormView quit = Driver.open(last(users));
        Driver.setValue(quit, "disableddate", new Date());
        Driver.operate(quit, "btnok");
        quit.close();

        // After the quit, the reopened group keeps one active row and appends 李四 once to the quit
        // entry, after the two existing quit members.
        view = openGroup();
        assertEquals(1, rows(view, "certcentry").size());
        assertEquals(List.of("赵六", "钱八", "李四"), rows(view, "quitcertcentry").stream()
            .map(r -> r.getString("quitmembername")).collect(Collectors.toList()));
    }

    @Test
    void groupOpenedFromCommitteeIsPresetAndLocked() {
        ListShowParameter param = new ListShowParameter();
        param.setFormId("bos_list");
        param.setBillFormId("tdcs_certificationgroup");
        // Opening the list with commOrgId must preset a new group to teamtype "1" with that
        // committee and lock both fields.
        param.setCustomParam("commOrgId", comm.getPkValue());
        ListView list = (ListView) Driver.open(param);
        Driver.operate(list, "new");
        FormView view = Driver.open(last(list));
        assertEquals("1", view.getModel().getValue("teamtype"));
        assertEquals(comm.getPkValue(), ((DynamicObject) view.getModel().getValue("commorg")).getPkValue());
        assertFalse(view.isEnabled("teamtype") || view.isEnabled("commorg"));
    }

    @Test
    void addedAndEditedMembersAreWrittenIntoTheEntry() {
        DynamicObject newEmp = TestData.save("hrpi_employee", "name", "王五", "empnumber", "E002");
        FormView view = openGroup();
        // addentry opens tdcs_certmember; with source "2", an employee and one role, btnok writes
        // the member as the third row.
        FormView member = addMember(view);
        assertEquals("tdcs_certmember", member.getFormId());
        Driver.setValue(member, "source", "2");
        Driver.setValue(member, "employee", newEmp.getPkValue());
        Driver.setValue(member, "certmbrrole", new Long[] {(Long) role.getPkValue()});
        Driver.operate(member, "btnok");
        member.close();
        DynamicObject added = rows(view, "certcentry").get(2);
        assertEquals("王五", added.getString("membername"));
        // uniquekey joins the name and a number with a semicolon. For an employee the number is
        // empnumber, giving 王五;E002; for a committee user it is phonenum, giving 李四;139 below.
        assertEquals("王五;E002", added.getString("uniquekey"));
        assertEquals(role.getPkValue(), added.getDynamicObjectCollection("certmbrrole").get(0).getLong("fbasedataid.id"));

        // The membername hyperlink reopens the dialog prefilled with the employee and its single
        // role, with no notification. Confirming an edited remark must update that row in place
        // rather than add a row.
        Driver.entryHyperLink(view, "certcentry", "membername", 2);
        FormView edit = Driver.open(last(view));
        assertEquals(newEmp.getPkValue(), ((DynamicObject) edit.getModel().getValue("employee")).getPkValue());
        assertEquals(1, ((DynamicObjectCollection) edit.getModel().getValue("certmbrrole")).size());
        assertTrue(edit.getNotifications().isEmpty());
        Driver.setValue(edit, "remark", "组长");
        Driver.operate(edit, "btnok");
        edit.close();
        assertEquals(3, rows(view, "certcentry").size());
        assertEquals("组长", rows(view, "certcentry").get(2).getString("remark"));
        // Row 1 opens with its committee user in ctteeper; confirming it unchanged rewrites its
        // uniquekey from name and phonenum.
        Driver.entryHyperLink(view, "certcentry", "membername", 1);
        FormView comm = Driver.open(last(view));
        assertEquals(activeUser.getPkValue(), ((DynamicObject) comm.getModel().getValue("ctteeper")).getPkValue());
        Driver.operate(comm, "btnok");
        comm.close();
        assertEquals("李四;139", rows(view, "certcentry").get(1).getString("uniquekey"));

        Driver.operate(view, "save");
        assertEquals(3, rows(view, "certcentry").size());
    }

    @Test
    void memberDialogLimitsPickerAndRejectsMembersAlreadyInTheGroup() {
        // User 7 has the user entity granted on the frame and the committee entity granted on
        // comm. The picker must then list only 周一: 吴二 has userstatus "10" and 郑三 belongs to
        // another committee.
        RequestContext.get().setCurrUserId(7L);
        DynamicObject frame = TestData.save("tdcs_commframe", "number", "01", "name", "架构");
        comm.set("commframe", frame);
        comm.set("commorgtype", TestData.save("tdcs_commorgtype", "number", "T1", "index", 10));
        SaveServiceHelper.save(new DynamicObject[] {comm});
        Object other = TestData.save("tdcs_commorg", "name", "其他", "commframe", frame).getPkValue();
        TestData.save("perm_grant", "user", 7L, "app", "tdcs", "entity", "tdcs_commorguser", "dataid",
            frame.getPkValue());
        TestData.save("perm_grant", "user", 7L, "app", "tdcs", "entity", "tdcs_commorg", "dataid", comm.getPkValue());
        DynamicObject pickable = TestData.save("tdcs_commorguser", "name", "周一", "comm", comm, "userstatus", "1");
        TestData.save("tdcs_commorguser", "name", "吴二", "comm", comm, "userstatus", "10");
        TestData.save("tdcs_commorguser", "name", "郑三", "comm", other, "userstatus", "1");
        FormView view = openGroup();
        FormView member = addMember(view);
        // The dialog opens with employee shown and required; source "1" swaps that requirement to
        // ctteeper.
        assertTrue(member.isVisible("employee") && member.isMustInput("employee"));
        assertFalse(member.isVisible("ctteeper"));
        Driver.setValue(member, "source", "1");
        assertTrue(member.isVisible("ctteeper") && member.isMustInput("ctteeper"));
        assertFalse(member.isVisible("employee") || member.isMustInput("employee"));
        // The F7 picker opens as tdcs_commorguserf7, with its tree focused on comm's id.
        ListView picker = (ListView) Driver.open(Driver.f7(member, "ctteeper", -1));
        assertEquals("tdcs_commorguserf7", picker.getFormId());
        assertEquals(comm.getPkValue().toString(), ((TreeView) picker.getControl("treeview")).getFocusNode().getId());
        assertEquals(List.of(pickable.getPkValue()), picker.getRowPks());

        // Picking a user or an employee already in certcentry is rejected: the value is cleared
        // and a notice is posted.
        Driver.setValue(member, "ctteeper", activeUser.getPkValue());
        assertNull(member.getModel().getValue("ctteeper"));
        assertEquals("无法重复添加成员。", member.getNotifications().get(0));
        Driver.setValue(member, "source", "2");
        Driver.setValue(member, "employee", emp.getPkValue());
        assertNull(member.getModel().getValue("employee"));

        // A committee user with isemp "1" and a linked employee takes membernumber, uniquekey and
        // employee from that employee, giving E007 and 孙七;E007.
        DynamicObject linked = TestData.save("hrpi_employee", "name", "孙七", "empnumber", "E007");
        DynamicObject newUser = TestData.save("tdcs_commorguser", "name", "孙七", "isemp", "1", "employee", linked);
        Driver.setValue(member, "source", "1");
        Driver.setValue(member, "ctteeper", newUser.getPkValue());
        Driver.operate(member, "btnok");
        member.close();
        DynamicObject added = rows(view, "certcentry").get(2);
        assertEquals("E007", added.getString("membernumber"));
        assertEquals("孙七;E007", added.getString("uniquekey"));
        assertEquals(linked.getPkValue(), added.getLong("employee.id"));
    }

    @Test
    void memberClosedWithoutOkOrOfUnknownSourceAddsNoRow() {
        FormView view = openGroup();
        // Closing the dialog without btnok must add no row and post nothing on the group.
        addMember(view).close();
        assertEquals(2, rows(view, "certcentry").size());
        assertTrue(view.getNotifications().isEmpty());
        FormView member = addMember(view);
        // btnok with no person fails in the dialog itself and leaves the group unchanged.
        assertFalse(Driver.operate(member, "btnok").isSuccess());
        assertEquals(List.of("请填写“人员”。"), member.getNotifications());
        assertEquals(2, rows(view, "certcentry").size());
        // With source "9", btnok goes through, but the group must post a failure notice and add no
        // row.
        Driver.setValue(member, "source", "9");
        Driver.setValue(member, "employee", TestData.save("hrpi_employee", "name", "王五").getPkValue());
        Driver.operate(member, "btnok");
        member.close();
        assertEquals("未知成员来源，新增失败。", view.getNotifications().get(0));
        assertEquals(2, rows(view, "certcentry").size());
    }
}
