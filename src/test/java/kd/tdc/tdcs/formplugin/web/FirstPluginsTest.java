/*
 * Exercises a first group of list and form plugins through Driver. Each test starts from an empty
 * DataStore with current user 7. A test saves records with TestData.save, then opens a list or
 * form from show parameters. It acts on the page with hyperlinks, tree clicks, operations, button
 * clicks or row selections. It then asserts on rows, shown forms, visibility, cached values,
 * control metadata, custom data or returned data.
 */
package kd.tdc.tdcs.formplugin.web;

import static kd.tdc.tdcs.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.DataStore;
import kd.bos.standin.Driver;

/** 第一批插件：建议列表、成员模糊搜索、人才档案列表、协同单据列表、盘点结果、认证组列表、评委选择。 */
class FirstPluginsTest {

    @BeforeEach
    void setUp() {
        // The store is cleared before each test, so rows saved by one test never reach the next.
        DataStore.clear();
        // User 7 is the current user. Records created by 7 count as the user's own and records
        // created by 8 as someone else's.
        RequestContext.get().setCurrUserId(7L);
    }

    static ListView list(String billFormId) {
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId(billFormId);
        return (ListView) Driver.open(param);
    }

    /**
     * Used when a separate list form, such as the talent file F7, shows another bill's data.
     */
    static ListView list(String formId, String billFormId) {
        ListShowParameter param = new ListShowParameter();
        param.setFormId(formId);
        param.setBillFormId(billFormId);
        return (ListView) Driver.open(param);
    }

    @Test
    void mySuggestListShowsOnlyTheCurrentUsersRecords() {
        // There is one record per creator, so only creator 7's S1 should remain in the list.
        save("tdcs_mysuggest", "number", "S1", "creator", 7L);
        save("tdcs_mysuggest", "number", "S2", "creator", 8L);
        DynamicObjectCollection rows = list("tdcs_mysuggest").getRows();
        assertEquals(1, rows.size());
        assertEquals("S1", rows.get(0).getString("number"));
    }

    @Test
    void userSuggestNumberLinkOpensTheRecordReadOnlyAndModal() {
        // This record is created by user 8 yet still appears as row 0 of the user suggestion list,
        // so that list is not limited to the current user.
        DynamicObject s = save("tdcs_mysuggest", "number", "S1", "name", "idea", "creator", 8L);
        ListView view = list("tdcs_usersuggest");
        Driver.hyperLink(view, "number", 0);
        assertEquals(1, view.getShownForms().size());
        BillShowParameter shown = (BillShowParameter) view.getShownForms().get(0);
        assertEquals("tdcs_mysuggest", shown.getFormId());
        assertEquals(s.getPkValue(), shown.getPkId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());

        // A link on the name column opens a second form instead of the suggestion bill.
        Driver.hyperLink(view, "name", 0);
        assertEquals("tdcs_usersuggest", view.getShownForms().get(1).getFormId());
    }

    @Test
    void memberFuzzySearchFindsOnlyActiveMembers() {
        // Status "1" is active and "0" is exited, matching CommUserStatusEnum.EXIT. Of the two
        // names sharing the keyword, only U1 is found.
        save("tdcs_commorguser", "number", "U1", "name", "Wang Li", "userstatus", "1");
        save("tdcs_commorguser", "number", "U2", "name", "Wang Fang", "userstatus", "0");
        DynamicObjectCollection found = Driver.fuzzySearch("tdcs_commorguser", "Wang");
        assertEquals(1, found.size());
        assertEquals("U1", found.get(0).getString("number"));
    }

    @Test
    void attachmentListSendsItsFixedStyle() {
        ListView view = list("tdcs_talentfileatt");
        // The expected panel style is compared as a fixed string, so the test checks only that it
        // arrives unchanged in the panel's cstyles metadata.
        assertEquals("eyJ0eXBlIjoiMCIsImNvbnRlbnQiOiIkID4gZGl2ID4gZGl2ID4gZGl2ID4gZGl2ID4gZGl2ID4gZGl2IC50YWJsZS1jb25maWctb3BlcmF0aW9uIHsgZGlzcGxheTogbm9uZTsgfSJ9",
            view.getControlMetadata("flexpanelap1").get("cstyles"));
    }

