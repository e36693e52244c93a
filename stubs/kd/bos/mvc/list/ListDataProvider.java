/* Stand-in for the platform's list data provider: one page of query-style rows of the list's entity. */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;

/**
 * getData reruns the full query on each call and keeps rows start to start+limit-1, while a
 * negative limit keeps the rest.
 */
public class ListDataProvider {

    private String entityId;

    private String fields;

    private List<QFilter> filters = new ArrayList<>();

    private String orderBy;

    /** 由列表视图在取数前设定（替身内部用） */
    public void setQuery(String entityId, String fields, List<QFilter> filters, String orderBy) {
        this.entityId = entityId;
        this.fields = fields;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection all = DataStore.queryRows(entityId, fields, filters.toArray(new QFilter[0]), orderBy);
        DynamicObjectCollection page = new DynamicObjectCollection(all.getDynamicObjectType(), null);
        for (int i = start; i < all.size() && (limit < 0 || i < start + limit); i++) {
            page.add(all.get(i));
        }
        return page;
    }
}
