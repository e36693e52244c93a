/* Stand-in for the HR smart-search scene: an entity's search configuration with its filter fields. */
package kd.hr.hbp.common.model.smartsearch.scene;

import java.util.ArrayList;
import java.util.List;

public class SearchSceneBo {

    private Long sceneId;
    private String sceneName;
    private Long searchObjId;
    private String sceneVersion;
    private List<SearchFilterBo> searchFilterList = new ArrayList<>();

    public Long getSceneId() {
        return sceneId;
    }

    public void setSceneId(Long sceneId) {
        this.sceneId = sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public Long getSearchObjId() {
        return searchObjId;
    }

    public void setSearchObjId(Long searchObjId) {
        this.searchObjId = searchObjId;
    }

    public String getSceneVersion() {
        return sceneVersion;
    }

    public void setSceneVersion(String sceneVersion) {
        this.sceneVersion = sceneVersion;
    }

    public List<SearchFilterBo> getSearchFilterList() {
        return searchFilterList;
    }
}
