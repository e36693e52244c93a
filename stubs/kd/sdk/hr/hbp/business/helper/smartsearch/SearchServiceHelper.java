/* Stand-in for the HR smart-search engine: scenes, full-text search, history, completion and label values,
   all from the in-memory store. */
package kd.sdk.hr.hbp.business.helper.smartsearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.enums.smartsearch.SearchCategoryEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchKeyLogicEnum;
import kd.hr.hbp.common.model.smartsearch.scene.SearchFilterBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchSceneBo;
import kd.hr.hbp.common.model.smartsearch.search.LabelValCompParam;
import kd.hr.hbp.common.model.smartsearch.search.LabelValCompResp;
import kd.hr.hbp.common.model.smartsearch.search.SearchParam;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchResp;

/** Store: hbp_searchscene (number, searchobj, version), hbp_searchobj (entity, fields), hbp_searchfilter (scene,
 * fieldalias, name, filedtype, realentity, groupname), hbp_searchhistory, hbp_labelvalue (label, name, searchobj). */
public final class SearchServiceHelper {

    private static final HRBaseServiceHelper HISTORY = new HRBaseServiceHelper("hbp_searchhistory");

    private SearchServiceHelper() {
    }

    public static HrApiResponse<SearchSceneBo> querySearchScene(String searchEntityNumber, String appNumber) {
        return toScene(QueryServiceHelper.queryOne("hbp_searchscene", "id,searchobj,version",
            new QFilter[] {new QFilter("number", "=", searchEntityNumber)}), searchEntityNumber);
    }

    public static HrApiResponse<SearchSceneBo> querySearchScene(long sceneId) {
        return toScene(QueryServiceHelper.queryOne("hbp_searchscene", "id,searchobj,version",
            new QFilter[] {new QFilter("id", "=", sceneId)}), String.valueOf(sceneId));
    }

