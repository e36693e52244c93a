/*
 * Exercises the talent search page by seeding a search object, a scene numbered tdcs_talentsearch
 * with a gender filter, and two employees. It then sends the page's custom events through Driver
 * and reads the custom data the page pushes back under the home and result keys. Event arguments
 * are JSON built by args, which carries the scene id, search object id and entity number unless a
 * caller overrides them. A tdcs_commcfgparam row from config decides whether the home panel shows
 * and which detail views are configured. Shown forms and notifications accumulate on the view, so
 * each test indexes them in the order its steps ran.
 */
package kd.tdc.tdcs.formplugin.web.talentsearch;

import static kd.tdc.tdcs.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;
import kd.bos.standin.Driver;
import kd.tdc.tdcs.common.bo.talentsearch.SearchPage;
import kd.tdc.tdcs.common.bo.talentsearch.SearchResultVO;
import kd.tdc.tdcs.common.bo.talentsearch.SearchSceneVo;

/** 人才搜索页：首页、检索、关注、详情、F7、历史与联想、过滤方案及其他入口。 */
class TalentSearchPluginTest {

    /**
     * The custom data key for the result control: events go to it, and search pages, schemes,
     * history and filter picks come back under it.
     */
    private static final String RESULT = "tdcstalentsearchresult";

    /**
     * Ids of the seeded scene and search object; args puts them into every event payload as
     * strings.
     */
    private long sceneId;
    private long objId;
    /**
     * Primary keys of the two seeded employees, 张三 (gender 1) and 李四 (gender 2), used for
     * attention rows, filters and detail lookups.
     */
    private long zhang;
    private long li;

    /**
     * The scene must carry the number tdcs_talentsearch. Without it, opening the page throws
     * "search scene tdcs_talentsearch not found", as the home test checks after clearing the
     * store. The gender filter's group name 基本信息 is what saved schemes are later grouped under.
     */
    @BeforeEach
    void setUp() {
        DataStore.clear();
        RequestContext.get().setCurrUserId(7L);
        objId = (Long) save("hbp_searchobj", "entity", "hrpi_employee", "fields", "name,empnumber").getPkValue();
        sceneId = (Long) save("hbp_searchscene", "number", "tdcs_talentsearch", "searchobj", objId)
            .getPkValue();
        save("hbp_searchfilter", "scene", sceneId, "fieldalias", "gender", "name", "性别", "filedtype", "basedata",
            "realentity", "hbss_sex", "groupname", "基本信息");
        zhang = (Long) save("hrpi_employee", "name", "张三", "empnumber", "E001", "gender", 1L).getPkValue();
        li = (Long) save("hrpi_employee", "name", "李四", "empnumber", "E002", "gender", 2L).getPkValue();
    }

