/*
 * Drives the nine batch-confirmation dialog forms through Driver and checks what each shows and
 * returns. Custom parameters passed at open relabel controls and prefill fields. The donothing
 * operation returns a result map and closes the dialog, the export button writes an xlsx for
 * download, and the pass and nopass buttons recolour themselves and set a reason code. Each test
 * starts from an emptied DataStore, and every view is built by open from alternating key and value
 * arguments.
 */
package kd.tdc.tdcs.formplugin.web.batchconfirm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.DataStore;
import kd.bos.standin.Driver;

class BatchConfirmTest {

    /**
     * Form ids run through the shared loop; ids containing "reason" must return a details key in
     * their result map and the others must not.
     */
    private static final String[] FORMS = {"tdcs_batchconfirm", "tdcs_allrightconfirm", "tdcs_reasonconfirm",
        "tdcs_allreasonconfirm", "tdcs_sigreasonconfirm", "tdcs_sigreason2confirm", "tdcs_allreasonsigconfirm",
        "tdcs_allreasonsigconfirm2", "tdcs_reasonconbtnfirm"};

    @BeforeEach
    void setUp() {
        DataStore.clear();
    }

    /**
     * Reads params in pairs, key at an even index and its value right after. An odd-length array
     * throws ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and no
     * params opens the form with no custom parameters.
     */
    private static FormView open(String formId, Object... params) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        for (int i = 0; i < params.length; i += 2) {
            param.setCustomParam((String) params[i], params[i + 1]);
        }
        return Driver.open(param);
    }

    /**
     * Casts the control to Label, so a key naming another kind of control fails with
     * ClassCastException.
     */
    private static String text(FormView view, String label) {
        return ((Label) view.getControl(label)).getText();
    }

    @Test
    void everyConfirmFormRelabelsPrefillsAndReturnsItsAnswer() {
        for (String formId : FORMS) {
            FormView view = open(formId, "lbl_fitnum", "0", "lbl_nofit", "2条不符合", "details", "说明",
                "customReason", "已核对", "errorIds", List.of(7L));
            // With these parameters confirm must be hidden, while the batch view opened below with
            // only lbl_allnum must show it.
            assertFalse(view.isVisible("confirm"), formId);
            // The field must hold the customReason value, not the details parameter.
            assertEquals("已核对", view.getModel().getValue("details"), formId);
            assertTrue(Driver.operate(view, "donothing").isSuccess());
            Map<?, ?> result = (Map<?, ?>) view.getReturnData();
            // iscofirm is TRUE and errorIds is echoed for every form; for example
            // tdcs_allrightconfirm must return no details key, while tdcs_reasonconfirm must
            // return one.
            assertEquals(Boolean.TRUE, result.get("iscofirm"));
            assertEquals(List.of(7L), result.get("errorIds"));
            assertEquals(formId.contains("reason"), result.containsKey("details"), formId);
            assertTrue(view.isClosed(), formId);
        }
        FormView batch = open("tdcs_batchconfirm", "lbl_allnum", "共3条");
        assertTrue(batch.isVisible("confirm"));
        assertEquals("共3条", text(batch, "lbl_allnum"));
        // With no lbl_final parameter the label must hold a single space, not an empty string.
        assertEquals(" ", text(batch, "lbl_final"));
        FormView reason = open("tdcs_reasonconfirm", "reason", "退回原因", "lbl_nofit", "2条不符合");
        // The reason parameter must relabel both the control caption and the model property's
        // display name.
        assertEquals("退回原因", reason.getControlMetadata("reason").get("caption"));
        assertEquals("退回原因", reason.getModel().getDataEntityType().getProperty("reason").getDisplayName().toString());
        assertEquals("2条不符合", text(reason, "lbl_nofit"));
    }

    @Test
    void exportWritesTheRowsToAnXlsxForDownload() throws Exception {
        FormView view = open("tdcs_batchconfirm", "excelname", "不符合人员",
            "exportdatalist", List.of(Map.of("name", "张三", "reason", "年龄不符")),
            "headdatalist", "[{\"key\":\"name\",\"name\":\"姓名\"},{\"key\":\"reason\",\"name\":\"原因\"}]");
        // The click must queue a client action whose first element is "download" and whose second
        // is the path of a readable xlsx file.
        Driver.click(view, "exportexcel");
        Object[] action = view.getClientActions().get(0);
        assertEquals("download", action[0]);
        try (InputStream in = Files.newInputStream(Path.of((String) action[1]));
             XSSFWorkbook workbook = new XSSFWorkbook(in)) {
            // Row 0 holds the header names in headdatalist order and row 1 holds the single export
            // row, so name lands in column 0 and reason in column 1.
            Sheet sheet = workbook.getSheetAt(0);
            assertEquals("原因", sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals("张三", sheet.getRow(1).getCell(0).getStringCellValue());
            assertEquals("年龄不符", sheet.getRow(1).getCell(1).getStringCellValue());
        }

        // A headdatalist that is not JSON must make the click throw KDBizException with this
        // message instead of writing a file.
        FormView broken = open("tdcs_batchconfirm", "headdatalist", "not json");
        KDBizException e = assertThrows(KDBizException.class, () -> Driver.click(broken, "exportexcel"));
        assertEquals("获取文件信息异常。", e.getMessage());
    }

    @Test
    void passAndNoPassRecolourTheButtonsAndSetTheReason() {
        FormView view = open("tdcs_reasonconbtnfirm", "pass", "同意", "btnlab", "审批结果", "details", "意见");
        assertEquals("同意", ((Map<?, ?>) view.getControlMetadata("pass").get("text")).get("zh_CN"));
        assertEquals("审批结果", text(view, "btnlab"));
        assertEquals("意见", view.getControlMetadata("details").get("caption"));
        // pass sets reason to "10" and colours pass #1ba854 and nopass #333333; nopass then sets
        // "20" and colours itself #FB2323.
        Driver.click(view, "pass");
        assertEquals("10", view.getModel().getValue("reason"));
        assertEquals("#1ba854", view.getControlMetadata("pass").get("fc"));
        assertEquals("#333333", view.getControlMetadata("nopass").get("fc"));
        Driver.click(view, "nopass");
        assertEquals("20", view.getModel().getValue("reason"));
        assertEquals("#FB2323", view.getControlMetadata("nopass").get("fc"));
        Map<?, ?> border = (Map<?, ?>) ((Map<?, ?>) view.getControlMetadata("pass").get("s")).get("b");
        assertEquals("1px_solid_#c8ccd4", border.get("l"));
        // The last choice clicked, nopass, is the reason returned.
        Driver.operate(view, "donothing");
        assertEquals("20", ((Map<?, ?>) view.getReturnData()).get("reason"));
    }
}
