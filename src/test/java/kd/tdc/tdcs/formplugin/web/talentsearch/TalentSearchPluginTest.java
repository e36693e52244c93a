package kd.tdc.tdcs.formplugin.web.talentsearch;

import static kd.tdc.tdcs.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.DataStore;
import kd.bos.standin.Driver;
import kd.tdc.tdcs.common.bo.talentsearch.SearchPage;
import kd.tdc.tdcs.common.bo.talentsearch.SearchResultVO;

/** 人才搜索页：首页、检索、关注、详情、F7、历史与联想、过滤方案及其他入口。 */
class TalentSearchPluginTest {

    private static final String RESULT = "tdcstalentsearchresult";

    private long sceneId;
    private long objId;
    private long zhang;
    private long li;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        RequestContext.get().setCurrUserId(7L);
        objId = (Long) save("hbp_searchobj", "entity", "hrpi_employee", "fields", "name,empnumber").getPkValue();
        sceneId = (Long) save("hbp_searchscene", "number", "tdcs_talentsearch", "name", "人才搜索", "searchobj", objId)
            .getPkValue();
        save("hbp_searchfilter", "scene", sceneId, "fieldalias", "gender", "name", "性别", "filedtype", "basedata",
            "realentity", "hbss_sex", "groupname", "基本信息");
        zhang = (Long) save("hrpi_employee", "name", "张三", "empnumber", "E001", "gender", 1L).getPkValue();
        li = (Long) save("hrpi_employee", "name", "李四", "empnumber", "E002", "gender", 2L).getPkValue();
    }

    private static FormView open(Object... params) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("tdcs_talentsearch");
        for (int i = 0; i < params.length; i += 2) {
            fsp.setCustomParam((String) params[i], params[i + 1]);
        }
        return Driver.open(fsp);
    }

    private static void config(boolean home, String views) {
        save("tdcs_commcfgparam", "hashome", home, "hasattention", true, "showlisticon", true, "talentdetailview",
            views);
    }

    private String args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        map.put("sceneId", String.valueOf(sceneId));
        map.put("searchObjId", String.valueOf(objId));
        map.put("searchEntityNumber", "tdcs_talentsearch");
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return JSON.toJSONString(map);
    }

    @SuppressWarnings("unchecked")
    private static SearchPage<SearchResultVO> page(FormView view) {
        return (SearchPage<SearchResultVO>) view.getCustomData(RESULT);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(FormView view, String key) {
        return (Map<String, Object>) view.getCustomData(key);
    }

    @Test
    void openShowsHomeWithSceneAndFollowedCount() {
        config(true, "1");
        save("tdcs_talentattention", "user", 7L, "employee", zhang);
        FormView view = open();
        Map<String, Object> home = data(view, "tdcstalentsearchhome");
        assertEquals("200", home.get("code"));
        assertEquals("1", home.get("primaryKey"));
        assertEquals("1人", ((Label) view.getControl("attentionnumber")).getText());
        assertTrue(view.isVisible("flexpanelmyattention"));
        assertFalse(view.isVisible("flexpanelsearch"));

        DataStore.clear();
        config(true, "1");
        assertEquals("search scene tdcs_talentsearch not found",
            assertThrows(KDBizException.class, TalentSearchPluginTest::open).getMessage());
    }

    @Test
    void withoutHomeOrFromTheApiTheResultPanelOpens() {
        save("tdcs_talentattention", "user", 7L, "employee", li);
        FormView view = open();
        Map<String, Object> result = data(view, RESULT);
        assertEquals(Boolean.TRUE, result.get("isOnlyForwardResult"));
        assertEquals(1L, result.get("attentionnumber"));
        assertTrue(view.isVisible("flexpanelsearch"));
        assertFalse(view.isVisible("flexpanelmyattention"));

        config(true, "1");
        FormView api = open("searchApi", "true", "value", "张");
        result = data(api, RESULT);
        assertEquals("张", result.get("inputName"));
        assertEquals("all", result.get("showTap"));
        assertFalse(api.isVisible("flexpanelhome"));
    }

    @Test
    void searchSendsThePageOfResultsForPhraseWordsAndMyAttention() {
        save("tdcs_talentattention", "user", 7L, "employee", li);
        FormView view = open();
        Driver.customEvent(view, RESULT, "event_search", args("inputName", "张 李", "showTap", "all"));
        assertEquals(2, page(view).getTotal());
        assertEquals("<span class='highLight' style='color: red'>张</span>三", page(view).getData().get(0).getName());
        Driver.customEvent(view, RESULT, "event_search", args("inputName", "张 李", "defCategory", "1"));
        assertEquals(0, page(view).getTotal());
        Driver.customEvent(view, RESULT, "event_search", args("inputName", "", "showTap", "myattention"));
        assertEquals(1, page(view).getTotal());
        assertEquals(String.valueOf(li), page(view).getData().get(0).getEmployeeId());
        assertTrue(page(view).getData().get(0).isAttention());
    }

    @Test
    void followAndUnfollowUpdateTheResultPage() {
        FormView view = open();
        String args = args("employeeids", List.of(String.valueOf(zhang)), "inputName", "张");
        Driver.customEvent(view, RESULT, "event_attention", args);
        FormShowParameter reasonForm = view.getShownForms().get(0);
        assertEquals("tdcs_attentionreason", reasonForm.getFormId());
        FormView reason = Driver.open(reasonForm);
        Map<String, Object> back = new HashMap<>();
        back.put("employeeList", List.of(zhang));
        back.put("attentionEventArgs", args);
        reason.returnDataToParent(back);
        reason.close();
        assertEquals(1, page(view).getAttentionNumber());
        assertTrue(page(view).getData().get(0).isAttention());

        Driver.customEvent(view, RESULT, "event_cancelattention", args);
        assertEquals(0, page(view).getAttentionNumber());
        assertFalse(page(view).getData().get(0).isAttention());
    }

    @Test
    void detailOpensTheViewsTheUserMaySeeOrTheNamedForm() {
        config(false, "1,2");
        save("perm_grant", "user", 7L, "app", "tdcs", "entity", "tdcs_talentfile", "permitem", "47150e89000000ac");
        long fileId = (Long) save("tdcs_talentfile", "employee", zhang, "empposrel", 501L, "assignment", 601L)
            .getPkValue();
        FormView view = open();
        Driver.customEvent(view, RESULT, "event_showtalentdetail", args("employeeid", String.valueOf(zhang)));
        FormShowParameter detail = view.getShownForms().get(0);
        assertEquals("tdcs_talentdetailview", detail.getFormId());
        assertEquals("人才详情-张三", detail.getCaption());
        assertEquals("[\"1\"]", detail.getCustomParam("talentDetailView_views"));

        FormView named = open("showDetail", "tdcs_talentfilecard");
        Driver.customEvent(named, RESULT, "event_showtalentdetail", args("employeeid", String.valueOf(zhang)));
        FormShowParameter card = named.getShownForms().get(0);
        assertEquals("tdcs_talentfilecard", card.getFormId());
        assertEquals(fileId, (Long) card.getCustomParam("erfileId"));
        assertEquals(501L, (Long) card.getCustomParam("empposorgrelId"));
        assertEquals(zhang, (Long) card.getCustomParam("employeeId"));
        Driver.customEvent(named, RESULT, "event_showtalentdetail", args("employeeid", String.valueOf(li)));
        assertEquals("未找到对应的人才档案信息。", named.getNotifications().get(0));
    }

    @Test
    void detailWithoutAnyViewPermissionShowsTheMessage() {
        config(false, "1,2");
        FormView view = open();
        Driver.customEvent(view, RESULT, "event_showtalentdetail", args("employeeid", String.valueOf(zhang)));
        assertEquals("无人才肖像的查看权限。", view.getNotifications().get(0));
        assertTrue(view.getShownForms().isEmpty());
    }
}
