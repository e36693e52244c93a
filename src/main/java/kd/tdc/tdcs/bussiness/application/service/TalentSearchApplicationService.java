/*
 * Serves the talent search page. It turns front-end event maps into search parameters and
 * QFilters, runs a full-text search through ExtSearchService, and maps the hits into
 * SearchResultVO rows. It also manages the current user's attentions and saved filter schemes. An
 * instance holds an app number that getAppNumFromParam fills; search and hasOpenTalentFilePerm
 * read it, so that call must come first. Attention changes end in refreshResult, which re-parses
 * the event JSON into a page, searches again, marks followed rows and pushes the page to the
 * result control on the client.
 */
package kd.tdc.tdcs.bussiness.application.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.enums.smartsearch.SearchCategoryEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchKeyLogicEnum;
import kd.hr.hbp.common.model.smartsearch.scene.SearchFilterBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchSceneBo;
import kd.hr.hbp.common.model.smartsearch.search.LabelValCompParam;
import kd.hr.hbp.common.model.smartsearch.search.LabelValCompResp;
import kd.hr.hbp.common.model.smartsearch.search.SearchParam;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchResp;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.application.external.ExtSearchService;
import kd.tdc.tdcs.bussiness.domain.talentfile.service.TalentFileDomainService;
import kd.tdc.tdcs.bussiness.domain.talentsearch.SearchFilterSchemeQueryHelper;
import kd.tdc.tdcs.common.bo.talentsearch.SearchPage;
import kd.tdc.tdcs.common.bo.talentsearch.SearchResultVO;
import kd.tdc.tdcs.common.bo.talentsearch.SearchSceneVo;

/** 人才搜索应用服务 */
public class TalentSearchApplicationService {

    /** 人才视图权限项 */
    private static final String PERM_ITEM_VIEW = "47150e89000000ac";
    /**
     * Page-cache key for the expand-filter source code; querySearchScene reads it back.
     */
    private static final String CACHE_EXPAND_FILTER = "expandFilter";
    /**
     * Client control key that refreshResult writes the refreshed page to.
     */
    private static final String RESULT_CONTROL = "tdcstalentsearchresult";
    /**
     * PRE_TAG and POST_TAG are passed to the search service to wrap the matched text in hits.
     */
    private static final String PRE_TAG = "<span class='highLight' style='color: red'>";
    private static final String POST_TAG = "</span>";
    /** 关注人才 */
    private static final HRBaseServiceHelper ATTENTION_HELPER = new HRBaseServiceHelper("tdcs_talentattention");
    /**
     * Used only to find an employee's talent file id.
     */
    private static final HRBaseServiceHelper TALENT_FILE_HELPER =
        new HRBaseServiceHelper(TalentFileDomainService.ENTITY);
    private static final HRBaseServiceHelper EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");
    /**
     * Stores the saved filter schemes handled by saveScheme and deleteFilterScheme.
     */
    private static final HRBaseServiceHelper SCHEME_HELPER =
        new HRBaseServiceHelper(SearchFilterSchemeQueryHelper.ENTITY);

    private IFormView view;
    /**
     * Null until getAppNumFromParam runs.
     */
    private String appNumber;

    /** 绑定当前视图 */
    public void setView(IFormView view) {
        this.view = view;
    }

    /** 从视图参数取应用编码（未指定时为本应用） */
    public String getAppNumFromParam(IFormView formView) {
        String appId = formView.getFormShowParameter().getAppId();
        // An empty app id falls back to "tdcs", and the result is also kept in the field.
        appNumber = HRStringUtils.isEmpty(appId) ? "tdcs" : appId;
        return appNumber;
    }

    /** 当前应用编码 */
    public String getAppNumber() {
        return appNumber;
    }

    /** 首页的搜索场景数据 */
    public Map<String, Object> querySearchSceneHome(HrApiResponse<SearchSceneBo> response, String eventKey) {
        // The home page gets no expand filter; eventStatus is added even when the scene failed.
        Map<String, Object> data = buildSceneData(response, null);
        data.put("eventStatus", eventKey);
        return data;
    }

    /** 结果页的搜索场景数据：code（"200"为成功）、data（SearchSceneVo）或 errorMessage */
    public Map<String, Object> querySearchScene(IPageCache pageCache, HrApiResponse<SearchSceneBo> response) {
        // The expand filter is null if setPageCacheExpandFilter never ran on this page.
        return buildSceneData(response, pageCache.get(CACHE_EXPAND_FILTER));
    }

    /** 记录展开过滤的来源：1 高级搜索，2 跳转结果页，3 我的关注，4 无首页 */
    public void setPageCacheExpandFilter(IPageCache pageCache, String code) {
        pageCache.put(CACHE_EXPAND_FILTER, code);
    }

