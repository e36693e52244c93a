/*
 * Limits the list to records created by the user of the current request by adding one creator
 * filter to the query filters.
 */
package kd.tdc.tdcs.formplugin.web.suggest;

import kd.bos.context.RequestContext;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @discription:合理化建议
 */
public final class MySuggestList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent e) {
        Long currentUserId = RequestContext.get().getCurrUserId();
        //过滤条件
        QFilter qFilter = new QFilter("creator", "=", currentUserId);
        // The filter is appended rather than replacing the list, so filters already in the event
        // still apply.
        e.getQFilters().add(qFilter);
    }

}