    public static HrApiResponse<SmartSearchResp> search(SearchParam param, List<String> searchField,
        QFilter[] filters, String preTag, String postTag, int start, int pageRows) {
        DynamicObject searchObj = QueryServiceHelper.queryOne("hbp_searchobj", "entity,fields",
            new QFilter[] {new QFilter("id", "=", param.getSearchObjId())});
        if (searchObj == null) {
            return HrApiResponse.fail("search object " + param.getSearchObjId() + " not found");
        }
        List<String> fields = searchField == null || searchField.isEmpty()
            ? Arrays.asList(searchObj.getString("fields").split(",")) : searchField;
        String content = param.getSearchContent() == null ? "" : param.getSearchContent().trim();
        List<String> words = content.isEmpty() ? Collections.emptyList()
            : param.getCategory() == SearchCategoryEnum.PHRASE_SEARCH ? Collections.singletonList(content)
                : Arrays.asList(content.split("\\s+"));
        List<Map<String, Object>> hits = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(searchObj.getString("entity"),
            "id," + String.join(",", fields), filters)) {
            List<String> values = fields.stream().map(f -> Objects.toString(row.get(f), "")).collect(Collectors.toList());
            boolean matched = param.getKeyLogic() == SearchKeyLogicEnum.AND
                ? words.stream().allMatch(w -> values.stream().anyMatch(v -> v.contains(w)))
                : words.isEmpty() || words.stream().anyMatch(w -> values.stream().anyMatch(v -> v.contains(w)));
            if (matched) {
                Map<String, Object> hit = new LinkedHashMap<>();
                hit.put("id", row.get("id"));
                fields.forEach(f -> hit.put(f, highlight(row.get(f), words, preTag, postTag)));
                hits.add(hit);
            }
        }
        if (!content.isEmpty()) {
            addHisRecord(param.getSceneId(), param.getPermCtlDymNum(), content);
        }
        List<Map<String, Object>> page = hits.subList(Math.min(start, hits.size()),
            Math.min(start + pageRows, hits.size()));
        return HrApiResponse.success(new SmartSearchResp(hits.size(), new ArrayList<>(page)));
    }

    public static HrApiResponse<List<String>> getHisRecords(long sceneId, String searchEntityNumber) {
        return HrApiResponse.success(Arrays.stream(HISTORY.query("text", historyFilter(sceneId, searchEntityNumber),
            "id desc")).map(row -> row.getString("text")).collect(Collectors.toList()));
    }

    public static void deleteHisRecord(long sceneId, String searchEntityNumber, String text) {
        QFilter[] filters = historyFilter(sceneId, searchEntityNumber);
        filters[0].and(new QFilter("text", "=", text));
        HISTORY.deleteByFilter(filters);
    }

    public static void clearHisRecords(long sceneId, String searchEntityNumber) {
        HISTORY.deleteByFilter(historyFilter(sceneId, searchEntityNumber));
    }

    public static HrApiResponse<List<LabelValCompResp>> searchAnnotation(LabelValCompParam param) {
        if (param.getKeyword() == null || param.getKeyword().isEmpty()) {
            return HrApiResponse.success(new ArrayList<>());
        }
        return HrApiResponse.success(QueryServiceHelper.query("hbp_labelvalue", "id,name,label",
            new QFilter[] {new QFilter("searchobj", "=", param.getSearchObjId()),
                new QFilter("name", "like", "%" + param.getKeyword() + "%")}).stream()
            .map(row -> new LabelValCompResp(row.getLong("id"), row.getString("name"), row.getString("label")))
            .collect(Collectors.toList()));
    }

    public static Map<String, String> getLabelValue(Object[] labelValueIds) {
        Map<String, String> names = new HashMap<>();
        QueryServiceHelper.query("hbp_labelvalue", "id,name",
            new QFilter[] {new QFilter("id", "in", Arrays.asList(labelValueIds))})
            .forEach(row -> names.put(row.getString("id"), row.getString("name")));
        return names;
    }

    public static ListShowParameter getLabelValueF7ShowForm(String fieldAlias, Long searchObjId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("hbp_labelvalue");
        parameter.setMultiSelect(true);
        parameter.getListFilterParameter().setFilter(
            new QFilter("label", "=", fieldAlias).and(new QFilter("searchobj", "=", searchObjId)));
        return parameter;
    }

    private static HrApiResponse<SearchSceneBo> toScene(DynamicObject row, String key) {
        if (row == null) {
            return HrApiResponse.fail("search scene " + key + " not found");
        }
        SearchSceneBo scene = new SearchSceneBo(row.getLong("id"), row.getLong("searchobj"), row.getString("version"));
        for (DynamicObject f : QueryServiceHelper.query("hbp_searchfilter",
            "fieldalias,name,filedtype,realentity,groupname", new QFilter[] {new QFilter("scene", "=", scene.getSceneId())})) {
            scene.getSearchFilterList().add(new SearchFilterBo(f.getString("fieldalias"), f.getString("name"),
                f.getString("filedtype"), f.getString("realentity"), f.getString("groupname")));
        }
        return HrApiResponse.success(scene);
    }

    private static String highlight(Object value, List<String> words, String preTag, String postTag) {
        // 一次扫描原文标出所有检索词（长词优先），不在已加的标签里再找
        String text = Objects.toString(value, "");
        return words.isEmpty() ? text : text.replaceAll(words.stream().sorted(Comparator.comparing(String::length)
            .reversed()).map(Pattern::quote).collect(Collectors.joining("|")),
            Matcher.quoteReplacement(preTag) + "$0" + Matcher.quoteReplacement(postTag));
    }

    private static void addHisRecord(Long sceneId, String searchEntityNumber, String text) {
        deleteHisRecord(sceneId, searchEntityNumber, text);
        DynamicObject record = HISTORY.generateEmptyDynamicObject();
        record.set("sceneid", sceneId);
        record.set("entitynumber", searchEntityNumber);
        record.set("user", RequestContext.get().getCurrUserId());
        record.set("text", text);
        HISTORY.saveOne(record);
    }

    private static QFilter[] historyFilter(long sceneId, String searchEntityNumber) {
        return new QFilter[] {new QFilter("sceneid", "=", sceneId).and(new QFilter("entitynumber", "=",
            searchEntityNumber)).and(new QFilter("user", "=", RequestContext.get().getCurrUserId()))};
    }
}