    /** 打开加入人才库界面 */
    public void showTalentPoolForm(IFormView formView, List<Long> employeeIds) {
        // buildEmployeeForm opens the form as a modal and passes the ids as employeeIds.
        formView.showForm(buildEmployeeForm("tdcs_addtalentpool", employeeIds));
    }

    /** 打开推荐人才界面 */
    public void showTalpTalentrecommend(IFormView formView, List<Long> employeeIds) {
        formView.showForm(buildEmployeeForm("talp_talentrecommend", employeeIds));
    }

    /** 关注：打开关注原因界面，关闭后由 setSearchFowareData 保存并刷新结果页 */
    public void tableAttentionByEmpIds(AbstractFormPlugin plugin, String eventArgs, String eventName) {
        FormShowParameter fsp = buildEmployeeForm("tdcs_attentionreason", getEmployeeIds(eventArgs));
        // The raw event JSON rides on the form, so the close handler can pass it back as
        // attentionEventArgs and rerun the same search.
        fsp.setCustomParam("attentionEventArgs", eventArgs);
        // The close callback goes back to the plugin under eventName.
        fsp.setCloseCallBack(new CloseCallBack(plugin, eventName));
        plugin.getView().showForm(fsp);
    }

    /** 取消关注并刷新结果页 */
    public void tableCancelAttention(IFormView formView, String eventArgs, String eventName) {
        List<Long> employeeIds = getEmployeeIds(eventArgs);
        // Deletes only the current user's rows for the listed employees.
        ATTENTION_HELPER.deleteByFilter(new QFilter[] {new QFilter("user", "=", currUserId()),
            new QFilter("employee", "in", employeeIds)});
        refreshResult(formView, eventArgs);
    }

    /** 关注原因界面关闭后：保存关注并刷新结果页 */
    public void setSearchFowareData(IFormView formView, String actionId, String attentionEventArgs,
        List<Long> employeeList) {
        // Loaded once. add returns false both for employees already followed and for repeats in
        // the list. With followed {1} and list [1,2,2], only one row for 2 is saved.
        Set<Long> followed = getMyAttentionIds();
        for (Long employeeId : employeeList) {
            if (followed.add(employeeId)) {
                DynamicObject attention = ATTENTION_HELPER.generateEmptyDynamicObject();
                attention.set("user", currUserId());
                attention.set("employee", employeeId);
                // Each new attention is saved on its own.
                ATTENTION_HELPER.saveOne(attention);
            }
        }
        refreshResult(formView, attentionEventArgs);
    }

    /** 员工对应的人才档案id，无档案时为0 */
    public Long getTalentFileIdByEmployeeId(Long employeeId) {
        DynamicObject talentFile =
            TALENT_FILE_HELPER.queryOne("id", new QFilter[] {new QFilter("employee", "=", employeeId)});
        // 0 stands for "no file"; hasOpenTalentFilePerm relies on this.
        return talentFile == null ? 0L : talentFile.getLong("id");
    }

    /** 按前端条件检索人才，结果写入 page */
    public void search(SearchPage<SearchResultVO> page, Map<String, Object> eventParam, IFormView formView) {
        // Phrase search only when defCategory equals the phrase value; any other value, or a
        // missing one, gives word-segmented search.
        SearchCategoryEnum category = SearchCategoryEnum.PHRASE_SEARCH.getValue()
            .equals(eventParam.get("defCategory")) ? SearchCategoryEnum.PHRASE_SEARCH
                : SearchCategoryEnum.WORD_SEG_SEARCH;
        // AND only on an exact match; anything else, including a missing value, means OR.
        SearchKeyLogicEnum keyLogic = SearchKeyLogicEnum.AND.getValue().equals(eventParam.get("defSearchKeyLogic"))
            ? SearchKeyLogicEnum.AND : SearchKeyLogicEnum.OR;
        // A missing scene or object id becomes 0 through toLong.
        SearchParam searchParam = new SearchParam(toLong(eventParam.get("sceneId")),
            toLong(eventParam.get("searchObjId")), category, keyLogic);
        searchParam.setPermCtlDymNum("tdcs_talentsearch");
        // Uses the stored app number, which is null if getAppNumFromParam was never called.
        searchParam.setPermCtlAppNum(appNumber);
        searchParam.setSearchContent((String)eventParam.get("inputName"));
        page.setSearchParam(searchParam);
        QFilter[] filters = buildConditionFilters((List<Map<String, Object>>)eventParam.get("selectedFilter"));
        // On the attention tab, followed ids are added as a filter.
        if ("myattention".equals(eventParam.get("showTap"))) {
            filters = setUserQfilter(filters);
        }
        page.setqFilters(filters);
        // Set before any early return, so the count shows even when nothing is searched.
        page.setAttentionNumber(getMyAttentionIds().size());
        // Data and total are reset first, so every early return leaves an empty page with total 0.
        page.setData(new ArrayList<>());
        page.setTotal(0);
        // On the attention tab, an empty array happens only when the user follows nobody, so the
        // search is skipped.
        if (filters.length == 0 && "myattention".equals(eventParam.get("showTap"))) {
            return;
        }
        HrApiResponse<SmartSearchResp> response = ExtSearchService.search(searchParam, page.getSearchField(),
            filters, PRE_TAG, POST_TAG, page.getStart(), page.getPagerows());
        // Any code other than success shows the error and leaves the page empty.
        if (!EnumResponseCode.SUCCESS.getCode().equals(response.getCode())) {
            formView.showErrorNotification(response.getErrorMessage());
            return;
        }
        page.setTotal(response.getData().getTotalHits());
        // Each hit gives its id (as a string), name and empnumber.
        for (Map<String, Object> hit : response.getData().getHits()) {
            SearchResultVO row = new SearchResultVO();
            row.setEmployeeId(String.valueOf(hit.get("id")));
            row.setName((String)hit.get("name"));
            row.setNumber((String)hit.get("empnumber"));
            page.getData().add(row);
        }
    }

