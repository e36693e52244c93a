/* Stand-in for an HR smart-search request: scene, search object, category, key logic and content. */
package kd.hr.hbp.common.model.smartsearch.search;

import kd.hr.hbp.common.enums.smartsearch.SearchCategoryEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchKeyLogicEnum;

public class SearchParam {

    private final Long sceneId;
    private final Long searchObjId;
    private final SearchCategoryEnum category;
    private final SearchKeyLogicEnum keyLogic;
    private String permCtlDymNum;
    private String permCtlAppNum;
    private String searchContent;

    public SearchParam(Long sceneId, Long searchObjId, SearchCategoryEnum category, SearchKeyLogicEnum keyLogic) {
        this.sceneId = sceneId;
        this.searchObjId = searchObjId;
        this.category = category;
        this.keyLogic = keyLogic;
    }

    public Long getSceneId() {
        return sceneId;
    }

    public Long getSearchObjId() {
        return searchObjId;
    }

    public SearchCategoryEnum getCategory() {
        return category;
    }

    public SearchKeyLogicEnum getKeyLogic() {
        return keyLogic;
    }

    public String getPermCtlDymNum() {
        return permCtlDymNum;
    }

    public void setPermCtlDymNum(String permCtlDymNum) {
        this.permCtlDymNum = permCtlDymNum;
    }

    public String getPermCtlAppNum() {
        return permCtlAppNum;
    }

    public void setPermCtlAppNum(String permCtlAppNum) {
        this.permCtlAppNum = permCtlAppNum;
    }

    public String getSearchContent() {
        return searchContent;
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }
}
