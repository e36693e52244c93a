/* Stand-in for an HR smart-search completion request: the search object and the typed text. */
package kd.hr.hbp.common.model.smartsearch.search;

public class LabelValCompParam {

    private final Long searchObjId;
    private final String keyword;

    public LabelValCompParam(Long searchObjId, String keyword) {
        this.searchObjId = searchObjId;
        this.keyword = keyword;
    }

    public Long getSearchObjId() {
        return searchObjId;
    }

    public String getKeyword() {
        return keyword;
    }
}
