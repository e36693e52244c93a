/* Stand-in for an HR smart-search response: the total number of hits and the rows of one page. */
package kd.hr.hbp.common.model.smartsearch.search;

import java.util.List;
import java.util.Map;

public class SmartSearchResp {

    private final long totalHits;
    private final List<Map<String, Object>> hits;

    public SmartSearchResp(long totalHits, List<Map<String, Object>> hits) {
        this.totalHits = totalHits;
        this.hits = hits;
    }

    public long getTotalHits() {
        return totalHits;
    }

    public List<Map<String, Object>> getHits() {
        return hits;
    }
}