    /** 表格展示前处理：标记已关注的人才 */
    public void dealShowTable(SearchPage<SearchResultVO> page) {
        Set<Long> followed = getMyAttentionIds();
        // A row is marked when its employee id is in the current user's followed set.
        page.getData().forEach(row -> row.setAttention(followed.contains(Long.valueOf(row.getEmployeeId()))));
    }

    /** 保存过滤方案，返回方案id */
    public long saveScheme(Long schemeId, long sceneId, String schemeName, String conditions) {
        // A null id, or an id with no stored row, creates a new scheme owned by the current user
        // for sceneId. An existing scheme keeps its scene and owner.
        DynamicObject scheme = schemeId == null ? null
            : SCHEME_HELPER.queryOne("id,name,sceneid,user,conditions", new QFilter[] {new QFilter("id", "=", schemeId)});
        if (scheme == null) {
            scheme = SCHEME_HELPER.generateEmptyDynamicObject();
            scheme.set("sceneid", sceneId);
            scheme.set("user", currUserId());
        }
        scheme.set("name", schemeName);
        scheme.set("conditions", conditions);
        // The saved scheme's id comes from saveOne's return value.
        return (Long)SCHEME_HELPER.saveOne(scheme);
    }

    /** 删除过滤方案 */
    public void deleteFilterScheme(long schemeId) {
        SCHEME_HELPER.deleteByFilter(new QFilter[] {new QFilter("id", "=", schemeId)});
    }

    /** 联想查询参数 */
    public LabelValCompParam buildLabelValCompParam(Map<String, Object> eventParam) {
        // A missing searchObjId becomes 0.
        return new LabelValCompParam(toLong(eventParam.get("searchObjId")), (String)eventParam.get("value"));
    }

    /** 联想结果转前端数据 */
    public List<Map<String, Object>> buildAnnotationData(HrApiResponse<List<LabelValCompResp>> response) {
        List<Map<String, Object>> rows = new ArrayList<>();
        // A response with no data gives an empty list.
        if (response.getData() == null) {
            return rows;
        }
        for (LabelValCompResp resp : response.getData()) {
            Map<String, Object> row = new HashMap<>(4);
            row.put("associationId", String.valueOf(resp.getId()));
            row.put("associationText", resp.getValue());
            row.put("fieldAlias", resp.getFieldAlias());
            // fieldAlias is written under both fieldAlias and labelFilterProp.
            row.put("labelFilterProp", resp.getFieldAlias());
            rows.add(row);
        }
        return rows;
    }

    /** 历史记录转前端数据 */
    public List<Map<String, Object>> buildHisRecordData(HrApiResponse<List<String>> response) {
        List<Map<String, Object>> rows = new ArrayList<>();
        List<String> texts = response.getData() == null ? new ArrayList<>() : response.getData();
        for (int i = 0; i < texts.size(); i++) {
            Map<String, Object> row = new HashMap<>(2);
            // The id is the list position, so ["a","b"] gives ids "0" and "1"; the ids shift
            // whenever the list changes.
            row.put("hisRecordId", String.valueOf(i));
            row.put("hisRecordText", texts.get(i));
            rows.add(row);
        }
        return rows;
    }

