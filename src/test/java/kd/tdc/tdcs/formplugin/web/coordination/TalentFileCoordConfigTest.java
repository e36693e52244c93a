/*
 * Opens the tdcs_talentfilecoordcfg page and checks that it embeds four child forms into its tabs:
 * the coordination business object in fieldtab, the hrcs_coordrulesch81 rule list in ruletab
 * scoped to tdcs_talentfile, and a form in applytab. It then opens the embedded business object,
 * reads its saved name and checks that closing this tab also closes the host page.
 */
package kd.tdc.tdcs.formplugin.web.coordination;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.DataStore;
import kd.bos.standin.Driver;
import kd.tdc.tdcs.TestData;
import kd.tdc.tdcs.common.constants.coordination.CoordinationConstants;

class TalentFileCoordConfigTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
    }

    @Test
    void configPageEmbedsItsTabsAndClosesWithThem() {
        // The business object is saved under CoordinationConstants.COORD_BIZ_OBJECT_ID, the key
        // the fieldtab form is opened with, so its name shows once that tab is opened.
        TestData.save("hrcs_coordbizobject81", "id", CoordinationConstants.COORD_BIZ_OBJECT_ID, "name", "干部档案");
        FormShowParameter param = new FormShowParameter();
        param.setFormId("tdcs_talentfilecoordcfg");
        FormView view = Driver.open(param);
        List<FormShowParameter> shown = view.getShownForms();
        assertEquals(4, shown.size());
        assertEquals("fieldtab", shown.get(0).getOpenStyle().getTargetKey());
        ListShowParameter rules = (ListShowParameter) shown.get(1);
        assertEquals("hrcs_coordrulesch81", rules.getBillFormId());
        assertEquals("ruletab", rules.getOpenStyle().getTargetKey());
        assertEquals("tdcs_talentfile", rules.getCustomParam("coordbizobject"));
        assertEquals("applytab", shown.get(3).getOpenStyle().getTargetKey());

        BaseShowParameter bizObject = (BaseShowParameter) shown.get(0);
        assertEquals(CoordinationConstants.COORD_BIZ_OBJECT_ID, bizObject.getPkId());
        // Opening the first embedded show parameter gives the tab's own view, whose model loads
        // the saved record.
        FormView tab = Driver.open(bizObject);
        assertEquals("干部档案", tab.getModel().getValue("name"));
        assertFalse(view.isClosed());
        // The host page is still open up to here; closing the embedded tab closes the host too.
        tab.close();
        assertTrue(view.isClosed());
    }
}
