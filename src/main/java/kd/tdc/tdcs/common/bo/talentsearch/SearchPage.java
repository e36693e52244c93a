/*
 * Carries one page of talent search results together with paging values and counters. All fields
 * except searchParam and qFilters go through fastjson. Those two are excluded from JSON in both
 * directions and stay on the Java object for building the query.
 */
package kd.tdc.tdcs.common.bo.talentsearch;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.smartsearch.search.SearchParam;

/**
 * 人才搜索分页结果
 *
 * @param <T> 结果行类型
 */
public class SearchPage<T> {

    private int start;
    /**
     * The page size defaults to 20 rows when never set.
     */
    private int pagerows = 20;
    private long total;
    private long attentionNumber;
    /**
     * data and searchField start as empty lists, so a page with no hits still holds lists rather
     * than null.
     */
    private List<T> data = new ArrayList<>();
    private List<String> searchField = new ArrayList<>();
    /**
     * Excluded from JSON serialization and deserialization, so it never leaves or enters through
     * the JSON form.
     */
    @JSONField(serialize = false, deserialize = false)
    private SearchParam searchParam;
    @JSONField(serialize = false, deserialize = false)
    private QFilter[] qFilters;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getPagerows() {
        return pagerows;
    }

    public void setPagerows(int pagerows) {
        this.pagerows = pagerows;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getAttentionNumber() {
        return attentionNumber;
    }

    public void setAttentionNumber(long attentionNumber) {
        this.attentionNumber = attentionNumber;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public List<String> getSearchField() {
        return searchField;
    }

    public void setSearchField(List<String> searchField) {
        this.searchField = searchField;
    }

    public SearchParam getSearchParam() {
        return searchParam;
    }

    public void setSearchParam(SearchParam searchParam) {
        this.searchParam = searchParam;
    }

    public QFilter[] getqFilters() {
        return qFilters;
    }

    public void setqFilters(QFilter[] qFilters) {
        this.qFilters = qFilters;
    }
}