    /** F7过滤项的数据权限过滤：按用户在该实体上被授权的数据，无授权记录时不加过滤 */
    public HrApiResponse<QFilter> getPermQFilters(Long sceneId, String fieldAlias, String searchEntityNumber,
        String appNum) {
        HrApiResponse<SearchSceneBo> scene = ExtSearchService.querySearchScene(sceneId);
        // A missing scene turns into a failed response with the scene lookup's message.
        if (scene.getData() == null) {
            return HrApiResponse.fail(scene.getErrorMessage());
        }
        // Takes the real entity of the first filter whose alias matches.
        String realEntity = scene.getData().getSearchFilterList().stream()
            .filter(filter -> Objects.equals(fieldAlias, filter.getFieldAlias()))
            .map(SearchFilterBo::getRealEntityNumber).findFirst().orElse(null);
        if (realEntity == null) {
            // An unknown alias succeeds with a null filter, meaning no restriction; callers tell
            // the cases apart by the data alone.
            return HrApiResponse.success(null);
        }
        Set<Long> permIds = PermissionServiceHelper.getPermDataIds(currUserId(), appNum, realEntity);
        return HrApiResponse.success(permIds.isEmpty() ? null : new QFilter("id", "in", permIds));
    }

    /** 是否有打开人才视图的权限 */
    public Boolean hasOpenTalentFilePerm(Long employeeId) {
        // Short-circuits, so the permission check runs only when a talent file exists.
        return getTalentFileIdByEmployeeId(employeeId) != 0L && PermissionServiceHelper
            .checkPermission(currUserId(), appNumber, TalentFileDomainService.ENTITY, PERM_ITEM_VIEW);
    }

    /** 人才肖像（人才信息服务） */
    public HRMServiceResult getTalentPortraitForm(Long employeeId) {
        Map<String, Object> param = new HashMap<>(1);
        param.put("employee", employeeId);
        // Calls showTalentPortrait on IHRTIService in the hrti app with one map argument and casts
        // the result.
        return (HRMServiceResult)HRMServiceHelper.invokeHRMPService("hrti", "IHRTIService", "showTalentPortrait",
            new Object[] {param});
    }

    /** 员工姓名 */
    public String getEmployeeNameById(Long employeeId) {
        DynamicObject employee = EMPLOYEE_HELPER.queryOne("name", new QFilter[] {new QFilter("id", "=", employeeId)});
        return employee == null ? null : employee.getString("name");
    }

    /** 按场景过滤项的分组整理我的方案条件（schemeGroupSelectedFilter） */
    public void categoryMyGroupFilterSchemes(SearchSceneBo scene, List<Map<String, Object>> schemes) {
        Map<String, String> groupOfAlias = new HashMap<>();
        if (scene != null) {
            // A null scene leaves the map empty, so every condition lands in group "".
            scene.getSearchFilterList().forEach(f -> groupOfAlias.put(f.getFieldAlias(), f.getGroupName()));
        }
        for (Map<String, Object> scheme : schemes) {
            // LinkedHashMap keeps groups in first-seen order. Aliases a(g1), b(g2), c(g1) give
            // g1:[a,c] then g2:[b].
            Map<String, List<Object>> groups = new LinkedHashMap<>();
            // schemeSelectedFilter must be a non-null list of maps, or this loop throws.
            for (Object condition : (List<Object>)scheme.get("schemeSelectedFilter")) {
                // Aliases not in the scene go to group "".
                String group = groupOfAlias.getOrDefault(((Map<String, Object>)condition).get("number"), "");
                groups.computeIfAbsent(group, k -> new ArrayList<>()).add(condition);
            }
            scheme.put("schemeGroupSelectedFilter", groups.entrySet().stream().map(entry -> {
                Map<String, Object> group = new HashMap<>(2);
                group.put("groupName", entry.getKey());
                group.put("filterConditionList", entry.getValue());
                return group;
            }).collect(Collectors.toList()));
        }
    }

