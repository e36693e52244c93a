/*
 * Checks the reserve-talent list and its F7 variant by seeding employee and talent rows into
 * DataStore, opening the list through Driver, and driving hyperlinks and operations on it. Each
 * test starts from an empty DataStore with current user 7. It builds rows with talent, then reads
 * back what the view recorded: rows, column flags, notifications, shown forms and refresh count.
 * grantExit must run before any new_exit that is meant to get past the permission check. Shown
 * forms and notifications pile up on the view in call order, so assertions index them by the order
 * of the steps.
 */
package kd.tdc.tdcs.formplugin.web.talentpool.reservetalent;

import static kd.tdc.tdcs.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.DataStore;
import kd.bos.standin.Driver;

/** 储备人才列表、F7 列表：排序、工号链接列、许可、出池与后续表单。 */
class ReserveTalentListTest {

    private static final String ENTITY = "tdcs_reservetalent";

    /**
     * Clearing the store keeps rows saved by one test out of the next. User 7 is the user that
     * grantExit grants to.
     */
    @BeforeEach
    void setUp() {
        DataStore.clear();
        RequestContext.get().setCurrUserId(7L);
    }

    /**
     * The cast gives access to rows and list columns, which the ordering and hyperlink assertions
     * read.
     */
    static ListView list(String formId) {
        ListShowParameter param = new ListShowParameter();
        param.setFormId(formId);
        return (ListView) Driver.open(param);
    }

    /**
     * more is read as key/value pairs, so its length must be even; an odd length fails at more[i +
     * 1]. Each pair re-saves the same id with employee and status repeated plus that one field.
     * For example, talent("B", "1", "targetcompetency", 1L, "intopooldate", d) saves the row once,
     * then twice more.
     */
    static DynamicObject talent(String number, String status, Object... more) {
        DynamicObject emp = save("hrpi_employee", "name", "E" + number, "empnumber", number);
        DynamicObject t = save(ENTITY, "employee", emp.getPkValue(), "inpoolstatus", status);
        for (int i = 0; i < more.length; i += 2) {
            t = save(ENTITY, "id", t.getPkValue(), "employee", emp.getPkValue(), "inpoolstatus", status, more[i], more[i + 1]);
        }
        return t;
    }

    /**
     * Without this grant row, new_exit is refused with the "no permission for new_exit" message
     * (see the out-of-pool test). With it, new_exit gets past that check.
     */
    static void grantExit() {
        save("perm_grant", "user", 7L, "app", "tdcs", "entity", ENTITY, "permitem", "37LT8JOUT1XW");
    }

    /**
     * Maps each row to its work number, so the order checks compare the numbers passed to talent.
     */
    static List<String> numbers(ListView view) {
        return view.getRows().stream().map(r -> r.getString("employee.empnumber")).collect(Collectors.toList());
    }

    /**
     * Takes the first column whose list field key matches. orElseThrow fails the test if no such
     * column exists.
     */
    static ListColumn column(ListView view, String key) {
        return view.getListColumns().stream().map(ListColumn.class::cast)
            .filter(c -> key.equals(c.getListFieldKey())).findFirst().orElseThrow();
    }

    /**
     * The expected order C, B, A implies sorting by targetcompetency ascending: B and C with 1
     * come before A with 2. Within equal values, intopooldate runs newest first: C's 2024 row
     * comes before B's 2023 row.
     */
    @Test
    void listSortsLinksTheNumberAndRefusesToOpenARowThatLeftThePool() {
        talent("A", "1", "targetcompetency", 2L);
        DynamicObject b = talent("B", "1", "targetcompetency", 1L, "intopooldate", java.sql.Date.valueOf("2023-01-01"));
        talent("C", "1", "targetcompetency", 1L, "intopooldate", java.sql.Date.valueOf("2024-05-01"));
        ListView view = list(ENTITY);
        assertEquals(List.of("C", "B", "A"), numbers(view));
        assertTrue(column(view, "employee.empnumber").isHyperlink());
        assertFalse(column(view, "employee.name").isHyperlink());

        // B is moved to status 2 behind the open view. Row 1 is B in the sorted order, and its
        // link must be refused with the refresh notice and open nothing. Row 0 is C, still in
        // status 1, and it opens the talent form.
        save(ENTITY, "id", b.getPkValue(), "employee", b.getLong("employee.id"), "inpoolstatus", "2");
        Driver.hyperLink(view, "employee.empnumber", 1);
        assertEquals(List.of("员工在池状态发生变更，请手动刷新页面。"), view.getNotifications());
        assertTrue(view.getShownForms().isEmpty());
        Driver.hyperLink(view, "employee.empnumber", 0);
        assertEquals(ENTITY, view.getShownForms().get(0).getFormId());
    }

    /**
     * Both entry operations must fail. The licence notice form is the second of the two shown
     * forms, and the first notification mentions the licence.
     */
    @Test
    void entryAndBatchEntryAreRefusedByTheLicenceCheck() {
        ListView view = list(ENTITY);
        for (String op : new String[] {"new_entry", "batch_entry"}) {
            assertFalse(Driver.operate(view, op).isSuccess());
        }
        assertEquals(2, view.getShownForms().size());
        assertEquals("hbp_certnotice", view.getShownForms().get(1).getFormId());
        assertTrue(view.getNotifications().get(0).contains("许可"));
    }