    @Test
    void talentFileF7ListsValidFilesOfTheClickedOrgAndBelow() {
        // Org 01 has the child 0101. Org 02 is a separate enabled org and 03 is disabled.
        DynamicObject top = save("haos_adminorghr", "number", "01", "name", "Head", "enable", "1");
        DynamicObject sub = save("haos_adminorghr", "number", "0101", "name", "Sales", "enable", "1",
            "parentorg", top.getPkValue());
        DynamicObject other = save("haos_adminorghr", "number", "02", "name", "Plant", "enable", "1");
        save("haos_adminorghr", "number", "03", "name", "Closed", "enable", "0");
        // F1 is valid under the child org, F2 is invalid, and F3 is valid under 02.
        save("tdcs_talentfile", "number", "F1", "datastatus", "1", "affiliateadminorg", sub.getPkValue());
        save("tdcs_talentfile", "number", "F2", "datastatus", "0", "affiliateadminorg", sub.getPkValue());
        save("tdcs_talentfile", "number", "F3", "datastatus", "1", "affiliateadminorg", other.getPkValue());
        ListView view = list("tdcs_talentfilef7", "tdcs_talentfile");
        // Before any click, F2 is left out by its datastatus of 0, and the first tree node holds
        // two children.
        assertEquals(2, view.getRows().size());
        assertEquals(2, view.getTreeView().getNodes().get(0).getChildren().size());

        // Clicking the top org limits the list to files of that org and its sub-orgs. F1 under
        // 0101 stays and F3 under 02 drops out.
        Driver.treeNodeClick(view, "treeview", String.valueOf(top.getPkValue()));
        DynamicObjectCollection rows = view.getRows();
        assertEquals(1, rows.size());
        assertEquals("F1", rows.get(0).getString("number"));
    }

    @Test
    void coordinationBillListHidesThreeTabsAndSetsTabNumbers() {
        ListView view = list("tdcs_tfcoordverifbill");
        // The hidden tab ids are checked exactly as the plugin names them, including the one in
        // upper case.
        assertFalse(view.isVisible("tab_1090_s"));
        assertFalse(view.isVisible("TAB_1050_S"));
        assertFalse(view.isVisible("tab_1160_s"));
        // The cached tab list is JSON text that starts with the all tab followed by the first
        // business tab.
        assertTrue(view.getPageCache().get("tabNumbers").startsWith("[\"tab_all\",\"tab_1010_s\""));
        assertEquals("tab_all", ((Tab) view.getControl("tabap")).getCurrentTab());
    }

