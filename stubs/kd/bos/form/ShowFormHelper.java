/* Stand-in for the platform's show-form helper. */
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public final class ShowFormHelper {

    private ShowFormHelper() {
    }

    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect) {
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId(formId);
        param.setFormId("bos_listf7");
        param.setLookUp(true);
        param.setMultiSelect(isMultiSelect);
        param.getOpenStyle().setShowType(ShowType.Modal);
        return param;
    }

    /**
     * The f7Style and isShowApproved arguments are ignored here, unlike the platform's helper,
     * which applies them to the lookup list.
     */
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int f7Style,
        boolean isShowApproved) {
        return createShowListForm(formId, isMultiSelect);
    }
}
