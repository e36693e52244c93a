/* Stand-in for the platform's list show parameter: the listed entity, its filters, lookup mode. */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;

/**
 * Selected rows are held as primary keys: setSelectedRow appends one row's key, and
 * setSelectedRows replaces them all but throws on a null element.
 */
public class ListShowParameter extends FormShowParameter {

    private static final long serialVersionUID = 1L;

    private String billFormId;

    private boolean lookUp;

    private boolean multiSelect;

    private ListFilterParameter listFilterParameter = new ListFilterParameter();

    private List<Object> selectedRows = new ArrayList<>();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    public List<Object> getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(Object[] rows) {
        selectedRows = new ArrayList<>(List.of(rows));
    }

    public void setSelectedRow(ListSelectedRow row) {
        selectedRows.add(row.getPrimaryKeyValue());
    }
}
