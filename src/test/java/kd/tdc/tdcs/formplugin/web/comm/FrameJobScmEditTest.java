/*
 * Exercises the tdcs_framejobscm dialog through Driver. setUp empties DataStore, sets the current
 * user and saves one hbjm_jobscmhr scheme whose key both tests read. open builds the dialog with a
 * frame name, frame id 5 and the preselected scheme ids. With a permission grant, OK returns the
 * frame id and the chosen schemes and closes the dialog. Without it, the dialog is read-only and
 * OK is refused when the scheme choice is empty.
 */
package kd.tdc.tdcs.formplugin.web.comm;

import static kd.tdc.tdcs.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.DataStore;
import kd.bos.standin.Driver;

/** 架构管理的职位体系方案弹窗。 */
class FrameJobScmEditTest {

    /**
     * Key of the scheme saved in setUp; the first test preselects it and expects it back in the
     * returned data.
     */
    private Object scheme;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // User 7 is the same user the first test's perm_grant record is saved for.
        RequestContext.get().setCurrUserId(7L);
        scheme = save("hbjm_jobscmhr", "name", "方案一").getPkValue();
    }

    /**
     * The frame name 架构A feeds the prompt label, and id 5 comes back as frameId in the return
     * data.
     */
    private static FormView open(List<Object> jobscmIds) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("tdcs_framejobscm");
        param.setCustomParam("name", "架构A");
        param.setCustomParam("id", 5L);
        param.setCustomParam("jobscmIds", jobscmIds);
        return Driver.open(param);
    }

    @Test
    void okReturnsTheChosenSchemesAndTheFrame() {
        // Grants user 7 a permission item on tdcs_commframe; the second test shows that without
        // any grant the dialog opens in VIEW status.
        save("perm_grant", "user", 7L, "app", "tdcs", "entity", "tdcs_commframe", "permitem", "4715a0df000000ac");
        // The scheme key goes in as a string, but the returned row's fbasedataid.id is read as a
        // long and compared with the saved key.
        FormView view = open(List.of(String.valueOf(scheme)));
        assertEquals("请设置由“架构A”管理的职位体系方案。", ((Label) view.getControl("labelap")).getText());
        assertTrue(Driver.operate(view, "btnok").isSuccess());
        Map<?, ?> data = (Map<?, ?>) view.getReturnData();
        assertEquals(5L, data.get("frameId"));
        assertEquals(scheme, ((DynamicObjectCollection) data.get("jobscmIds")).get(0).getLong("fbasedataid.id"));
        assertTrue(view.isClosed());
    }

    @Test
    void withoutPermissionItIsReadOnlyAndAnEmptyChoiceIsRefused() {
        // A null jobscmIds leaves the scheme field empty, so OK fails with the required-field
        // prompt and the dialog stays open.
        FormView view = open(null);
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        assertFalse(Driver.operate(view, "btnok").isSuccess());
        assertEquals("请按要求填写“管理体系方案”。", view.getNotifications().get(0));
        assertFalse(view.isClosed());
    }
}
