/*
 * Backs a modal dialog for the out-of-pool type and reason. It prefills both from the parent
 * view's model. After a successful confirm, it returns them under the same keys that
 * ReserveTalentEdit.closedCallBack reads for the modifyoutofpoolinfo action.
 */
package kd.tdc.tdcs.formplugin.web.talentpool.reservetalent;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 修改出池信息
 *
 */
public final class ModifyOutOfPoolInfoEdit extends HRDynamicFormBasePlugin {

    /**
     * 新建数据页面初始化后事件
     *
     * @param e 事件对象
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        IDataModel parentModel = this.getView().getParentView().getModel();
        IDataModel model = this.getModel();

        model.setValue("outofpooltype", parentModel.getValue("outofpooltype"));
        model.setValue("outofpoolreason", parentModel.getValue("outofpoolreason"));
    }

    /**
     * 表单操作后事件消息
     *
     * @param args 事件对象
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Only a successful confirm sends data back. Closing the dialog any other way gives the
        // parent no map, which its callback treats as nothing to write or save.
        if ("confirm".equals(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
            IDataModel model = this.getModel();
            Map<String, Object> returnData = new HashMap<>(16);
            returnData.put("outofpooltype", model.getValue("outofpooltype"));
            returnData.put("outofpoolreason", model.getValue("outofpoolreason"));
            this.getView().returnDataToParent(returnData);
        }
    }

}
