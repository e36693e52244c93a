/*
 * Opens the tdcs_talentpool list through Driver to check its first-load filters, the licence
 * refusal on new, and the authorisation rows written when base-data permission changes. openList
 * passes the org as a string and, when ids are given, the pool ids serialised to Base64 in the
 * talentpool parameter. Each test clears DataStore and saves tdcs_talentpool rows with useorg
 * values to filter on.
 */
package kd.tdc.tdcs.formplugin.web.talentpool.pool;

import static kd.tdc.tdcs.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.standin.DataStore;
import kd.bos.standin.Driver;
import kd.tdc.tdcs.bussiness.domain.license.TDCSCertCommonHelper;

/** 人才库列表的过滤默认值、许可校验，以及基础数据权限变更后的授权数据。 */
class TalentPoolListTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
    }

    /**
     * org is the use-org key as text; null leaves the org default out of the custom parameters.
     */
    private static ListView openList(String org, List<Object> poolIds) {
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId("tdcs_talentpool");
        param.setCustomParam("org", org);
        if (poolIds != null) {
            // A null poolIds sends no talentpool parameter at all, rather than an empty list.
            param.setCustomParam("talentpool", SerializationUtils.serializeToBase64(poolIds));
        }
        return (ListView) Driver.open(param);
    }

    @Test
    void firstLoadDefaultsUseOrgAndNumberFiltersLaterLoadsKeepTheUsersChoice() {
        DynamicObject p1 = save("tdcs_talentpool", "number", "P1", "useorg", 11L);
        DynamicObject p2 = save("tdcs_talentpool", "number", "P2", "useorg", 11L);
        save("tdcs_talentpool", "number", "P3", "useorg", 12L);
        save("tdcs_talentpool", "number", "P4", "useorg", 11L);
        // On first load only P1 and P2 show: both are in the passed id list and use org 11, while
        // P4 (org 11, not listed) and P3 (org 12) are filtered out.
        ListView view = openList("11", List.of(p1.getPkValue(), p2.getPkValue()));
        assertEquals(List.of(p1.getPkValue(), p2.getPkValue()), view.getRowPks());

        // After the user sets a number filter and refreshes, three of the four pools show, so the
        // first-load id list is no longer applied.
        Driver.filter(view, "number");
        Driver.operate(view, "refresh");
        assertEquals(3, view.getRows().size());
    }

    @Test
    void newIsRefusedByTheLicenceCheck() {
        ListView view = openList(null, null);
        OperationResult result = Driver.operate(view, "new");

        // The expected text is read from TDCSCertCommonHelper.getForbiddenHtmlMessage, so the test
        // follows whatever wording the helper returns.
        String message = TDCSCertCommonHelper.getForbiddenHtmlMessage();
        assertFalse(result.isSuccess());
        assertEquals(List.of(message), view.getNotifications());
        // Besides the notification, the refusal opens exactly one notice form carrying noticetype
        // FORBIDDEN and the same message.
        assertEquals(1, view.getShownForms().size());
        FormShowParameter notice = view.getShownForms().get(0);
        assertEquals("FORBIDDEN", notice.getCustomParam("noticetype"));
        assertEquals(message, notice.getCustomParam("message"));
    }

    @Test
    void permissionChangeAddsThePoolAuthorisationOfThoseOrgs() {
        DynamicObject p1 = save("tdcs_talentpool", "number", "P1", "useorg", 11L);
        DynamicObject p2 = save("tdcs_talentpool", "number", "P2", "useorg", 12L);
        save("tdcs_talentpool", "number", "P3", "useorg", 13L);
        // P2 already has an authorisation for org 12, so the permission change must not add a
        // second one.
        save("tdcs_talentpoolauth", "talentpool", p2.getPkValue(), "org", 12L);

        // The result maps long ids to failure messages; an empty map means no org failed.
        Map<Long, String> failures = Driver.permChange("tdcs_talentpool", List.of(11L, 12L));

        assertTrue(failures.isEmpty());
        List<String> auths = QueryServiceHelper.query("tdcs_talentpoolauth", "talentpool,org", null).stream()
            .map(a -> a.getLong("talentpool") + "/" + a.getLong("org")).sorted().toList();
        // Afterwards there is one auth row per pool of the changed orgs: P1/11 is added, P2/12
        // stays single, and P3 of org 13 gets none.
        assertEquals(List.of(p1.getPkValue() + "/11", p2.getPkValue() + "/12"), auths);
    }
}
