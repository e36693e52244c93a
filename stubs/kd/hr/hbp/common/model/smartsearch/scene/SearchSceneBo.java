/* Stand-in for the HR smart-search scene: an entity's search configuration with its filter fields. */
package kd.hr.hbp.common.model.smartsearch.scene;

import java.util.ArrayList;
import java.util.List;

public class SearchSceneBo {

    private final Long sceneId;
    private final Long searchObjId;
    private final String sceneVersion;
    private final List<SearchFilterBo> searchFilterList = new ArrayList<>();

    public SearchSceneBo(Long sceneId, Long searchObjId, String sceneVersion) {
        this.sceneId = sceneId;
        this.searchObjId = searchObjId;
        this.sceneVersion = sceneVersion;
    }

    public Long getSceneId() {
        return sceneId;
    }

    public Long getSearchObjId() {
        return searchObjId;
    }

    public String getSceneVersion() {
        return sceneVersion;
    }

    public List<SearchFilterBo> getSearchFilterList() {
        return searchFilterList;
    }
}
