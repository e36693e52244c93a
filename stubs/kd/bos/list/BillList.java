/* Stand-in for the platform's bill list control: row listeners, selection and refresh of its list view. */
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.list.events.ListRowClickListener;

/**
 * Each method casts the control's bound view to IListView and delegates to it, so a non-list view
 * throws ClassCastException.
 */
public class BillList extends Control {

    private IListView list() {
        return (IListView) view;
    }

    public void addListRowClickListener(ListRowClickListener listener) {
        addListener(listener);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        addListener(listener);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return list().getSelectedRows();
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return list().getCurrentSelectedRowInfo();
    }

    public Object getFocusRowPkId() {
        return list().getFocusRowPkId();
    }

    public void refresh() {
        list().refresh();
    }

    public void clearSelection() {
        list().clearSelection();
    }

    public String getBillFormId() {
        return list().getBillFormId();
    }
}
