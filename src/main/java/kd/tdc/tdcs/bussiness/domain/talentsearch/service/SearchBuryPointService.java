/*
 * Records a talent-detail view as a row in tdcs_searchburypoint. viewDetail stores the current
 * user, the employee viewed, the page id of the given view and the current time, then saves it
 * through the shared helper.
 */
package kd.tdc.tdcs.bussiness.domain.talentsearch.service;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** 人才搜索埋点 */
public final class SearchBuryPointService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tdcs_searchburypoint");

    private SearchBuryPointService() {
    }

    /** 记录查看人才详情 */
    public static void viewDetail(Long employeeId, IFormView view) {
        DynamicObject point = HELPER.generateEmptyDynamicObject();
        // The user comes from the request context, not from an argument.
        point.set("user", RequestContext.get().getCurrUserId());
        point.set("employee", employeeId);
        point.set("pageid", view.getPageId());
        point.set("viewtime", new Date());
        HELPER.saveOne(point);
    }
}
