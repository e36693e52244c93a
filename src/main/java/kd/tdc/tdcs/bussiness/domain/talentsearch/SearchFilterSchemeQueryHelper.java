/*
 * Reads saved talent search filter schemes from tdcs_searchfilterscheme. One isExists overload
 * checks that a scheme id exists. The other checks whether a user already has a scheme of the same
 * name in a scene, leaving out the given scheme. getMyFilterSchemes returns a user's schemes in a
 * scene as maps for the page.
 */
package kd.tdc.tdcs.bussiness.domain.talentsearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** 人才搜索过滤方案查询 */
public final class SearchFilterSchemeQueryHelper {

    /** 过滤方案实体 */
    public static final String ENTITY = "tdcs_searchfilterscheme";

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper(ENTITY);

    private SearchFilterSchemeQueryHelper() {
    }

    /** 过滤方案是否存在 */
    public static boolean isExists(long schemeId) {
        return HELPER.isExists(new QFilter[] {new QFilter("id", "=", schemeId)});
    }

    /** 当前用户在场景下是否已有同名的其他方案 */
    public static boolean isExists(Long schemeId, long sceneId, long userId, String schemeName) {
        QFilter filter = new QFilter("sceneid", "=", sceneId).and(new QFilter("user", "=", userId))
            .and(new QFilter("name", "=", schemeName));
        // With a null schemeId, every same-named scheme counts. With an id, that record is
        // excluded, so a scheme never clashes with its own name.
        if (schemeId != null) {
            filter.and(new QFilter("id", "!=", schemeId));
        }
        return HELPER.isExists(new QFilter[] {filter});
    }

    /** 当前用户在场景下的过滤方案 */
    public static List<Map<String, Object>> getMyFilterSchemes(long sceneId, long userId) {
        // Results are sorted by id, so the list order stays the same from call to call.
        DynamicObject[] schemes = HELPER.query("id,name,conditions",
            new QFilter[] {new QFilter("sceneid", "=", sceneId), new QFilter("user", "=", userId)}, "id");
        List<Map<String, Object>> result = new ArrayList<>(schemes.length);
        for (DynamicObject scheme : schemes) {
            Map<String, Object> item = new HashMap<>(4);
            item.put("schemeNameId", scheme.getString("id"));
            item.put("schemeName", scheme.getString("name"));
            // The conditions column holds JSON array text, parsed with fastjson into a JSONArray;
            // the id is returned as a string.
            item.put("schemeSelectedFilter", JSON.parseArray(scheme.getString("conditions")));
            result.add(item);
        }
        return result;
    }
}
