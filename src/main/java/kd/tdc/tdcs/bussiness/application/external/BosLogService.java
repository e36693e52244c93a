/*
 * Writes one row to bos_operationlog per call. The row comes either from an operate or from an
 * explicit key and name. Both public methods turn their multi-language values into strings with
 * loadKDString and pass them to record. record stamps the row with the current request user, the
 * view's form id and the current time, then saves it through the one shared helper.
 */
package kd.tdc.tdcs.bussiness.application.external;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 业务操作日志服务
 */
public final class BosLogService {

    /**
     * A single helper bound to bos_operationlog, shared by every call.
     */
    private static final HRBaseServiceHelper LOG_HELPER = new HRBaseServiceHelper("bos_operationlog");

    private BosLogService() {
    }

    /**
     * 按操作记录日志，操作编码取自操作本身
     */
    public static void recordLocalStringOpLogWithOp(IFormView view, String entityNumber, AbstractOperate operate,
        MultiLangEnumBridge opDescription) {
        // The operate key fills both the opkey and the opname columns; only the description comes
        // from the enum.
        record(view, entityNumber, operate.getOperateKey(), operate.getOperateKey(), opDescription.loadKDString());
    }

    /**
     * 无实际操作时记录日志
     */
    public static void recordLocalStringOpLogWithNoOp(IFormView view, String entityNumber, String opKey,
        MultiLangEnumBridge opName, MultiLangEnumBridge opDescription) {
        record(view, entityNumber, opKey, opName.loadKDString(), opDescription.loadKDString());
    }

    /**
     * view must be non-null, because its show parameter supplies formid.
     */
    private static void record(IFormView view, String entityNumber, String opKey, String opName, String opDesc) {
        DynamicObject log = LOG_HELPER.generateEmptyDynamicObject();
        log.set("user", RequestContext.get().getCurrUserId());
        log.set("formid", view.getFormShowParameter().getFormId());
        log.set("bizobj", entityNumber);
        log.set("opkey", opKey);
        log.set("opname", opName);
        log.set("opdesc", opDesc);
        // optime is the server clock at the moment of recording, not the time the operation ran.
        log.set("optime", new Date());
        LOG_HELPER.saveOne(log);
    }
}
