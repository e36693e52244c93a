/* Stand-in for the HR layer's micro-service caller: the services of other HR applications, answered from the store. */
package kd.hr.hbp.business.servicehelper;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;

public final class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String method, Object[] args) {
        if ("talp".equals(appId) && "ITALPService".equals(serviceName) && "buildEntryExitPoolFsp".equals(method)) {
            return buildEntryExitPoolFsp((String) args[0]);
        }
        // Any service other than this one throws here, while the platform passes the call on to
        // the named application's service.
        throw new UnsupportedOperationException(cloudId + "." + appId + "." + serviceName + "." + method);
    }

    /** 人才库的出入池单据：入池、批量入池、出池、批量出池各开其新增单据，其他操作不开单据（null） */
    private static BillShowParameter buildEntryExitPoolFsp(String operateKey) {
        String formId;
        switch (operateKey) {
            case "new_entry":
                formId = "talp_entrypoolbill";
                break;
            case "batch_entry":
                formId = "talp_bentrypoolbill";
                break;
            case "new_exit":
                formId = "talp_exitpoolbill";
                break;
            case "batch_exit":
                formId = "talp_bexitpoolbill";
                break;
            default:
                return null;
        }
        BillShowParameter bsp = new BillShowParameter();
        bsp.setFormId(formId);
        bsp.setStatus(OperationStatus.ADDNEW);
        bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return bsp;
    }

    public static Object invokeHRMPService(String appId, String serviceName, String method, Object[] args) {
        if ("hrti".equals(appId) && "IHRTIService".equals(serviceName) && "showTalentPortrait".equals(method)) {
            return showTalentPortrait((Map<String, Object>)args[0]);
        }
        // Only the talent portrait service is answered here; any other service throws, while the
        // platform passes the call on to the named application's service.
        throw new UnsupportedOperationException(appId + "." + serviceName + "." + method);
    }

    /** 人才肖像：员工存在且当前用户有肖像查看权限时给出肖像页面 */
    private static HRMServiceResult showTalentPortrait(Map<String, Object> param) {
        Object employee = param.get("employee");
        if (!QueryServiceHelper.exists("hrpi_employee", new QFilter[] {new QFilter("id", "=", employee)})) {
            return new HRMServiceResult(false, "人员不存在。", null);
        }
        if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "hrti",
            "hrti_talentportrait", "view")) {
            return new HRMServiceResult(false, "无人才肖像的查看权限。", null);
        }
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("hrti_talentportrait");
        fsp.setCustomParams(param);
        fsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return new HRMServiceResult(true, "", fsp);
    }
}
