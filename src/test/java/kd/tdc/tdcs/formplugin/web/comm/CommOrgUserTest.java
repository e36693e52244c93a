/*
 * Tests the pages around committee members: the member list, the quit action and its dialog, the
 * member bill form, the role popup, export and the member F7 picker. setUp clears DataStore, acts
 * as user 7 and saves committee C1. The helpers member, list, newMemberForm and rolePopup save
 * members or open views through Driver against that committee. Results are read from views, from
 * records reloaded out of DataStore, from the last notification and from the opdesc values in
 * bos_operationlog. Every test depends on setUp running first, since list and newMemberForm read
 * the comm field.
 */
package kd.tdc.tdcs.formplugin.web.comm;

import static kd.tdc.tdcs.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.F7SelectedList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.DataStore;
import kd.bos.standin.Driver;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/** 专委会成员：成员列表、成员退出、成员表单、角色弹窗、导出。 */
class CommOrgUserTest {

    /**
     * Committee saved fresh for each test; list and newMemberForm pass its primary key as
     * commOrgId.
     */
    private DynamicObject comm;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        RequestContext.get().setCurrUserId(7L);
        comm = save("tdcs_commorg", "name", "C1");
    }

    /**
     * Dates built here are compared with saved dates and date control metadata, so each expected
     * value must be parsed the same way.
     */
    static Date date(String text) throws Exception {
        return HRDateTimeUtils.parseDate(text);
    }

    /** 成员，roles 为 角色, 生效日期, 失效日期 三个一组 */
    static DynamicObject member(String name, String status, Object commId, Object... roles) {
        // Saves a member of the given committee with one role entry row for each triple in roles.
        DynamicObject user = BusinessDataServiceHelper.newDynamicObject("tdcs_commorguser");
        user.set("name", name);
        user.set("userstatus", status);
        user.set("comm", DataStore.ref("tdcs_commorg", commId));
        // roles is read in steps of three, so its length must be a multiple of three or roles[i +
        // 2] is out of bounds. For example, (chair, 2024-01-01, null, member, 2024-02-01, null)
        // adds two rows. No roles saves a member with an empty role entry.
        for (int i = 0; i < roles.length; i += 3) {
            DynamicObject row = user.getDynamicObjectCollection("roleentry").addNew();
            row.set("commrole", roles[i]);
            row.set("roleeffectdate", roles[i + 1]);
            row.set("roleexpiredate", roles[i + 2]);
        }
        // Saved at once so callers can use the primary key; callers that change fields afterwards
        // save again.
        SaveServiceHelper.save(new DynamicObject[] {user});
        return user;
    }

    ListView list() {
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId("tdcs_commorguser");
        // commOrgId, commOrgName and hiddenflexpanelap drive what the first test checks: the
        // caption built from the name, and the hidden flexpanelap.
        param.setCustomParam("commOrgId", comm.getPkValue());
        param.setCustomParam("commOrgName", "C1");
        param.setCustomParam("hiddenflexpanelap", "Yes");
        return (ListView) Driver.open(param);
    }

    static List<String> logs() {
        // Returns the opdesc of every operation log record. Tests compare the whole list, so each
        // scenario expects exactly the log entries it asserts.
        return DataStore.query("bos_operationlog").stream().map(l -> l.getString("opdesc")).collect(Collectors.toList());
    }

    static String last(FormView view) {
        // Last notification shown on the view; it throws if none was shown.
        return view.getNotifications().get(view.getNotifications().size() - 1);
    }

    @Test
    void memberListShowsRolesOpensBillsWithTheCommitteeAndCloses() throws Exception {
        DynamicObject chair = save("tdcs_commrole", "name", "主任");
        DynamicObject member = save("tdcs_commrole", "name", "委员");
        member("张三", "1", comm.getPkValue(), chair, date("2024-01-01"), null, member, date("2024-02-01"), null);
        ListView view = list();
        // roletext joins the member's role names with ";" in entry row order.
        assertEquals("主任;委员", view.getDisplayRows().get(0).get("roletext"));
        assertEquals("C1-成员", view.getFormShowParameter().getCaption());
        assertFalse(view.isVisible("flexpanelap"));
        assertFalse(view.isVisible("comm_name"));
        assertTrue(view.getControlMetadata("flexpanelap1").containsKey("s"));

        Driver.operate(view, "new");
        BillShowParameter bill = (BillShowParameter) view.getShownForms().get(0);
        // The "new" operation opens the bill in a main new tab. Opening it fills the bill's comm
        // field with the list's committee.
        assertEquals(ShowType.MainNewTabPage, bill.getOpenStyle().getShowType());
        FormView billView = Driver.open(bill);
        assertEquals(comm.getPkValue(), ((DynamicObject) billView.getModel().getValue("comm")).getPkValue());

        Driver.operate(view, "close");
        // Closing the list hands back "CommOrgUserClose" as return data.
        assertEquals("CommOrgUserClose", view.getReturnData());
        assertTrue(view.isClosed());
    }

    @Test
    void quitFromListTakesOneActiveMemberAndPassesItsDates() throws Exception {
        DynamicObject role = save("tdcs_commrole", "name", "委员");
        DynamicObject active = member("张三", "1", comm.getPkValue(), role, date("2024-01-01"), null);
        active.set("joindate", date("2024-01-01"));
        SaveServiceHelper.save(new DynamicObject[] {active});
        DynamicObject quit = member("李四", "0", comm.getPkValue(), role, date("2024-01-01"), date("2024-03-01"));
        ListView view = list();

        // Two selected rows are refused first. The already quit member (status "0") is then
        // refused with one failed log entry and no dialog.
        view.selectRows(active.getPkValue(), quit.getPkValue());
        Driver.operate(view, "disabled");
        assertEquals("只能选择单个成员来操作成员退出。", last(view));

        view.selectRows(quit.getPkValue());
        Driver.operate(view, "disabled");
        assertEquals("成员已退出，无法重复操作。", last(view));
        assertEquals(List.of("失效失败"), logs());
        assertTrue(view.getShownForms().isEmpty());

        view.selectRows(active.getPkValue());
        Driver.operate(view, "disabled");
        // For the one active member the quit dialog is shown with its id in selectIds. minDate is
        // the join date as a "yyyy-MM-dd HH:mm:ss" string, and maxDate is null because no quit
        // date was saved.
        FormShowParameter dialog = view.getShownForms().get(0);
        assertEquals("tdcs_commuserdisabled", dialog.getFormId());
        FormView quitDialog = Driver.open(dialog);
        assertEquals(List.of(active.getPkValue()), dialog.getCustomParam("selectIds"));
        assertEquals("2024-01-01 00:00:00", dialog.getCustomParam("minDate"));
        assertNull(dialog.getCustomParam("maxDate"));
        quitDialog.close();
        // Closing the dialog without confirming does not refresh the list.
        assertEquals(0, view.getRefreshCount());
    }

    @Test
    void quitDialogEndsOpenRolesSavesTheMemberAndLeavesItsCertGroups() throws Exception {
        // This grant of permitem commuser_quit lets the dialog's confirm pass; the test at 293
        // shows the refusal without it.
        save("perm_grant", "user", 7L, "app", "tdcs", "entity", "tdcs_commorguser", "permitem", "commuser_quit");
        DynamicObject chair = save("tdcs_commrole", "name", "主任");
        DynamicObject member = save("tdcs_commrole", "name", "委员");
        // The first role is open and the second ends on 2024-03-01. Quitting on 2024-06-01 sets
        // only the open role's expiry, so the second keeps 2024-03-01.
        DynamicObject user = member("张三", "1", comm.getPkValue(), chair, date("2024-01-01"), null,
            member, date("2024-02-01"), date("2024-03-01"));
        user.set("joindate", date("2024-01-01"));
        // The join and quit dates become the date control's minDate and maxDate, 2024-01-01 and
        // 2024-12-31.
        user.set("quitdate", date("2024-12-31"));
        SaveServiceHelper.save(new DynamicObject[] {user});
        DynamicObject other = member("李四", "1", comm.getPkValue(), member, date("2024-01-01"), null);
        DynamicObject group = BusinessDataServiceHelper.newDynamicObject("tdcs_certificationgroup");
        group.set("commorg", comm);
        // Both members sit in one certification group with status "1". After the quit, both rows
        // are "0".
        for (DynamicObject ctteeper : List.of(user, other)) {
            DynamicObject row = group.getDynamicObjectCollection("certcentry").addNew();
            row.set("ctteeper", ctteeper);
            row.set("userstatus", "1");
        }
        SaveServiceHelper.save(new DynamicObject[] {group});

        ListView view = list();
        view.selectRows(user.getPkValue());
        Driver.operate(view, "disabled");
        // Overwriting selectIds before the dialog opens makes it act on both members, not only the
        // selected one.
        view.getShownForms().get(0).setCustomParam("selectIds", List.of(user.getPkValue(), other.getPkValue()));
        FormView dialog = Driver.open(view.getShownForms().get(0));
        assertEquals(date("2024-01-01"), dialog.getControlMetadata("disableddate").get("minDate"));
        assertEquals(date("2024-12-31"), dialog.getControlMetadata("disableddate").get("maxDate"));
        // Confirming without a quit date fails with a fill-in message and sets no return data.
        assertFalse(Driver.operate(dialog, "btnok").isSuccess());
        assertEquals("请填写“退出日期”。", last(dialog));
        assertNull(dialog.getReturnData());
        Driver.setValue(dialog, "disableddate", date("2024-06-01"));
        Driver.operate(dialog, "btnok");
        dialog.close();

        DynamicObject saved = DataStore.load("tdcs_commorguser", user.getPkValue());
        assertEquals("0", saved.getString("userstatus"));
        assertEquals(date("2024-06-01"), saved.getDate("quitdate"));
        // The saved member records the current user 7 as modifier.
        assertEquals(7L, saved.getLong("modifier"));
        assertEquals(date("2024-06-01"), saved.getDynamicObjectCollection("roleentry").get(0).getDate("roleexpiredate"));
        assertEquals(date("2024-03-01"), saved.getDynamicObjectCollection("roleentry").get(1).getDate("roleexpiredate"));
        DynamicObject savedGroup = DataStore.load("tdcs_certificationgroup", group.getPkValue());
        assertEquals("0", savedGroup.getDynamicObjectCollection("certcentry").get(0).getString("userstatus"));
        assertEquals("0", savedGroup.getDynamicObjectCollection("certcentry").get(1).getString("userstatus"));
        assertEquals("操作成功", last(view));
        assertEquals(List.of("失效成功"), logs());
        // A confirmed dialog leads to exactly one list refresh.
        assertEquals(1, view.getRefreshCount());
    }

    @Test
    void quitDialogRefusesWithoutPermissionAndBeforeTheFirstRole() throws Exception {
        DynamicObject role = save("tdcs_commrole", "name", "委员");
        DynamicObject user = member("张三", "1", comm.getPkValue(), role, date("2024-01-01"), null);
        ListView view = list();
        view.selectRows(user.getPkValue());
        Driver.operate(view, "disabled");
        FormView dialog = Driver.open(view.getShownForms().get(0));
        // 2023-12-01 is before the only role's effect date of 2024-01-01.
        Driver.setValue(dialog, "disableddate", date("2023-12-01"));

        assertFalse(Driver.operate(dialog, "btnok").isSuccess());
        // Without the commuser_quit grant, the refusal names rightofdisabled.
        assertEquals("没有“rightofdisabled”操作的权限。", last(dialog));
        assertNull(dialog.getReturnData());

        save("perm_grant", "user", 7L, "app", "tdcs", "entity", "tdcs_commorguser", "permitem", "commuser_quit");
        Driver.operate(dialog, "btnok");
        dialog.close();
        // With the grant, the date is refused per member, prefixed with the member's name. A
        // failed log entry is written and the list is still refreshed once. The status stays "1".
        assertEquals("张三：退出日期早于角色最早生效日期。", last(view));
        assertEquals(List.of("失效失败"), logs());
        assertEquals(1, view.getRefreshCount());
        assertEquals("1", DataStore.load("tdcs_commorguser", user.getPkValue()).getString("userstatus"));

        Driver.operate(view, "disabled");
        // The first dialog stays in shownForms, so the second quit dialog is at index 1.
        dialog = Driver.open(view.getShownForms().get(1));
        Driver.setValue(dialog, "disableddate", date("2999-01-01"));
        Driver.operate(dialog, "btnok");
        DynamicObject saved = DataStore.load("tdcs_commorguser", user.getPkValue());
        // A quit date far in the future is saved while the status stays "1".
        assertEquals("1", saved.getString("userstatus"));
        assertEquals(date("2999-01-01"), saved.getDate("quitdate"));
    }

    FormView newMemberForm() {
        BillShowParameter param = new BillShowParameter();
        param.setFormId("tdcs_commorguser");
        param.setCustomParam("commOrgId", comm.getPkValue());
        return Driver.open(param);
    }

    @Test
    void memberFormSwitchesPersonFieldsNeedsARoleAndFlagsTheMainRole() {
        FormView bill = newMemberForm();
        // The isemp value switches the person fields. Unset, employee is hidden and name is
        // mandatory; at "1", employee is shown and mandatory and phonenum is hidden.
        assertFalse(bill.isVisible("employee"));
        assertTrue(bill.isMustInput("name"));
        Driver.setValue(bill, "isemp", "1");
        assertTrue(bill.isVisible("employee"));
        assertFalse(bill.isVisible("phonenum"));
        assertTrue(bill.isMustInput("employee"));

        Driver.operate(bill, "save");
        // Saving with no role rows is refused and nothing is stored.
        assertEquals("请为成员分配至少一个角色。", last(bill));
        assertTrue(DataStore.query("tdcs_commorguser").isEmpty());

        Driver.operate(bill, "newentry");
        Driver.operate(bill, "newentry");
        // The first added role row is flagged main ("1") and the next is not ("0").
        assertEquals("1", bill.getModel().getValue("ismain", 0));
        assertEquals("0", bill.getModel().getValue("ismain", 1));

        Driver.operate(bill, "confirmchange");
        // confirmchange puts the bill in VIEW status and hides hisversionbtn.
        assertEquals(OperationStatus.VIEW, bill.getFormShowParameter().getStatus());
        assertFalse(bill.isVisible("hisversionbtn"));
    }

    @Test
    void memberFormFiltersPickersAndFollowsTheEmployeesName() throws Exception {
        DynamicObject other = save("tdcs_commorg", "name", "C2");
        // Roles here belong to this committee, to another committee or to none. One is held open
        // by the member, and one the member held in the past.
        DynamicObject own = save("tdcs_commrole", "name", "本会", "commorg", List.of(comm.getPkValue()));
        save("tdcs_commrole", "name", "他会", "commorg", List.of(other.getPkValue()));
        save("tdcs_commrole", "name", "通用");
        DynamicObject held = save("tdcs_commrole", "name", "在任", "commorg", List.of(comm.getPkValue()));
        DynamicObject ended = save("tdcs_commrole", "name", "卸任");
        // Users with source HR and BOS; the user picker is expected to list only the BOS one.
        save("bos_user", "name", "hr", "source", "HR");
        save("bos_user", "name", "bos", "source", "BOS");
        DynamicObject emp = save("hrpi_employee", "name", "王五");
        DynamicObject user = member("旧名", "1", comm.getPkValue(), held, date("2024-01-01"), null,
            ended, date("2023-01-01"), date("2023-06-01"));
        user.set("isemp", "1");
        user.set("employee", emp);
        SaveServiceHelper.save(new DynamicObject[] {user});

        BillShowParameter param = new BillShowParameter();
        param.setFormId("tdcs_commorguser");
        param.setPkId(user.getPkValue());
        FormView bill = Driver.open(param);
        // Opening the bill of an employee member stores the employee's name as the member's name.
        assertEquals("王五", DataStore.load("tdcs_commorguser", user.getPkValue()).getString("name"));

        ListView rolePicker = (ListView) Driver.open(Driver.f7(bill, "commrole", 0));
        // The role picker drops the other committee's role and the role the member holds open, and
        // keeps the expired role. The committee's own role comes first.
        assertEquals(List.of("本会", "通用", "卸任"),
            rolePicker.getRows().stream().map(r -> r.getString("name")).collect(Collectors.toList()));
        assertEquals(own.getPkValue(), rolePicker.getRows().get(0).getPkValue());
        // Row index 0 targets the first role entry row; -1 is used for the bosuser field.
        ListView userPicker = (ListView) Driver.open(Driver.f7(bill, "bosuser", -1));
        assertEquals("bos", userPicker.getRows().get(0).getString("name"));
        assertEquals(1, userPicker.getRows().size());
    }

    /**
     * Runs opKey on the bill and opens the popup it shows last. It sets the role only when one is
     * given, so editentry keeps the row's role, then sets the effect date and confirms. The popup
     * is returned so its caption and values can be checked.
     */
    FormView rolePopup(FormView bill, String opKey, Object role, Date effect) {
        Driver.operate(bill, opKey);
        FormView popup = Driver.open(bill.getShownForms().get(bill.getShownForms().size() - 1));
        if (role != null) {
            Driver.setValue(popup, "commrole", role);
        }
        Driver.setValue(popup, "roleeffectdate", effect);
        Driver.operate(popup, "confirm");
        popup.close();
        return popup;
    }

    @Test
    void rolePopupAddsEditsSortsAndDeletesRoles() throws Exception {
        DynamicObject chair = save("tdcs_commrole", "name", "主任");
        DynamicObject member = save("tdcs_commrole", "name", "委员");
        FormView bill = newMemberForm();
        rolePopup(bill, "addentry", chair.getPkValue(), date("2024-01-01"));
        FormView popup = rolePopup(bill, "addentry", member.getPkValue(), date("2024-05-01"));
        assertEquals("添加成员角色", popup.getFormShowParameter().getCaption());
        // Rows are ordered by effect date, latest first: the 2024-05-01 role is at index 0, ahead
        // of the 2024-01-01 one.
        assertEquals("委员", bill.getModel().getEntryRowEntity("roleentry", 0).getString("commrole.name"));

        bill.getModel().setEntryCurrentRowIndex("roleentry", 1);
        // Moving the chair row's effect date to 2024-09-01 moves it back to index 0 without adding
        // a row.
        popup = rolePopup(bill, "editentry", null, date("2024-09-01"));
        assertEquals(chair.getPkValue(), ((DynamicObject) popup.getModel().getValue("commrole")).getPkValue());
        assertEquals(2, bill.getModel().getEntryRowCount("roleentry"));
        assertEquals("主任", bill.getModel().getEntryRowEntity("roleentry", 0).getString("commrole.name"));

        bill.getModel().setEntryCurrentRowIndex("roleentry", 0);
        // delentry removes the current row, here index 0, leaving the other role.
        Driver.operate(bill, "delentry");
        assertEquals(1, bill.getModel().getEntryRowCount("roleentry"));
        assertEquals("委员", bill.getModel().getEntryRowEntity("roleentry", 0).getString("commrole.name"));
    }

    @Test
    void historyChangePageKeepsTheRolesItOpenedWith() throws Exception {
        DynamicObject chair = save("tdcs_commrole", "name", "主任");
        DynamicObject member = save("tdcs_commrole", "name", "委员");
        DynamicObject user = member("张三", "1", comm.getPkValue(), chair, date("2024-01-01"), null);
        BillShowParameter param = new BillShowParameter();
        param.setFormId("tdcs_commorguser");
        param.setPkId(user.getPkValue());
        // With fromPage set to fromHisAction, the role rows the bill opened with cannot be
        // deleted, but rows added on the page can.
        param.setCustomParam("fromPage", "fromHisAction");
        FormView bill = Driver.open(param);
        rolePopup(bill, "addentry", member.getPkValue(), date("2023-01-01"));

        // The first delete attempt is refused and both rows stay. The added 2023-01-01 row is at
        // index 1 and is deleted once made current.
        Driver.operate(bill, "delentry");
        assertEquals("无法删除已存在的专委会角色。", last(bill));
        assertEquals(2, bill.getModel().getEntryRowCount("roleentry"));
        bill.getModel().setEntryCurrentRowIndex("roleentry", 1);
        Driver.operate(bill, "delentry");
        assertEquals("主任", bill.getModel().getEntryRowEntity("roleentry", 0).getString("commrole.name"));
        assertEquals(1, bill.getModel().getEntryRowCount("roleentry"));
    }

    @Test
    void exportWritesEachMembersRolesIntoTheRoleColumn() throws Exception {
        DynamicObject chair = save("tdcs_commrole", "name", "主任");
        DynamicObject member = save("tdcs_commrole", "name", "委员");
        Object zhang = member("张三", "1", comm.getPkValue(), chair, date("2024-01-01"), null, member,
            date("2024-02-01"), null).getPkValue();
        Object li = member("李四", "1", comm.getPkValue(), member, date("2024-01-01"), null).getPkValue();
        ListView view = list();
        Driver.operate(view, "exportlistbyselectfields");
        // The exported workbook is read back with POI: row 0 holds headers, and column 3 is the
        // role column filled with names joined by ";".
        try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(view.getExportedFile()))) {
            Sheet sheet = book.getSheetAt(0);
            assertEquals("角色", sheet.getRow(0).getCell(3).getStringCellValue());
            assertEquals("主任;委员", sheet.getRow(1).getCell(3).getStringCellValue());
            assertEquals("李四", sheet.getRow(2).getCell(1).getStringCellValue());
            assertEquals("委员", sheet.getRow(2).getCell(3).getStringCellValue());
        }
        // With rows selected, only those rows are exported, in selection order, so the second
        // member now comes first.
        view.selectRows(li, zhang);
        Driver.operate(view, "exportlistbyselectfields");
        try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(view.getExportedFile()))) {
            Sheet sheet = book.getSheetAt(0);
            assertEquals("李四", sheet.getRow(1).getCell(1).getStringCellValue());
            assertEquals("委员", sheet.getRow(1).getCell(3).getStringCellValue());
            assertEquals("主任;委员", sheet.getRow(2).getCell(3).getStringCellValue());
        }
        // Limiting the export fields to name and comm.name moves the name to column 0.
        view.setExportFields("name", "comm.name");
        Driver.operate(view, "exportlistbyselectfields");
        try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(view.getExportedFile()))) {
            assertEquals("李四", book.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
        }
    }

    @Test
    void memberF7ListsPermittedActiveMembersOfTheChosenNode() throws Exception {
        // The frame is granted for tdcs_commorguser, and top and sub are granted for tdcs_commorg.
        // The hidden committee is not granted, so its members never show.
        Object frame = save("tdcs_commframe", "number", "01", "name", "架构A").getPkValue();
        save("perm_grant", "user", 7L, "app", "tdcs", "entity", "tdcs_commorguser", "dataid", frame);
        Object topType = save("tdcs_commorgtype", "number", "T1", "index", 10).getPkValue();
        Object subType = save("tdcs_commorgtype", "number", "T2", "index", 20).getPkValue();
        Object top = save("tdcs_commorg", "name", "一级", "commframe", frame, "commorgtype", topType).getPkValue();
        Object hidden = save("tdcs_commorg", "name", "无权", "commframe", frame, "commorgtype", topType).getPkValue();
        Object sub = save("tdcs_commorg", "name", "二级", "commframe", frame, "commorgtype", subType,
            "parentcomm", List.of(top)).getPkValue();
        for (Object org : List.of(top, sub)) {
            save("perm_grant", "user", 7L, "app", "tdcs", "entity", "tdcs_commorg", "dataid", org);
        }
        // These members have no roles. The status "0" member and the member of the ungranted
        // committee are expected nowhere in the picker.
        Object active = member("张三", "1", top).getPkValue();
        member("李四", "0", top);
        Object below = member("王五", "1", sub).getPkValue();
        member("赵六", "1", hidden);

        ListShowParameter param = new ListShowParameter();
        param.setFormId("tdcs_commorguserf7");
        param.setBillFormId("tdcs_commorguser");
        param.setCustomParam("commorg", top);
        ListView view = (ListView) Driver.open(param);
        // The commorg parameter focuses the tree on top. The rows are the active members of top
        // and of the committee below it.
        assertEquals(top.toString(), view.getTreeView().getFocusNode().getId());
        assertEquals(List.of(active, below), view.getRowPks());
        assertFalse(view.isVisible("creator_name"));

        Driver.treeNodeClick(view, "treeview", frame.toString());
        assertEquals(List.of(active, below), view.getRowPks());
        Driver.treeNodeClick(view, "treeview", hidden.toString());
        // Clicking the ungranted committee lists nothing.
        assertTrue(view.getRowPks().isEmpty());
        Driver.treeNodeClick(view, "treeview", view.getTreeModel().getRoot().getId());
        assertEquals(List.of(active, below), view.getRowPks());

        F7SelectedList picked = view.getControl("f7selectedlistap");
        picked.getItems().add(active);
        Driver.setValue(view, "effectdate", date("2024-01-01"));
        // Setting effectdate empties the items of the selected list.
        assertTrue(picked.getItems().isEmpty());
    }
}
