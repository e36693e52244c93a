/*
 * Handles the confirm step of the attention dialog. After a successful btnok operation, it reads
 * the employee ids and the result-page arguments that were passed in when the dialog opened. It
 * returns both to the parent page in a two-entry map and then closes the dialog.
 */
package kd.tdc.tdcs.formplugin.web.talentsearch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 关注人才弹窗：确认后将打开时的人员id和结果页参数返回父页面
 */
public final class AttentionReasonPlugin extends HRDynamicFormBasePlugin {

    private static final String BTN_OK = "btnok";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Any other operation, or a failed confirm, returns nothing and leaves the dialog open.
        if (!HRStringUtils.equals(args.getOperateKey(), BTN_OK) || !args.getOperationResult().isSuccess()) {
            return;
        }
        // Each id is turned into text before Long.valueOf, so 12 and "12" both become 12L.
        FormShowParameter fsp = this.getView().getFormShowParameter();
        // 自定义参数经 JSON 传来，人员id统一转为 Long
        List<Long> employeeList = ((List<Object>) fsp.getCustomParam("employeeIds")).stream()
            .map(id -> Long.valueOf(String.valueOf(id))).collect(Collectors.toList());
        Map<String, Object> result = new HashMap<>(2);
        result.put("employeeList", employeeList);
        // The result-page arguments go back unchanged for the parent to use.
        result.put("attentionEventArgs", fsp.getCustomParam("attentionEventArgs"));
        // The data is returned before the dialog closes, so it is handed to the parent together
        // with the close.
        this.getView().returnDataToParent(result);
        this.getView().close();
    }
}