    /** 查询我的关注：在原有过滤上加关注人才的过滤，无关注时为空数组 */
    public QFilter[] setUserQfilter(QFilter[] qFilters) {
        Set<Long> followed = getMyAttentionIds();
        if (followed.isEmpty()) {
            // With no attentions the given filters are dropped as well; search reads the empty
            // array as the signal to skip.
            return new QFilter[0];
        }
        // A null input is allowed, and the given array itself is never modified.
        List<QFilter> filters = qFilters == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(qFilters));
        filters.add(new QFilter("id", "in", followed));
        return filters.toArray(new QFilter[0]);
    }

    /** 当前用户关注的人才id */
    public static Set<Long> getMyAttentionIds() {
        // Static and queried afresh on every call; search alone calls it twice.
        return Arrays.stream(ATTENTION_HELPER.query("employee", new QFilter[] {new QFilter("user", "=", currUserId())}))
            .map(row -> row.getLong("employee")).collect(Collectors.toSet());
    }

    private void refreshResult(IFormView formView, String eventArgs) {
        // The same JSON is read twice: once as the typed page and once as the raw map that search
        // reads its event keys from. It must therefore hold both.
        SearchPage<SearchResultVO> page = JSON.parseObject(eventArgs, new TypeReference<SearchPage<SearchResultVO>>() {});
        search(page, JSON.parseObject(eventArgs), formView);
        dealShowTable(page);
        IClientViewProxy proxy = formView.getService(IClientViewProxy.class);
        // The whole page, with its hits and attention marks, is pushed to the result control.
        proxy.setEntryProperty(RESULT_CONTROL, "data", page);
    }

    private Map<String, Object> buildSceneData(HrApiResponse<SearchSceneBo> response, String expandFilter) {
        Map<String, Object> data = new HashMap<>(8);
        data.put("code", response.getCode());
        // eventName and times are sent with every response; times is the current millisecond
        // clock.
        data.put("eventName", "event_searchscene");
        data.put("times", System.currentTimeMillis());
        SearchSceneBo scene = response.getData();
        // A failure code or missing data both give success false and the error message, with no
        // data.
        if (!EnumResponseCode.SUCCESS.getCode().equals(response.getCode()) || scene == null) {
            data.put("success", Boolean.FALSE);
            data.put("errorMessage", response.getErrorMessage());
            return data;
        }
        SearchSceneVo vo = new SearchSceneVo();
        // The ids are sent as strings.
        vo.setSceneId(String.valueOf(scene.getSceneId()));
        vo.setSearchObjId(String.valueOf(scene.getSearchObjId()));
        vo.setSceneVersion(scene.getSceneVersion());
        vo.setSearchFilterList(scene.getSearchFilterList());
        vo.setExpandFilter(expandFilter);
        data.put("success", Boolean.TRUE);
        data.put("data", vo);
        return data;
    }

    private QFilter[] buildConditionFilters(List<Map<String, Object>> conditions) {
        List<QFilter> filters = new ArrayList<>();
        if (conditions == null) {
            // A null condition list gives no filters.
            return new QFilter[0];
        }
        for (Map<String, Object> condition : conditions) {
            String field = (String)condition.get("number");
            List<Map<String, Object>> selected = (List<Map<String, Object>>)condition.get("selected");
            // Skipped when nothing is selected or the first selection's id is "0". Only the first
            // entry decides this.
            if (selected == null || selected.isEmpty() || "0".equals(selected.get(0).get("id"))) {
                continue;
            }
            Map<String, Object> first = selected.get(0);
            // An id of "-1" marks a range. For example, {id:"-1", small:3, large:5} gives field >=
            // 3 and field <= 5.
            if ("-1".equals(first.get("id"))) {
                filters.add(new QFilter(field, ">=", first.get("small")).and(new QFilter(field, "<=", first.get("large"))));
            } else if ("string".equals(condition.get("filedType"))) {
                filters.add(new QFilter(field, "like", "%" + first.get("value") + "%"));
            } else {
                // All other fields match any of the selected ids, each converted with toLong.
                filters.add(new QFilter(field, "in",
                    selected.stream().map(item -> toLong(item.get("id"))).collect(Collectors.toList())));
            }
        }
        return filters.toArray(new QFilter[0]);
    }

    private FormShowParameter buildEmployeeForm(String formId, List<Long> employeeIds) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId(formId);
        // Modal, with the ids passed under employeeIds.
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCustomParam("employeeIds", employeeIds);
        return fsp;
    }

    private static List<Long> getEmployeeIds(String eventArgs) {
        // Reads the lowercase employeeids array; if it is missing, an empty list is returned.
        List<Object> ids = JSON.parseObject(eventArgs).getJSONArray("employeeids");
        return ids == null ? new ArrayList<>() : ids.stream().map(TalentSearchApplicationService::toLong)
            .collect(Collectors.toList());
    }

    private static Long toLong(Object value) {
        // null or "" gives 0; 12 and "12" both give 12; non-numeric text throws
        // NumberFormatException.
        return value == null || "".equals(value) ? 0L : Long.valueOf(String.valueOf(value));
    }

    private static long currUserId() {
        // The user of the current request, as used for every attention and scheme row.
        return RequestContext.get().getCurrUserId();
    }
}
