/* Stand-in for the platform's list plugin base: list events and the list's selection. */
package kd.bos.list.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.mvc.list.ListView;

/**
 * Event hooks are empty so subclasses override only what they need, and the selection getters cast
 * the view to IListView.
 */
public class AbstractListPlugin extends AbstractFormPlugin implements ListRowClickListener {

    public void setFilter(SetFilterEvent e) {
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
    }

    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }

    public void beforeShowBill(BeforeShowBillFormEvent e) {
    }

    public void packageData(PackageDataEvent e) {
    }

    public void afterExportFile(ExportFileEvent e) {
    }

    public ListSelectedRowCollection getSelectedRows() {
        return ((IListView) getView()).getSelectedRows();
    }

    /** 当前列表的全部行（按当前过滤和排序） */
    protected ListSelectedRowCollection getCurrentListAllRowCollection() {
        // Only the key, number and name of each row are copied.
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (DynamicObject obj : ((ListView) getView()).getRows()) {
            ListSelectedRow row = new ListSelectedRow(obj.getPkValue());
            row.setNumber(obj.getString("number"));
            row.setName(obj.getString("name"));
            rows.add(row);
        }
        return rows;
    }

    public Object getFocusRowPkId() {
        return ((IListView) getView()).getFocusRowPkId();
    }
}