    @Test
    void reviewResultListComputesTheDimensionColumn() {
        save("hrti_reviewresult", "xdimname", "Performance", "ydimname", "Potential");
        // The computed dimension column joins the x and y dimension names with a slash.
        assertEquals("Performance/Potential", list("hrti_reviewresult").getRows().get(0).getString("dimension"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void reviewResultViewSendsTheGridWithPersonAndAxisNames() {
        DynamicObject emp = save("hrpi_employee", "name", "Zhang San");
        // The grid map tag is JSON. Its row count and axis objects reach the control data, and the
        // axis names are filled in from xdimname and ydimname.
        DynamicObject rr = save("hrti_reviewresult", "employee", emp, "xdimname", "X", "ydimname", "Y",
            "person", save("hrpi_person", "headsculpture", "zs.png"),
            "positionnumber", "P01", "gridmap_tag", "{\"xAxisInfo\":{},\"yAxisInfo\":{},\"rows\":3}");
        FormShowParameter param = new FormShowParameter();
        param.setFormId("tdcs_reviewresultview");
        param.setCustomParam("reviewResultId", rr.getPkValue());
        // The talent map control receives a map with an event name and a data map.
        Map<String, Object> sent = (Map<String, Object>) Driver.open(param).getCustomData("talentmapcontrol");
        Map<String, Object> data = (Map<String, Object>) sent.get("data");
        assertEquals("loadData", sent.get("eventName"));
        assertEquals(3, data.get("rows"));
        assertEquals("Zhang San", ((Map<String, Object>) data.get("personInfo")).get("personName"));
        assertEquals("P01", ((Map<String, Object>) data.get("personInfo")).get("number"));
        // The person's head sculpture path comes back expanded to a full image address.
        assertEquals("http://localhost/image/zs.png", ((Map<String, Object>) data.get("personInfo")).get("headSculpture"));
        assertEquals("X", ((Map<String, Object>) data.get("xAxisInfo")).get("name"));
        assertEquals("Y", ((Map<String, Object>) data.get("yAxisInfo")).get("name"));

        param = new FormShowParameter();
        param.setFormId("tdcs_reviewresultview");
        // With an id of "0", the control still receives the event, and its data key is present but
        // holds null.
        param.setCustomParam("reviewResultId", "0");
        sent = (Map<String, Object>) Driver.open(param).getCustomData("talentmapcontrol");
        assertTrue(sent.containsKey("data"));
        assertNull(sent.get("data"));
    }

    @Test
    void certificationGroupListOrdersFiltersHidesAndCloses() {
        // B and A share index 1 while C has index 0. A is disabled.
        save("tdcs_certificationgroup", "number", "B", "index", 1, "enable", "1");
        save("tdcs_certificationgroup", "number", "A", "index", 1, "enable", "0");
        save("tdcs_certificationgroup", "number", "C", "index", 0, "enable", "1");
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId("tdcs_certificationgroup");
        param.setLookUp(true);
        param.setParentFormId("caqm_examschedule");
        param.setCustomParam("hiddenflexpanelap", "Yes");
        param.setCustomParam("commOrgId", 55L);
        // The caller adds two list filters: number B and enabled.
        param.getListFilterParameter().getQFilters().add(new kd.bos.orm.query.QFilter("number", "=", "B"));
        param.getListFilterParameter().getQFilters().add(new kd.bos.orm.query.QFilter("enable", "=", "1"));
        ListView view = (ListView) Driver.open(param);
        List<Object> numbers = view.getRows().stream().map(r -> r.get("number")).collect(java.util.stream.Collectors.toList());
        // In lookup mode from the exam schedule, rows are ordered by index ascending, giving C
        // then B. The caller's number filter does not narrow the rows, and disabled A stays out.
        assertEquals(List.of("C", "B"), numbers);
        // The custom parameter hiddenflexpanelap set to "Yes" hides the panel and the modify time
        // column. The other panel gets style metadata under the key "s".
        assertFalse(view.isVisible("flexpanelap"));
        assertFalse(view.isVisible("modifytime"));
        assertTrue(view.getControlMetadata("flexpanelap1").containsKey("s"));

        // Outside lookup mode the caller's filters do narrow the rows, leaving only B.
        param.setLookUp(false);
        assertEquals(List.of("B"), ((ListView) Driver.open(param)).getRowPks().stream()
            .map(pk -> kd.bos.standin.DataStore.load("tdcs_certificationgroup", pk).getString("number"))
            .collect(java.util.stream.Collectors.toList()));

        // The new operation copies commOrgId from the list's parameters into the form it opens.
        Driver.operate(view, "new");
        assertEquals(55L, view.getShownForms().get(0).getCustomParams().get("commOrgId"));

        // Close returns the marker string to the parent and closes the list.
        Driver.operate(view, "close");
        assertEquals("CommOrgUserClose", view.getReturnData());
        assertTrue(view.isClosed());
    }

    @Test
    @SuppressWarnings("unchecked")
    void memberPickerListsActiveMembersCapsAtTwentyAndReturnsTheSelection() {
        DynamicObject user = save("bos_user", "name", "Judge", "number", "J1");
        // A non-employee committee member linked to a system user. The returned judge data reads
        // that user's id and name.
        DynamicObject ctteeper = save("tdcs_commorguser", "name", "Li", "isemp", false, "bosuser", user);
        DynamicObject emp = save("hrpi_employee", "name", "Zhao");
        // There are two active members: one from the committee with isemp "0" and one employee
        // with isemp "1". The third has status "0" and must not be listed.
        DynamicObject m1 = save("tdcs_certmemberentry", "membername", "Li", "membernumber", "N1", "isemp", "0",
            "ctteeper", ctteeper.getPkValue(), "userstatus", "1", "uniquekey", "k1");
        DynamicObject m2 = save("tdcs_certmemberentry", "membername", "Zhao", "membernumber", "N2", "isemp", "1",
            "employee", emp.getPkValue(), "userstatus", "1", "uniquekey", "k2");
        save("tdcs_certmemberentry", "membername", "Gone", "userstatus", "0");
        FormShowParameter parentParam = new FormShowParameter();
        parentParam.setFormId("caqm_examschedule");
        FormView parent = Driver.open(parentParam);
        // Each picker is opened as a lookup list from the exam schedule form. A new picker is
        // needed for the last check because the first one closes.
        java.util.function.Supplier<ListView> picker = () -> {
            ListShowParameter param = new ListShowParameter();
            param.setBillFormId("tdcs_certmemberentry");
            param.setLookUp(true);
            parent.showForm(param);
            return (ListView) Driver.open(param);
        };
        ListView view = picker.get();
        assertEquals(2, view.getRows().size());

        // Selecting 21 rows, one over the limit, only posts the notice. The same list stays open
        // and is confirmed again below.
        view.selectRows(java.util.stream.LongStream.range(0, 21).boxed().toArray());
        Driver.click(view, "btnok");
        assertEquals(List.of("最多可安排20位评委。"), view.getNotifications());

        view.selectRows(m1.getPkValue(), m2.getPkValue());
        Driver.click(view, "btnok");
        assertTrue(view.isClosed());
        Map<String, Object> result = (Map<String, Object>) view.getReturnData();
        assertEquals("btnok", result.get("btn"));
        // Names and numbers are joined with semicolons in selection order.
        assertEquals("Li;Zhao", result.get("name"));
        assertEquals("N1;N2", result.get("number"));
        // Committee members and employees come back in separate lists. A committee entry carries
        // the linked system user's id as text and that user's name.
        List<Map<String, String>> judges = (List<Map<String, String>>) result.get("ctteeper");
        assertEquals(String.valueOf(user.getPkValue()), judges.get(0).get("ctteeperBosUserId"));
        assertEquals("Judge", judges.get(0).get("ctteeperBosUserName"));
        List<Map<String, String>> emps = (List<Map<String, String>>) result.get("employee");
        assertEquals(String.valueOf(emp.getPkValue()), emps.get(0).get("employeeId"));
        // allMembers holds both selected rows.
        assertEquals(2, ((List<?>) result.get("allMembers")).size());

        ListView closed = picker.get();
        // The close button returns a map whose btn is btnclose.
        Driver.click(closed, "btnclose");
        assertEquals("btnclose", ((Map<String, Object>) closed.getReturnData()).get("btn"));
    }
}
