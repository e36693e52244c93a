/*
 * Writes one record to the tdcs_searchoplog entity for a user action that changes no data. The
 * record holds the current user, the form id of the given view, the operation key, its name and
 * description, and the current time. Each call makes one save through the shared static helper.
 */
package kd.tdc.tdcs.bussiness.application.service;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** 人才搜索操作日志 */
public class TalentSearchLogApplicationService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tdcs_searchoplog");

    /** 记录一条无实际操作的业务操作日志 */
    public static void recordOpLogWithNoOp(IFormView view, String opKey, MultiLangEnumBridge opName,
        MultiLangEnumBridge opDesc) {
        DynamicObject log = HELPER.generateEmptyDynamicObject();
        log.set("user", RequestContext.get().getCurrUserId());
        log.set("formid", view.getFormShowParameter().getFormId());
        log.set("opkey", opKey);
        // loadKDString turns the multi-language enum into its text, so plain strings are stored
        // for the name and description.
        log.set("opname", opName.loadKDString());
        log.set("opdesc", opDesc.loadKDString());
        log.set("optime", new Date());
        HELPER.saveOne(log);
    }
}