    /**
     * params are key/value pairs set as custom params on the show parameter, e.g.
     * open("showDetail", "tdcs_talentfilecard").
     */
    private static FormView open(Object... params) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("tdcs_talentsearch");
        for (int i = 0; i < params.length; i += 2) {
            fsp.setCustomParam((String) params[i], params[i + 1]);
        }
        return Driver.open(fsp);
    }

    /**
     * views is a comma-separated list of detail view ids such as "1,2". Attention and list icons
     * are always switched on here.
     */
    private static void config(boolean home, String views) {
        save("tdcs_commcfgparam", "hashome", home, "hasattention", true, "showlisticon", true, "talentdetailview",
            views);
    }

    /**
     * Pairs are put after the three defaults, so a caller can override them. Values keep their
     * Java type, so lists and maps serialize as JSON arrays and objects rather than strings.
     */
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

    /**
     * The cast only holds after a search or attention event has left a SearchPage under the result
     * key.
     */
    @SuppressWarnings("unchecked")
    private static SearchPage<SearchResultVO> page(FormView view) {
        return (SearchPage<SearchResultVO>) view.getCustomData(RESULT);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(FormView view, String key) {
        return (Map<String, Object>) view.getCustomData(key);
    }

    /**
     * One attention row for user 7 yields "1人" and shows the my-attention panel instead of the
     * search panel. Deleting that row hides the panel on the next open. After clearing the store,
     * only the config row exists, so opening fails on the missing scene.
     */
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
        DataStore.delete("tdcs_talentattention");
        assertFalse(open().isVisible("flexpanelmyattention"));

        DataStore.clear();
        config(true, "1");
        assertEquals("search scene tdcs_talentsearch not found",
            assertThrows(KDBizException.class, TalentSearchPluginTest::open).getMessage());
    }

    /**
     * With no config row at all, the result panel opens at once, carrying isOnlyForwardResult and
     * the attention count 1. With the home enabled, the searchApi param still skips the home and
     * forwards value, primaryKey and defCategory into the result data.
     */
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
        FormView api = open("searchApi", "true", "value", "张", "primaryKey", "2", "defCategory", "1");
        result = data(api, RESULT);
        assertEquals("张", result.get("inputName"));
        assertEquals("all", result.get("showTap"));
        assertEquals("2", result.get("primaryKey"));
        assertEquals("1", ((Map<?, ?>) JSON.toJSON(result.get("data"))).get("defCategory"));
        assertFalse(api.isVisible("flexpanelhome"));
    }

    /**
     * Walks one page through home refresh, the settings and advanced-search labels, and a forward
     * to the results with 张. It then reloads the scene, where inputName is absent, and refreshes
     * from the result side. That refresh resets inputName to "" and keeps the home hidden.
     */
    @Test
    void homeSettingAdvancedSearchSceneReloadAndRefresh() {
        config(true, "1");
        save("tdcs_talentattention", "user", 7L, "employee", li);
        FormView view = open();
        Driver.customEvent(view, "tdcstalentsearchhome", "event_refresh_home", args());
        assertEquals("change", data(view, "tdcstalentsearchhome").get("eventStatus"));
        Driver.click(view, "setting_label");
        assertEquals("event_showSearchSetting", data(view, "tdcstalentsearchhome").get("eventName"));
        Driver.click(view, "advanced_search_label");
        assertEquals("event_forwardtalentsearch", data(view, "tdcstalentsearchhome").get("eventName"));
        Driver.customEvent(view, "tdcstalentsearchhome", "event_forwardtalentsearch", args("value", "张"));
        assertEquals(1L, data(view, RESULT).get("attentionnumber"));
        assertFalse(view.isVisible("flexpanelhome"));
        Driver.customEvent(view, RESULT, "event_searchscene", args());
        assertEquals(String.valueOf(sceneId), ((SearchSceneVo) data(view, RESULT).get("data")).getSceneId());
        assertFalse(data(view, RESULT).containsKey("inputName"));
        Driver.customEvent(view, RESULT, "event_refresh_home", args());
        assertEquals("", data(view, RESULT).get("inputName"));
        assertEquals(Boolean.TRUE, data(view, RESULT).get("isOnlyForwardResult"));
        assertFalse(view.isVisible("flexpanelhome"));
    }

    /**
     * "张 李" finds both employees (total 2), and the matched character is wrapped in the highlight
     * span. The same words with defCategory "1" find none. The gender filter with id 2 narrows to
     * 李四 alone. The myattention tab returns only the followed 李四, flagged as followed.
     */
    @Test
    void searchSendsThePageOfResultsForPhraseWordsAndMyAttention() {
        save("tdcs_talentattention", "user", 7L, "employee", li);
        FormView view = open();
        Driver.customEvent(view, RESULT, "event_search", args("inputName", "张 李", "showTap", "all"));
        assertEquals(2, page(view).getTotal());
        assertEquals("<span class='highLight' style='color: red'>张</span>三", page(view).getData().get(0).getName());
        Driver.customEvent(view, RESULT, "event_search", args("inputName", "张 李", "defCategory", "1"));
        assertEquals(0, page(view).getTotal());
        Driver.customEvent(view, RESULT, "event_search", args("inputName", "", "selectedFilter",
            List.of(Map.of("number", "gender", "selected", List.of(Map.of("id", "2"))))));
        assertEquals(List.of(String.valueOf(li)), List.of(page(view).getData().get(0).getEmployeeId()));
        assertEquals(1, page(view).getTotal());
        Driver.customEvent(view, RESULT, "event_search", args("inputName", "", "showTap", "myattention"));
        assertEquals(1, page(view).getTotal());
        assertEquals(String.valueOf(li), page(view).getData().get(0).getEmployeeId());
        assertTrue(page(view).getData().get(0).isAttention());
    }

    /**
     * Closing the first reason dialog without confirming stores nothing. Confirming the second
     * with btnok closes it, stores both employees for user 7, and updates the page to two
     * followers with every row flagged. Unfollowing with the same ids drops the count to 0.
     */
    @Test
    void followDialogStoresTheTickedTalentsWhenConfirmedAndUnfollowDropsThem() {
        FormView view = open();
        String args = args("employeeids", List.of(String.valueOf(zhang), String.valueOf(li)), "inputName", "");
        Driver.customEvent(view, RESULT, "event_attention", args);
        assertEquals("tdcs_attentionreason", view.getShownForms().get(0).getFormId());
        Driver.close(Driver.open(view.getShownForms().get(0)));
        assertTrue(DataStore.query("tdcs_talentattention").isEmpty());
        Driver.customEvent(view, RESULT, "event_attention", args);
        FormView reason = Driver.open(view.getShownForms().get(1));
        Driver.operate(reason, "btnok");
        assertTrue(reason.isClosed());
        assertEquals(Set.of(zhang, li), DataStore.query("tdcs_talentattention", new QFilter("user", "=", 7L)).stream()
            .map(row -> row.getLong("employee")).collect(Collectors.toSet()));
        assertEquals(2, page(view).getAttentionNumber());
        assertTrue(page(view).getData().stream().allMatch(SearchResultVO::isAttention));

        Driver.customEvent(view, RESULT, "event_cancelattention", args);
        assertEquals(0, page(view).getAttentionNumber());
        assertFalse(page(view).getData().get(0).isAttention());
    }

    /**
     * The dialog opens pre-filled from the event arguments. Closing it without confirming sends no
     * notice and no search_setting event. Confirming after changing the logic to "or" sends both
     * settings back, and the next dialog opens with "or" even though the event still passes "and",
     * so the saved value wins.
     */
    @Test
    void settingsDialogShowsTheSettingsAndHandsBackTheChangedOnesWhenConfirmed() {
        FormView view = open();
        Driver.customEvent(view, RESULT, "event_showSearchSetting", args("defCategory", "2", "defSearchKeyLogic", "and"));
        FormView setting = Driver.open(view.getShownForms().get(0));
        assertEquals("2", setting.getModel().getValue("defcategory"));
        assertEquals("and", setting.getModel().getValue("defsearchkeylogic"));
        Driver.close(setting);
        assertTrue(view.getNotifications().isEmpty());
        assertNotEquals("search_setting", data(view, RESULT).get("eventName"));
        Driver.customEvent(view, RESULT, "event_showSearchSetting", args("defCategory", "2", "defSearchKeyLogic", "and"));
        setting = Driver.open(view.getShownForms().get(1));
        Driver.setValue(setting, "defsearchkeylogic", "or");
        Driver.operate(setting, "btnok");
        assertTrue(setting.isClosed());
        assertEquals("设置成功。", view.getNotifications().get(0));
        assertEquals("search_setting", data(view, RESULT).get("eventName"));
        assertEquals(Map.of("defCategory", "2", "defSearchKeyLogic", "or"), data(view, RESULT).get("data"));
        Driver.customEvent(view, RESULT, "event_showSearchSetting", args("defCategory", "2", "defSearchKeyLogic", "and"));
        assertEquals("or", Driver.open(view.getShownForms().get(2)).getModel().getValue("defsearchkeylogic"));
    }

    /**
     * The configured views are "1,2", but with the one grant row saved the detail form receives
     * only ["1"]. Its caption is built from the employee's name. When showDetail names a form,
     * that form opens instead, with the ids taken from the employee's talent file. 李四 has no
     * talent file, which gives the not-found notice.
     */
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
        assertEquals(601L, (Long) card.getCustomParam("assignmentId"));
        assertEquals(zhang, (Long) card.getCustomParam("employeeId"));
        Driver.customEvent(named, RESULT, "event_showtalentdetail", args("employeeid", String.valueOf(li)));
        assertEquals("未找到对应的人才档案信息。", named.getNotifications().get(0));
    }

    /**
     * With views configured but no grant row, the page shows the no-permission notice and opens no
     * form.
     */
    @Test
    void detailWithoutAnyViewPermissionShowsTheMessage() {
        config(false, "1,2");
        FormView view = open();
        Driver.customEvent(view, RESULT, "event_showtalentdetail", args("employeeid", String.valueOf(zhang)));
        assertEquals("无人才肖像的查看权限。", view.getNotifications().get(0));
        assertTrue(view.getShownForms().isEmpty());
    }

    /**
     * The F7 for the admin-org filter lists only D1, the one row granted to user 7. The parent
     * property is left in the page's custom params. A pick returns the id list and an id-to-name
     * map. For a label field, the list holds only values of that label ("skill"), so 英语 is absent.
     * Passing idList preselects those rows. Closing without a pick sends back only the field
     * alias, with no data key.
     */
    @Test
    void filterF7OpensPickListsWithPermissionAndSendsThePickedValues() {
        String alias = "hrpi_empposorgrel.adminorg";
        save("hbp_searchfilter", "scene", sceneId, "fieldalias", alias, "realentity", "haos_adminorghr");
        long dev = (Long) save("haos_adminorghr", "name", "研发部", "number", "D1").getPkValue();
        save("haos_adminorghr", "name", "财务部", "number", "D2");
        save("perm_grant", "user", 7L, "app", "tdcs", "entity", "haos_adminorghr", "dataid", dev);
        long java = (Long) save("hbp_labelvalue", "label", "skill", "name", "Java", "searchobj", objId).getPkValue();
        save("hbp_labelvalue", "label", "lang", "name", "英语", "searchobj", objId);
        FormView view = open();
        Driver.customEvent(view, RESULT, "event_searchfilterf7",
            args("fieldAlias", alias, "realEntityNumber", "haos_adminorghr", "idList", List.of()));
        assertEquals(alias, view.getFormShowParameter().getCustomParam("custom_parent_f7_prop"));
        ListView orgs = (ListView) Driver.open(view.getShownForms().get(0));
        assertEquals(List.of(dev), orgs.getRowPks());
        Driver.pick(orgs, dev);
        assertEquals(List.of(String.valueOf(dev)), data(view, RESULT).get("data"));
        assertEquals(Map.of(String.valueOf(dev), "研发部"), data(view, RESULT).get("filterName"));

        Driver.customEvent(view, RESULT, "event_searchfilterf7", args("fieldAlias", "skill", "filedType", "label"));
        ListView labels = (ListView) Driver.open(view.getShownForms().get(1));
        assertEquals(List.of(java), labels.getRowPks());
        Driver.pick(labels, java);
        assertEquals(Map.of(String.valueOf(java), "Java"), data(view, RESULT).get("filterName"));
        Driver.customEvent(view, RESULT, "event_searchfilterf7", args("fieldAlias", "skill", "filedType", "label",
            "idList", List.of(String.valueOf(java))));
        assertEquals(List.of(String.valueOf(java)), ((ListShowParameter) view.getShownForms().get(2)).getSelectedRows());
        Driver.open(view.getShownForms().get(2)).close();
        assertEquals("skill", data(view, RESULT).get("fieldAlias"));
        assertFalse(data(view, RESULT).containsKey("data"));
    }

    /**
     * History lists the newest search first (李 before 张). A delete removes just the named entry,
     * and clearing empties the list. Completion on "Ja" returns the label value Java saved for
     * this search object.
     */
    @Test
    void historyShowDeleteClearAndCompletion() {
        save("hbp_labelvalue", "label", "skill", "name", "Java", "searchobj", objId);
        FormView view = open();
        Driver.customEvent(view, RESULT, "event_search", args("inputName", "张"));
        Driver.customEvent(view, RESULT, "event_search", args("inputName", "李"));
        Driver.customEvent(view, RESULT, "event_showhisrecords", args());
        assertEquals(List.of("李", "张"), texts(view, "hisRecordText"));
        Driver.customEvent(view, RESULT, "event_deletehisrecord", args("data", List.of(Map.of("hisRecordText", "李"))));
        assertEquals(List.of("张"), texts(view, "hisRecordText"));
        Driver.customEvent(view, RESULT, "event_clearhisrecords", args());
        assertEquals(List.of(), texts(view, "hisRecordText"));
        Driver.customEvent(view, RESULT, "event_search_association", args("value", "Ja"));
        assertEquals(List.of("Java"), texts(view, "associationText"));
    }

    /**
     * Pulls one key from each entry of the list under the result's data key, keeping list order.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> texts(FormView view, String key) {
        return ((List<Map<String, Object>>) data(view, RESULT).get("data")).stream().map(m -> m.get(key))
            .collect(Collectors.toList());
    }

    /**
     * A first save reports updateType 1. Saving the same name again is refused. Saving with the
     * scheme id renames it and reports updateType 3. Only the two successful saves write op-log
     * rows. A fresh page lists the renamed scheme with its filters grouped under the scene
     * filter's group name. Cancelling the delete confirmation keeps the scheme. Yes deletes it,
     * and that is the fourth notification of the test. A third delete of the same id is refused.
     */
    @Test
    @SuppressWarnings("unchecked")
    void filterSchemesSaveRenameRefuseDeleteAndGroup() {
        FormView view = open();
        Map<String, Object> gender = Map.of("number", "gender", "displayName", "性别", "type", "1", "filedType",
            "basedata", "selected", List.of(Map.of("id", "1", "value", "男")));
        Driver.customEvent(view, RESULT, "saveScheme", args("schemeName", "男性", "schemeSelectedFilter", List.of(gender)));
        assertEquals("保存成功。", view.getNotifications().get(0));
        String id = (String) data(view, RESULT).get("schemeNameId");
        assertEquals("1", data(view, RESULT).get("updateType"));
        Driver.customEvent(view, RESULT, "saveScheme", args("schemeName", "男性", "schemeSelectedFilter", List.of(gender)));
        assertEquals("该过滤方案名称已存在，请重新输入。", view.getNotifications().get(1));
        Driver.customEvent(view, RESULT, "saveScheme",
            args("schemeNameId", id, "schemeName", "男", "schemeSelectedFilter", List.of(gender)));
        assertEquals("3", data(view, RESULT).get("updateType"));
        assertEquals(2, DataStore.query("tdcs_searchoplog").size());

        Map<String, Object> vo = (Map<String, Object>) JSON.toJSON(data(open(), RESULT).get("data"));
        Map<String, Object> scheme = (Map<String, Object>) ((List<?>) vo.get("schemeList")).get(0);
        assertEquals("男", scheme.get("schemeName"));
        assertEquals("基本信息", ((Map<String, Object>) ((List<?>) scheme.get("schemeGroupSelectedFilter")).get(0))
            .get("groupName"));

        Driver.customEvent(view, RESULT, "deleteScheme", args("schemeNameId", id));
        Driver.answer(view, "deleteScheme", MessageBoxResult.Cancel);
        assertEquals(1, DataStore.query("tdcs_searchfilterscheme").size());
        Driver.customEvent(view, RESULT, "deleteScheme", args("schemeNameId", id));
        Driver.answer(view, "deleteScheme", MessageBoxResult.Yes);
        assertEquals("删除成功。", view.getNotifications().get(3));
        assertEquals(List.of(), data(view, RESULT).get("schemeList"));
        Driver.customEvent(view, RESULT, "deleteScheme", args("schemeNameId", id));
        assertEquals("该过滤方案已删除，请刷新页面。", view.getNotifications().get(4));
    }

    /**
     * Four saves are refused in order. The first is a range whose only bound is "1" with an empty
     * upper bound, which counts as no condition. Next come a missing name, a name of 101
     * characters over the 100 limit, and a 256-character value over the 255 limit, reported under
     * its display name. None of them writes a log row. A filter on age, which the scene does not
     * define, is refused and saves no scheme.
     */
    @Test
    void schemeWithoutConditionsNameOrWithAFieldGoneFromTheSceneIsRefused() {
        FormView view = open();
        Map<String, Object> range = Map.of("number", "gender", "type", "3", "filedType", "number",
            "selected", List.of(Map.of("id", "-1", "small", "1", "large", "")));
        Driver.customEvent(view, RESULT, "saveScheme", args("schemeName", "空", "schemeSelectedFilter", List.of(range)));
        Driver.customEvent(view, RESULT, "saveScheme", args("schemeSelectedFilter", List.of(Map.of("number", "gender",
            "selected", List.of(Map.of("id", "1"))))));
        Driver.customEvent(view, RESULT, "saveScheme", args("schemeName", "长".repeat(101), "schemeSelectedFilter",
            List.of(Map.of("number", "gender", "selected", List.of(Map.of("id", "1"))))));
        Driver.customEvent(view, RESULT, "saveScheme", args("schemeName", "名", "schemeSelectedFilter",
            List.of(Map.of("number", "gender", "displayName", "性别", "filedType", "string",
                "selected", List.of(Map.of("id", "1", "value", "长".repeat(256)))))));
        assertEquals(List.of("请至少添加一个过滤项条件。", "请填写“方案名称”。", "过滤方案名称不能超过100字符。",
            "\"性别\"不能超过255字符。"), view.getNotifications());
        assertEquals(0, DataStore.query("tdcs_searchoplog").size());
        view.getNotifications().clear();
        Map<String, Object> age = Map.of("number", "age", "displayName", "年龄", "type", "1", "filedType", "string",
            "selected", List.of(Map.of("id", "1", "value", "30")));
        Driver.customEvent(view, RESULT, "saveScheme", args("schemeName", "年龄", "schemeSelectedFilter", List.of(age)));
        assertTrue(view.getNotifications().get(0).startsWith("“【年龄】”在“搜索场景-二次过滤条件”中已被删除"));
        assertTrue(DataStore.query("tdcs_searchfilterscheme").isEmpty());
    }

    /**
     * Confirming defcategory "1" in the settings dialog takes effect: the later forward reports
     * defCategory "1". The suggest label opens tdcs_mysuggest as a new modal form. The add-to-pool
     * form gets the employee ids as longs, not strings. The row-id event stores the ids as a JSON
     * array in the page cache. After matching is changed to "2", the next forward carries
     * expandFilter "2". Clicking the attention count afterwards opens the myattention tab with
     * expandFilter "3".
     */
    @Test
    @SuppressWarnings("unchecked")
    void settingsSuggestionPoolRecommendForwardTargetAndRows() {
        FormView view = open();
        Driver.customEvent(view, RESULT, "event_showSearchSetting", args("defCategory", "2"));
        FormView setting = Driver.open(view.getShownForms().get(0));
        Driver.setValue(setting, "defcategory", "1");
        Driver.operate(setting, "btnok");

        Driver.click(view, "labelsuggest");
        assertEquals("tdcs_mysuggest", view.getShownForms().get(1).getFormId());
        assertEquals(OperationStatus.ADDNEW, view.getShownForms().get(1).getStatus());
        assertEquals(ShowType.Modal, view.getShownForms().get(1).getOpenStyle().getShowType());
        Driver.customEvent(view, RESULT, "event_addtalentpool", args("employeeids", List.of(String.valueOf(zhang))));
        assertEquals(List.of(zhang), view.getShownForms().get(2).getCustomParam("employeeIds"));
        Driver.customEvent(view, RESULT, "event_addtalentrecommend", args("employeeids", List.of("5")));
        assertEquals("talp_talentrecommend", view.getShownForms().get(3).getFormId());
        Driver.customEvent(view, RESULT, "event_suggest", "{}");
        assertEquals("tdcs_mysuggest", view.getShownForms().get(4).getFormId());
        Driver.customEvent(view, RESULT, "event_get_rowid", args("employeeids", List.of("5")));
        assertEquals("[\"5\"]", view.getPageCache().get("row_id_cache"));

        Driver.customEvent(view, RESULT, "event_changematching", args("value", "2"));
        Driver.customEvent(view, RESULT, "event_forwardtalentsearch", args("value", "李"));
        Map<String, Object> result = data(view, RESULT);
        assertEquals("2", result.get("primaryKey"));
        assertEquals("李", result.get("inputName"));
        Map<String, Object> vo = (Map<String, Object>) JSON.toJSON(result.get("data"));
        assertEquals("1", vo.get("defCategory"));
        assertEquals("2", vo.get("expandFilter"));
        Driver.customEvent(view, RESULT, "event_refresh_home", args());
        Driver.click(view, "attentionnumber");
        assertEquals("myattention", data(view, RESULT).get("showTap"));
        assertEquals("3", ((SearchSceneVo) data(view, RESULT).get("data")).getExpandFilter());
    }

    /**
     * The text "null" finds no one, though three employees exist. "Sam e" finds only Sam Lee. Each
     * word is highlighted on its own: Sam, and each e in Lee separately, with the space before L
     * left outside any span.
     */
    @Test
    void searchTakesEmptyValuesAsEmptyTextAndHighlightsTheWordsOnly() {
        save("hrpi_employee", "name", "Sam Lee");
        FormView view = open();
        Driver.customEvent(view, RESULT, "event_search", args("inputName", "null", "showTap", "all"));
        assertEquals(0, page(view).getTotal());
        Driver.customEvent(view, RESULT, "event_search", args("inputName", "Sam e", "showTap", "all"));
        assertEquals(1, page(view).getTotal());
        String tag = "<span class='highLight' style='color: red'>";
        assertEquals(tag + "Sam</span> L" + tag + "e</span>" + tag + "e</span>", page(view).getData().get(0).getName());
    }
}
