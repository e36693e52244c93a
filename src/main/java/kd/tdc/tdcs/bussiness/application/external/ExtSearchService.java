/*
 * A static pass-through over SearchServiceHelper. Every method forwards its arguments unchanged
 * and returns the helper's result as is, with no checks or caching. Callers such as
 * TalentSearchApplicationService therefore see the helper's response codes and error messages
 * directly.
 */
package kd.tdc.tdcs.bussiness.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.smartsearch.scene.SearchSceneBo;
import kd.hr.hbp.common.model.smartsearch.search.LabelValCompParam;
import kd.hr.hbp.common.model.smartsearch.search.LabelValCompResp;
import kd.hr.hbp.common.model.smartsearch.search.SearchParam;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchResp;
import kd.sdk.hr.hbp.business.helper.smartsearch.SearchServiceHelper;

/** 智能搜索服务适配 */
public final class ExtSearchService {

    /**
     * Only static forwarding methods exist, so the class is never instantiated.
     */
    private ExtSearchService() {
    }

    /** 按搜索实体与应用查询搜索场景 */
    public static HrApiResponse<SearchSceneBo> querySearchScene(String searchEntityNumber, String appNumber) {
        // Looks a scene up by search entity and app; the overload below looks it up by scene id
        // instead.
        return SearchServiceHelper.querySearchScene(searchEntityNumber, appNumber);
    }

    /** 按场景id查询搜索场景 */
    public static HrApiResponse<SearchSceneBo> querySearchScene(long sceneId) {
        return SearchServiceHelper.querySearchScene(sceneId);
    }

    /** 删除一条搜索历史 */
    public static void deleteHisRecord(long sceneId, String searchEntityNumber, String hisRecordText) {
        // Removes one history entry, matched by its text within the scene and entity.
        SearchServiceHelper.deleteHisRecord(sceneId, searchEntityNumber, hisRecordText);
    }

    /** 清空搜索历史 */
    public static void clearHisRecords(long sceneId, String searchEntityNumber) {
        SearchServiceHelper.clearHisRecords(sceneId, searchEntityNumber);
    }

    /** 查询搜索历史 */
    public static HrApiResponse<List<String>> getHisRecords(long sceneId, String searchEntityNumber) {
        return SearchServiceHelper.getHisRecords(sceneId, searchEntityNumber);
    }

    /** 搜索联想 */
    public static HrApiResponse<List<LabelValCompResp>> searchAnnotation(LabelValCompParam param) {
        return SearchServiceHelper.searchAnnotation(param);
    }

    /** 标签值名称，按id字符串 */
    public static Map<String, String> getLabelValue(Object[] labelValueIds) {
        // The id array is forwarded as given; the map comes straight from the helper.
        return SearchServiceHelper.getLabelValue(labelValueIds);
    }

    /** 全文检索 */
    public static HrApiResponse<SmartSearchResp> search(SearchParam searchParam, List<String> searchField,
        QFilter[] filters, String preTag, String postTag, int start, int pageRows) {
        // preTag and postTag wrap the matched text in hits; start and pageRows select the page.
        // TalentSearchApplicationService passes a red span pair and the page's start and size.
        return SearchServiceHelper.search(searchParam, searchField, filters, preTag, postTag, start, pageRows);
    }
}
