/*
 * Search setting dialog. When the page's data is created, it fills the category and key-logic
 * fields from the custom parameters the parent passed. On a successful btnok it reads the current
 * field values, returns them under the same two keys and closes. Because the keys match, the
 * parent can pass the returned values back in when it opens the dialog again.
 */
package kd.tdc.tdcs.formplugin.web.talentsearch;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 搜索设置弹窗：显示当前的搜索类型和搜索关系，确认后将设置返回父页面
 */
public final class SearchSettingPlugin extends HRDynamicFormBasePlugin {

    private static final String BTN_OK = "btnok";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter fsp = this.getView().getFormShowParameter();
        // The parameters are written into the fields as passed, with no check on their values.
        this.getModel().setValue("defcategory", fsp.getCustomParam("defCategory"));
        this.getModel().setValue("defsearchkeylogic", fsp.getCustomParam("defSearchKeyLogic"));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Cancel or any other operation returns nothing, so the parent keeps its current settings.
        if (!HRStringUtils.equals(args.getOperateKey(), BTN_OK) || !args.getOperationResult().isSuccess()) {
            return;
        }
        Map<String, Object> result = new HashMap<>(2);
        // The fields are read at confirm time, so the parent receives whatever the user changed in
        // the dialog.
        result.put("defCategory", this.getModel().getValue("defcategory"));
        result.put("defSearchKeyLogic", this.getModel().getValue("defsearchkeylogic"));
        this.getView().returnDataToParent(result);
        this.getView().close();
    }
}
