/*
 * Builds a one-entry statistics map for talent search whose "total" is the number of ids returned
 * by TalentSearchApplicationService.getMyAttentionIds.
 */
package kd.tdc.tdcs.bussiness.application.service;

import java.util.HashMap;
import java.util.Map;

import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.smartsearch.scene.SearchSceneBo;

/** 人才搜索统计 */
public class TalentSearchCalculatorApplication {

    /** 我的关注统计：total 为当前用户关注的人才数 */
    public Map<String, Object> getTalentSearchStatistics(HrApiResponse<SearchSceneBo> response) {
        Map<String, Object> statistics = new HashMap<>(1);
        // The int size is cast to long, so callers read "total" back as a Long.
        statistics.put("total", (long)TalentSearchApplicationService.getMyAttentionIds().size());
        return statistics;
    }
}
