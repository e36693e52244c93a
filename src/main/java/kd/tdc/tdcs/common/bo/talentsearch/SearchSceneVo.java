/*
 * Carries one talent search scene for display: the scene, search object and version ids, the
 * default category and key logic, an expand filter string, the filter definitions and a list of
 * untyped scheme maps. Each setter stores the reference it is given, so callers and this object
 * share the same lists.
 */
package kd.tdc.tdcs.common.bo.talentsearch;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.model.smartsearch.scene.SearchFilterBo;

/** 人才搜索场景（前端展示） */
public class SearchSceneVo {

    private String sceneId;
    private String searchObjId;
    private String sceneVersion;
    private String defCategory;
    /**
     * The category and key logic are kept as plain strings. SearchSettingPlugin reads and returns
     * its custom values under the keys "defCategory" and "defSearchKeyLogic", which match these
     * field names.
     */
    private String defSearchKeyLogic;
    private String expandFilter;
    /**
     * The filter definitions use the platform's smart-search SearchFilterBo type. The list is
     * stored and returned without a copy.
     */
    private List<SearchFilterBo> searchFilterList;
    /**
     * Each scheme is a string-keyed map with untyped values, so callers must know its keys and
     * value types.
     */
    private List<Map<String, Object>> schemeList;

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getSearchObjId() {
        return searchObjId;
    }

    public void setSearchObjId(String searchObjId) {
        this.searchObjId = searchObjId;
    }

    public String getSceneVersion() {
        return sceneVersion;
    }

    public void setSceneVersion(String sceneVersion) {
        this.sceneVersion = sceneVersion;
    }

    public String getDefCategory() {
        return defCategory;
    }

    public void setDefCategory(String defCategory) {
        this.defCategory = defCategory;
    }

    public String getDefSearchKeyLogic() {
        return defSearchKeyLogic;
    }

    public void setDefSearchKeyLogic(String defSearchKeyLogic) {
        this.defSearchKeyLogic = defSearchKeyLogic;
    }

    public String getExpandFilter() {
        return expandFilter;
    }

    public void setExpandFilter(String expandFilter) {
        this.expandFilter = expandFilter;
    }

    public List<SearchFilterBo> getSearchFilterList() {
        return searchFilterList;
    }

    public void setSearchFilterList(List<SearchFilterBo> searchFilterList) {
        this.searchFilterList = searchFilterList;
    }

    public List<Map<String, Object>> getSchemeList() {
        return schemeList;
    }

    public void setSchemeList(List<Map<String, Object>> schemeList) {
        this.schemeList = schemeList;
    }
}
