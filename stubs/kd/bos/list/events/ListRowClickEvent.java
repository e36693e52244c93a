/* Stand-in for the platform's list row click event. */
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

/**
 * Holds the clicked row, the selection passed in, and a cancel flag that starts false.
 */
public class ListRowClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final ListSelectedRow currentListSelectedRow;

    private final ListSelectedRowCollection listSelectedRowCollection;

    private boolean cancel;

    public ListRowClickEvent(Object source, ListSelectedRow row, ListSelectedRowCollection rows) {
        super(source);
        this.currentListSelectedRow = row;
        this.listSelectedRowCollection = rows;
    }

    public ListSelectedRow getCurrentListSelectedRow() {
        return currentListSelectedRow;
    }

    public ListSelectedRowCollection getListSelectedRowCollection() {
        return listSelectedRowCollection;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
