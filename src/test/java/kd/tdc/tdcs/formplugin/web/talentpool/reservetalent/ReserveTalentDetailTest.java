/*
 * Exercises the tdcs_reservetalent detail page and the panels it embeds, driving them through
 * Driver against an emptied DataStore. setUp saves an employee with a position, a pool type and a
 * pool. detail then saves a recommendation and a reserve-talent record in the given in-pool
 * status, links them through an entry row and opens the bill. shown picks the latest embedded form
 * with a given id, so a test can open that show parameter and assert on the child view; billHeader
 * opens a panel the way the entry and exit bills embed it. The tests cover the caption, panel
 * targets and values, the person card, bill links, buttons that hand the talent to other forms,
 * and the two modify dialogs.
 */
package kd.tdc.tdcs.formplugin.web.talentpool.reservetalent;

import static kd.tdc.tdcs.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.Tips;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.DataStore;
import kd.bos.standin.Driver;

/** 储备人才详情页：页签标题、各面板（含出入池单据上的单据头）、人员卡片、后续操作、修改入池/出池信息。 */
class ReserveTalentDetailTest {

    /**
     * Employee saved in setUp; every reserve-talent record and recommendation points at it, and
     * detail also uses it as the supervisor.
     */
    private DynamicObject emp;

    /**
     * Pool of type Leaders that every reserve-talent record in these tests is placed in.
     */
    private DynamicObject pool;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // User 7 is the user the perm_grant records in these tests are saved for.
        RequestContext.get().setCurrUserId(7L);
        DynamicObject position = save("hr_position", "name", "Engineer");
        // The card test reads gender 3 and adminorg 6 back by id and expects comserviceyear 3.0 to
        // show as 司龄3年.
        emp = save("hrpi_employee", "name", "Zhang San", "empnumber", "E001", "gender", 3L, "education", 4L,
            "comserviceyear", new BigDecimal("3.0"), "company", 5L, "adminorg", 6L, "position", position.getPkValue());
        DynamicObject type = save("tdcs_talentpooltype", "number", "T1", "name", "Leaders");
        pool = save("tdcs_talentpool", "number", "P1", "name", "Pool", "group", type.getPkValue());
    }

    /**
     * Each call saves a new recommendation and reserve-talent record, so two calls in one test
     * give two separate records.
     */
    private FormView detail(String status) {
        DynamicObject rec = save("talp_recommend", "recommendemp", emp.getPkValue(), "recommendintopool", pool.getPkValue(),
            "recommenddate", Date.valueOf("2024-02-01"), "recommendreason", "strong");
        DynamicObject t = save("tdcs_reservetalent", "employee", emp.getPkValue(), "talentpool", pool.getPkValue(),
            "inpoolstatus", status, "intobillno", "IN-1", "intopooldate", Date.valueOf("2024-01-01"), "inpooltime", 15,
            "intopoolreason", "good", "supervisor", emp.getPkValue(), "outofbillno", "OUT-1", "outofpoolreason", "left");
        // The entry row is added to the already saved object, and SaveServiceHelper.save stores it
        // again with that row.
        t.getDynamicObjectCollection("entryentity").addNew().set("recommendid", rec.getPkValue());
        SaveServiceHelper.save(new DynamicObject[] {t});
        BillShowParameter param = new BillShowParameter();
        param.setFormId("tdcs_reservetalent");
        param.setPkId(t.getPkValue());
        return Driver.open(param);
    }

    /** 最近一次显示的某表单 */
    private static FormShowParameter shown(FormView view, String formId) {
        // A null result lets tests assert that a panel, such as the out-pool panel of an in-pool
        // record, was never opened.
        return view.getShownForms().stream().filter(f -> formId.equals(f.getFormId())).reduce((a, b) -> b).orElse(null);
    }

    private static String text(FormView view, String key) {
        return ((Label) view.getControl(key)).getText();
    }

    private static void attach(String formId, DynamicObject bill, String panelKey, String name) {
        // Each attachment is keyed by the bill's form id, its key as text and the panel key, which
        // is how the panels later find it.
        save("attachment", "formid", formId, "pkid", String.valueOf(bill.getPkValue()), "panelkey", panelKey,
            "name", name, "url", "/files/" + name, "size", 10L);
    }

    private static Object attachment(FormView view, String panelKey) {
        // Reads the first attachment's name from the list the panel keeps in its custom data under
        // the panel key.
        return ((List<Map<String, Object>>) view.getCustomData(panelKey)).get(0).get("name");
    }

    /** 出入池单据页把面板作公共单据头打开：单据标记与单据主键 */
    private static FormView billHeader(String panelForm, String billForm, DynamicObject bill) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId(panelForm);
        // EDIT is requested here, but the header test checks that the panel switches itself to
        // VIEW.
        fsp.setStatus(OperationStatus.EDIT);
        fsp.setCustomParam(billForm, "true");
        fsp.setCustomParam("id", bill.getPkValue());
        return Driver.open(fsp);
    }

    @Test
    void detailPageOpensEveryPanelInItsContainerWithTheRecordsValues() {
        // Status "1" means in pool: the out-pool panel is never shown and qualificationflex is
        // hidden, while the card and the in-pool, pool and recommendation panels get their values
        // as custom parameters.
        FormView view = detail("1");
        // The caption is a fixed prefix followed by the employee's name.
        assertEquals("储备人才管理详情-Zhang San", view.getFormShowParameter().getCaption());
        FormShowParameter card = shown(view, "tdcs_personinfocard");
        assertEquals(ShowType.InContainer, card.getOpenStyle().getShowType());
        assertEquals("person_info_flex", card.getOpenStyle().getTargetKey());
        assertEquals(emp.getPkValue(), card.getCustomParam("employee"));
        assertEquals("1", card.getCustomParam("inpoolstatus"));
        FormShowParameter in = shown(view, "tdcs_inpoolinfopanel");
        assertEquals("in_pool_info_show", in.getOpenStyle().getTargetKey());
        assertEquals("IN-1", in.getCustomParam("billno"));
        assertEquals(emp.getPkValue(), in.getCustomParam("supervisor"));
        assertEquals(pool.getPkValue(), shown(view, "tdcs_poolinfopanel").getCustomParam("talentpool"));
        // The recommendation panel receives the linked recommendation ids as a list, one per entry
        // row, here one.
        assertEquals(1, ((List<?>) shown(view, "tdcs_recommendinfopanel").getCustomParam("id")).size());
        assertEquals(null, shown(view, "tdcs_outpoolinfopanel"));
        assertFalse(view.isVisible("qualificationflex"));

        // Status "2" adds the out-pool panel in out_pool_info_show with the exit bill number and
        // reason.
        FormShowParameter out = shown(detail("2"), "tdcs_outpoolinfopanel");
        assertEquals("out_pool_info_show", out.getOpenStyle().getTargetKey());
        assertEquals("OUT-1", out.getCustomParam("billno"));
        assertEquals("left", out.getCustomParam("outofpoolreason"));
    }

    @Test
    void personCardShowsStatusBaseInfoAndOpensThePortrait() {
        FormView card = Driver.open(shown(detail("1"), "tdcs_personinfocard"));
        // Status "1" shows as 在池 in colour #1BA854.
        assertEquals("在池", text(card, "inpoolstatus"));
        assertEquals("#1BA854", card.getControlMetadata("inpoolstatus").get("forecolor"));
        assertEquals("E001", text(card, "number"));
        assertEquals("Zhang San", text(card, "name"));
        // comserviceyear 3.0 is shown as a whole number of years.
        assertEquals("司龄3年", text(card, "entservicelen"));
        // gender and adminorg are checked as ids on the card's data entity rather than as label
        // text.
        assertEquals(3L, card.getModel().getDataEntity().getLong("gender"));
        assertEquals(6L, card.getModel().getDataEntity().getLong("adminorg"));
        assertEquals("Engineer", text(card, "position"));
        // With a position set, the label shows the position name and the icon tip reads 岗位; an
        // employee with only a job shows the job name and the tip 职务.
        assertEquals("岗位", ((Tips) card.getControlMetadata("position_icon").get("tips")).getContent().getLocaleValue());
        FormShowParameter other = new FormShowParameter();
        other.setFormId("tdcs_personinfocard");
        DynamicObject job = save("hr_job", "name", "Manager");
        other.setCustomParam("employee", save("hrpi_employee", "name", "Li Si", "job", job.getPkValue()).getPkValue());
        FormView jobCard = Driver.open(other);
        assertEquals("Manager", text(jobCard, "position"));
        assertEquals("职务", ((Tips) jobCard.getControlMetadata("position_icon").get("tips")).getContent().getLocaleValue());
        // Opened with only an employee parameter, the card hides both edu and inpoolstatus.
        assertFalse(jobCard.isVisible("edu") || jobCard.isVisible("inpoolstatus"));

        // Without a grant on hrti_talentportrait, showmoreinfo only posts a no-permission notice.
        Driver.click(card, "showmoreinfo");
        assertEquals("无人才肖像的查看权限。", card.getNotifications().get(0));
        save("perm_grant", "user", 7L, "app", "hrti", "entity", "hrti_talentportrait", "permitem", "view");
        // Once user 7 holds the view grant, vectorap opens the talent portrait with scene number
        // TALP_1010_S.
        Driver.click(card, "vectorap");
        assertEquals("hrti_talentportrait", card.getShownForms().get(0).getFormId());
        assertEquals("TALP_1010_S", card.getShownForms().get(0).getCustomParam("sceneNumber"));
    }

    @Test
    void panelsShowTheirValuesAttachmentsAndOpenTheOriginatingBill() {
        // With applytype "3" and batchid 77, the in-panel's bill number opens the batch bill
        // talp_bentrypoolbill at key 77 rather than the entry bill; the exit bill with applytype
        // "2" opens talp_exitpoolbill itself.
        DynamicObject entry = save("talp_entrypoolbill", "billno", "IN-1", "applytype", "3", "batchid", 77L);
        attach("talp_entrypoolbill", entry, "attachmentpanel", "cv.pdf");
        save("talp_exitpoolbill", "billno", "OUT-1", "applytype", "2");
        // Status "2" is used so that both the in-pool and out-pool panels are present.
        FormView view = detail("2");

        FormView poolPanel = Driver.open(shown(view, "tdcs_poolinfopanel"));
        assertEquals("Leaders", poolPanel.getModel().getValue("type", 0));
        FormView in = Driver.open(shown(view, "tdcs_inpoolinfopanel"));
        assertEquals("good", in.getModel().getValue("intopoolreason"));
        // inpooltime 15 is shown as 【在池15天】.
        assertEquals("【在池15天】", text(in, "inpooltime"));
        assertEquals("cv.pdf", attachment(in, "attachmentpanel"));
        Driver.click(in, "billno");
        BillShowParameter batch = (BillShowParameter) in.getShownForms().get(0);
        assertEquals("talp_bentrypoolbill", batch.getFormId());
        assertEquals(77L, batch.getPkId());

        FormView out = Driver.open(shown(view, "tdcs_outpoolinfopanel"));
        assertEquals("left", out.getModel().getValue("outofpoolreason"));
        // With no attachment saved for the exit bill, the out panel hides att_flex.
        assertFalse(out.isVisible("att_flex"));
        Driver.click(out, "billno");
        assertEquals("talp_exitpoolbill", out.getShownForms().get(0).getFormId());

        FormView recommend = Driver.open(shown(view, "tdcs_recommendinfopanel"));
        DynamicObject row = recommend.getModel().getDataEntity().getDynamicObjectCollection("entryentity").get(0);
        assertEquals(emp.getPkValue(), row.getDynamicObject("recommendemp").getPkValue());
        assertEquals("strong", row.getString("recommendreason"));
        assertEquals(Boolean.FALSE, row.get("isshowline"));
    }

    @Test
    void detailOpenedFromTheListSendsTheTalentOnAndRefreshesWhenTheExitBillCloses() {
        // The talent file is linked so that the succession buttons have a file key to pass on.
        DynamicObject file = save("tdcs_talentfile", "number", "TF1", "name", "Zhang San");
        DynamicObject t = save("tdcs_reservetalent", "employee", emp.getPkValue(), "talentpool", pool.getPkValue(),
            "inpoolstatus", "1", "talentfile", file.getPkValue(), "outofbillno", "OUT-1");
        // Opening through the list's employee.empnumber hyperlink must give the same detail page
        // as opening the bill directly.
        ListView list = ReserveTalentListTest.list("tdcs_reservetalent");
        Driver.hyperLink(list, "employee.empnumber", 0);
        FormView view = Driver.open(list.getShownForms().get(0));
        assertEquals("储备人才管理详情-Zhang San", view.getFormShowParameter().getCaption());
        assertEquals("person_info_flex", shown(view, "tdcs_personinfocard").getOpenStyle().getTargetKey());
        assertEquals(null, shown(view, "tdcs_outpoolinfopanel"));

        // tosuccand and start_sucp open sucp_addcandidate and sucp_addechelon; the candidate form
        // gets the file ids as a Base64 list, the echelon form gets them as a Base64 set with
        // source talentpool.
        Driver.operate(view, "tosuccand");
        Driver.operate(view, "start_sucp");
        FormShowParameter echelon = shown(view, "sucp_addechelon");
        assertEquals(List.of(file.getPkValue()),
            SerializationUtils.deSerializeFromBase64(shown(view, "sucp_addcandidate").getCustomParam("talentFileIds")));
        assertEquals(Set.of(file.getPkValue()), SerializationUtils.deSerializeFromBase64(echelon.getCustomParam("talentFileIds")));
        assertEquals("talentpool", echelon.getCustomParam("source"));

        // After ReserveTalentListTest.grantExit, new_exit opens the exit bill with the pool, the
        // talent's key and tdcs_reservetalent as formId.
        ReserveTalentListTest.grantExit();
        assertTrue(Driver.operate(view, "new_exit").isSuccess());
        FormShowParameter bill = shown(view, "talp_exitpoolbill");
        assertEquals(pool.getPkValue(), bill.getCustomParam("talentpool"));
        assertEquals(t.getPkValue(), bill.getCustomParam("reservetalent"));
        assertEquals("tdcs_reservetalent", bill.getCustomParam("formId"));
        // The stored status is switched to "2" before the exit bill closes, so the refresh on
        // close now embeds the out-pool panel that was absent before.
        t.set("inpoolstatus", "2");
        SaveServiceHelper.save(new DynamicObject[] {t});
        Driver.open(bill).close();
        assertEquals("OUT-1", shown(view, "tdcs_outpoolinfopanel").getCustomParam("billno"));
    }

    @Test
    void panelsOnTheEntryAndExitBillsHideTheBillNumberAndShowThatBillsAttachments() {
        DynamicObject entry = save("talp_entrypoolbill", "billno", "IN-2", "applytype", "1");
        DynamicObject exit = save("talp_exitpoolbill", "billno", "OUT-2", "applytype", "2");
        attach("talp_entrypoolbill", entry, "attachmentpanel", "in.pdf");
        attach("talp_exitpoolbill", exit, "outpoolattachmentpanel", "out.pdf");
        FormView in = billHeader("tdcs_inpoolinfopanel", "talp_entrypoolbill", entry);
        // Although billHeader asks for EDIT, each panel opens in VIEW, hides the bill number and
        // its label, and lists the host bill's attachments under its own panel key.
        assertEquals(OperationStatus.VIEW, in.getFormShowParameter().getStatus());
        assertFalse(in.isVisible("billno") || in.isVisible("intobillnolabel"));
        assertEquals("入池信息", text(in, "labelap"));
        assertEquals("in.pdf", attachment(in, "attachmentpanel"));
        FormView out = billHeader("tdcs_outpoolinfopanel", "talp_exitpoolbill", exit);
        assertEquals(OperationStatus.VIEW, out.getFormShowParameter().getStatus());
        assertFalse(out.isVisible("billno") || out.isVisible("outofbillnolabel"));
        assertEquals("out.pdf", attachment(out, "outpoolattachmentpanel"));
    }

    @Test
    void modifyDialogsArePrefilledAndTheirResultIsSaved() {
        FormView view = detail("2");
        // The dialog is the latest shown form and is prefilled from the stored record, with the
        // supervisor as a loaded object.
        Driver.operate(view, "modifyinpoolinfo");
        FormView dialog = Driver.open(view.getShownForms().get(view.getShownForms().size() - 1));
        assertEquals("good", dialog.getModel().getValue("intopoolreason"));
        assertEquals(emp.getPkValue(), ((DynamicObject) dialog.getModel().getValue("supervisor")).getPkValue());
        Driver.setValue(dialog, "intopoolreason", "better");
        Driver.operate(dialog, "confirm");
        // After confirm and close, the new reason is saved and the in-pool panel is shown again
        // carrying it.
        dialog.close();
        Object pk = view.getModel().getDataEntity().getPkValue();
        assertEquals("better", BusinessDataServiceHelper.loadSingle(pk, "tdcs_reservetalent").getString("intopoolreason"));
        assertEquals("better", shown(view, "tdcs_inpoolinfopanel").getCustomParam("intopoolreason"));

        Driver.operate(view, "modifyoutofpoolinfo");
        dialog = Driver.open(view.getShownForms().get(view.getShownForms().size() - 1));
        assertEquals("left", dialog.getModel().getValue("outofpoolreason"));
        Driver.setValue(dialog, "outofpoolreason", "moved");
        // Closing without confirm discards the edit, so the stored reason is still left.
        dialog.close();
        assertEquals("left", BusinessDataServiceHelper.loadSingle(pk, "tdcs_reservetalent").getString("outofpoolreason"));
        // A fresh dialog confirmed with the same edit does save moved.
        Driver.operate(view, "modifyoutofpoolinfo");
        FormView again = Driver.open(view.getShownForms().get(view.getShownForms().size() - 1));
        Driver.setValue(again, "outofpoolreason", "moved");
        Driver.operate(again, "confirm");
        again.close();
        assertEquals("moved", BusinessDataServiceHelper.loadSingle(pk, "tdcs_reservetalent").getString("outofpoolreason"));
    }
}
