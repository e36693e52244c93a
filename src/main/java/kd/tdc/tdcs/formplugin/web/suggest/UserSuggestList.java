/*
 * Replaces the default hyperlink action on the "number" column of a list. Instead, it opens the
 * focused row's record in a read-only modal form of "tdcs_mysuggest", keyed by that row's primary
 * key.
 */
package kd.tdc.tdcs.formplugin.web.suggest;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @discription:合理化建议
 */
public final class UserSuggestList extends HRDataBaseList {


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Only clicks on the "number" field are handled here. Other hyperlink fields keep the
        // list's default behaviour.
        if (HRStringUtils.equals("number", args.getHyperLinkClickEvent().getFieldName())) {
            // Cancelling stops the list's own navigation, so only the modal opened below appears.
            args.setCancel(true);
            final Object focusRowPkId = this.getFocusRowPkId();
            showMySuggest(focusRowPkId);
        }
    }

    /**
     * 显示当前行数据
     *
     * @param focusRowPkId ID
     */
    private void showMySuggest(Object focusRowPkId) {
        final BillShowParameter showParameter = new BillShowParameter();
        showParameter.setPkId(focusRowPkId);
        showParameter.setFormId("tdcs_mysuggest");
        // VIEW status opens the record read-only.
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);

    }

}
