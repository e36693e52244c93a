/*
 * Guards the disable operation on the type list so that at least one type stays enabled. It does
 * this by counting enabled records and comparing that count with the number of selected rows.
 */
package kd.tdc.tdcs.formplugin.web.sucp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tdc.tdcs.bussiness.application.service.SucpTypeApplicationService;

/**
 * <h1>继任相关类型列表</h1>
 *
 */
public final class SucpTypeList extends HRDataBaseList {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        SucpTypeApplicationService sucpTypeService = new SucpTypeApplicationService();
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        /*禁用操作的时候，系统内必须有至少一条类型可用*/
        if ("disable".equals(operateKey)) {
            QFilter qFilter = new QFilter("enable", "=", "1")
                    .and(new QFilter("id", "not in", args.getListSelectedData().getPrimaryKeyValues()));
            DynamicObject[] otherEnabledTypes = sucpTypeService.query("id", new QFilter[]{qFilter});
            // Counts the enabled types that are not selected. Example: with 3 enabled types,
            // disabling 2 leaves 1 and the operation proceeds. Disabling all 3 leaves 0, so a tip
            // is shown and the operation is cancelled; selected types already disabled don't count.
            if (otherEnabledTypes != null && otherEnabledTypes.length < 1) {
                String tips = ResManager.loadKDString("至少保留一条可用数据。", "SucpTypeList_0", "tdc-tdcs-formplugin", new Object[0]);
                this.getView().showTipNotification(tips);
                args.setCancel(true);
            }
        }
    }
}