    /**
     * The pool id 55, the talent's pk and the list form id travel to the exit bill as custom
     * params. Closing the bill must raise the list's refresh count by exactly one.
     */
    @Test
    void exitOpensTheExitBillWithPoolAndTalentAndRefreshesWhenItCloses() {
        grantExit();
        DynamicObject t = talent("A", "1", "talentpool", 55L);
        ListView view = list(ENTITY);
        view.selectRows(t.getPkValue());
        assertTrue(Driver.operate(view, "new_exit").isSuccess());
        BillShowParameter bill = (BillShowParameter) view.getShownForms().get(0);
        assertEquals("talp_exitpoolbill", bill.getFormId());
        assertEquals(55L, (Long) bill.getCustomParam("talentpool"));
        assertEquals(t.getPkValue(), bill.getCustomParam("reservetalent"));
        assertEquals(ENTITY, bill.getCustomParam("formId"));
        int refreshed = view.getRefreshCount();
        Driver.open(bill).close();
        assertEquals(refreshed + 1, view.getRefreshCount());
    }

    /**
     * A and B sit in different pools (55, 56) but share org 9, so they go out together on one
     * batch bill with two employee entries. A and C differ in org (9 vs 8), and that difference
     * alone blocks the batch.
     */
    @Test
    void batchExitCarriesEveryTalentUnlessTheirOrgsDiffer() {
        grantExit();
        DynamicObject a = talent("A", "1", "talentpool", 55L, "org", 9L);
        DynamicObject b = talent("B", "1", "talentpool", 56L, "org", 9L);
        DynamicObject c = talent("C", "1", "talentpool", 56L, "org", 8L);
        ListView view = list(ENTITY);
        view.selectRows(a.getPkValue(), b.getPkValue());
        Driver.operate(view, "new_exit");
        FormShowParameter bill = view.getShownForms().get(0);
        assertEquals("talp_bexitpoolbill", bill.getFormId());
        assertEquals(2, ((List<Map<String, Object>>) bill.getCustomParam("employee")).size());
        assertEquals("batch_exit", bill.getCloseCallBack().getActionId());

        view.selectRows(a.getPkValue(), c.getPkValue());
        assertFalse(Driver.operate(view, "new_exit").isSuccess());
        assertEquals("无法发起出池。当前所选择人员的所在储备池不是同一个人才管理组织。", view.getNotifications().get(0));
    }

    /**
     * The first refusal comes from the permission check, before any status check. After the grant,
     * an out-of-pool row is refused, the list refreshes once and no form opens. A selection mixing
     * an in-pool and an out-of-pool row is refused as a whole.
     */
    @Test
    void exitIsRefusedForTalentsOutOfThePoolAndWithoutThePermission() {
        DynamicObject t = talent("A", "2");
        ListView view = list(ENTITY);
        view.selectRows(t.getPkValue());
        OperationResult refused = Driver.operate(view, "new_exit");
        assertEquals("没有“new_exit”操作的权限。",
            refused.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().get(0).getMessage());

        grantExit();
        int refreshed = view.getRefreshCount();
        assertFalse(Driver.operate(view, "new_exit").isSuccess());
        assertEquals("所选人员在池状态已发生变更或为已出池状态，不能发起出池。", view.getNotifications().get(0));
        assertEquals(refreshed + 1, view.getRefreshCount());
        assertTrue(view.getShownForms().isEmpty());

        view.selectRows(talent("B", "1").getPkValue(), talent("C", "2").getPkValue());
        assertFalse(Driver.operate(view, "new_exit").isSuccess());
        assertEquals("所选人员在池状态已发生变更或为已出池状态，不能发起出池。", view.getNotifications().get(1));
        assertTrue(view.getShownForms().isEmpty());
    }

    /**
     * Only the in-pool row reaches the follow-up forms. talentFileIds holds 31, not 32, and
     * empNumbers holds only A; both are Base64-serialized lists, hence the deserialization.
     */
    @Test
    void successionAndReviewFormsGetTheSelectedTalentsStillInThePool() {
        DynamicObject in = talent("A", "1", "talentfile", 31L);
        DynamicObject out = talent("B", "2", "talentfile", 32L);
        ListView view = list(ENTITY);
        view.selectRows(in.getPkValue(), out.getPkValue());
        Driver.operate(view, "tosuccand");
        Driver.operate(view, "start_sucp");
        Driver.operate(view, "start_tr");
        List<FormShowParameter> shown = view.getShownForms();
        assertEquals("sucp_addcandidate", shown.get(0).getFormId());
        assertEquals(List.of(31L), SerializationUtils.deSerializeFromBase64(shown.get(0).getCustomParam("talentFileIds")));
        assertEquals("sucp_addechelon", shown.get(1).getFormId());
        assertEquals("talentpool", shown.get(1).getCustomParam("source"));
        assertEquals("oatr_reviewactivity", shown.get(2).getFormId());
        assertEquals(List.of("A"), SerializationUtils.deSerializeFromBase64(shown.get(2).getCustomParam("empNumbers")));
    }

    /**
     * G2 is saved before G1, yet B with group G1 lists first, so the F7 list sorts by the group's
     * number and not by insertion order.
     */
    @Test
    void f7ListSortsByGroupNumberAndLinksTheNumber() {
        DynamicObject g2 = save("tdcs_talentpooltype", "number", "G2");
        DynamicObject g1 = save("tdcs_talentpooltype", "number", "G1");
        talent("A", "1", "group", g2.getPkValue());
        talent("B", "1", "group", g1.getPkValue());
        ListView view = list("tdcs_reservetalentf7");
        assertEquals(List.of("B", "A"), numbers(view));
        assertTrue(column(view, "employee.empnumber").isHyperlink());
    }
}
