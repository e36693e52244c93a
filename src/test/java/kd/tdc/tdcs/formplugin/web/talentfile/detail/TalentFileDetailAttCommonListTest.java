/*
 * Opens the tdcs_talentfiledetailatt list over several bill forms and checks which rows survive
 * the end-date filter. list passes the bill form, datastatus and enddate as custom parameters.
 * With datastatus "0" and a yyyy-MM-dd date, rows of a bill with a date rule are kept up to the
 * end of that day. Datastatus "1", a form without a date rule, or a null date leaves the list
 * unfiltered, and a malformed date fails when rows are read.
 */
package kd.tdc.tdcs.formplugin.web.talentfile.detail;

import static kd.tdc.tdcs.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.DataStore;
import kd.bos.standin.Driver;

/** 人员档案详情附件列表：按档案截止日期过滤。 */
class TalentFileDetailAttCommonListTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
    }

    /**
     * Parses a minute-precision timestamp in the JVM's default time zone for the bills' date
     * fields.
     */
    private static Date at(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
    }

    private static ListView list(String billFormId, String datastatus, String enddate) {
        ListShowParameter param = new ListShowParameter();
        param.setFormId("tdcs_talentfiledetailatt");
        param.setBillFormId(billFormId);
        param.setCustomParam("datastatus", datastatus);
        param.setCustomParam("enddate", enddate);
        return (ListView) Driver.open(param);
    }

    @Test
    void invalidFileListsKeepOnlyRowsUpToTheEndDate() throws ParseException {
        // The whole end day is included: 18:00 on 2024-05-31 is kept, while 00:00 on 2024-06-01 is
        // dropped.
        DynamicObject in = save("talp_entrypoolbill", "intopooldate", at("2024-05-31 18:00"));
        save("talp_entrypoolbill", "intopooldate", at("2024-06-01 00:00"));
        assertEquals(List.of(in.getPkValue()), list("talp_entrypoolbill", "0", "2024-05-31").getRowPks());

        // For nominate bills the date field depends on appointstatus: status 3 is judged by
        // terminatedate and status 2 by appointfinishedtime. A status-3 row that has only
        // appointfinishedtime is dropped, and so is a status-2 row dated 2024-06-02.
        DynamicObject ended = save("cadm_nominatebill_ly", "appointstatus", "3", "terminatedate", at("2024-05-01 00:00"));
        DynamicObject done = save("cadm_nominatebill_ly", "appointstatus", "2", "appointfinishedtime",
            at("2024-05-31 09:00"));
        save("cadm_nominatebill_ly", "appointstatus", "3", "appointfinishedtime", at("2024-05-01 00:00"));
        save("cadm_nominatebill_ly", "appointstatus", "2", "appointfinishedtime", at("2024-06-02 00:00"));
        assertEquals(List.of(ended.getPkValue(), done.getPkValue()),
            list("cadm_nominatebill_ly", "0", "2024-05-31").getRowPks());
    }

    @Test
    void validFilesUnmappedListsAndBadDates() throws ParseException {
        save("talp_exitpoolbill", "outofpooldate", at("2024-06-01 00:00"));
        save("tdcs_talentfileatt", "name", "a");
        // Datastatus "1" turns the filter off, so an exit bill dated after the end date still
        // shows.
        assertEquals(1, list("talp_exitpoolbill", "1", "2024-05-31").getRows().size());
        // tdcs_talentfileatt has no date rule, so its undated row shows.
        assertEquals(1, list("tdcs_talentfileatt", "0", "2024-05-31").getRows().size());
        // A null end date also leaves the filter off.
        assertEquals(1, list("talp_exitpoolbill", "0", null).getRows().size());
        // A date outside yyyy-MM-dd raises KDBizException only when rows are fetched; opening the
        // list itself does not throw.
        assertThrows(KDBizException.class, list("talp_exitpoolbill", "0", "31.05.2024")::getRows);
    }
}
