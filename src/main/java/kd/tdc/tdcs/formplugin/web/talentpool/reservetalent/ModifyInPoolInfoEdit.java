/*
 * Backs a modal dialog that edits five into-pool fields of a reserve talent. When the dialog
 * opens, it copies currmatchdegree, targetcompetency, supervisor, intopooltype and intopoolreason
 * from the parent view's model. After a successful confirm, it returns the edited values to the
 * parent as a map with the same keys, which ReserveTalentEdit.closedCallBack writes back for the
 * modifyinpoolinfo action.
 */
package kd.tdc.tdcs.formplugin.web.talentpool.reservetalent;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 修改入池信息
 *
 */
public final class ModifyInPoolInfoEdit extends HRDynamicFormBasePlugin {

    /**
     * 新建数据页面初始化后事件
     *
     * @param e 事件对象
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // The dialog relies on a parent view; that view's model is the only source of the initial
        // values.
        IDataModel parentModel = this.getView().getParentView().getModel();
        IDataModel model = this.getModel();

        model.setValue("currmatchdegree", parentModel.getValue("currmatchdegree"));
        model.setValue("targetcompetency", parentModel.getValue("targetcompetency"));
        model.setValue("supervisor", parentModel.getValue("supervisor"));
        model.setValue("intopooltype", parentModel.getValue("intopooltype"));
        model.setValue("intopoolreason", parentModel.getValue("intopoolreason"));
    }

    /**
     * 表单操作后事件消息
     *
     * @param args 事件对象
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Cancelling, or a confirm that fails, returns nothing, so the parent's callback finds no
        // map and leaves its record unsaved.
        if ("confirm".equals(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
            IDataModel model = this.getModel();
            Map<String, Object> returnData = new HashMap<>(16);
            returnData.put("currmatchdegree", model.getValue("currmatchdegree"));
            returnData.put("targetcompetency", model.getValue("targetcompetency"));
            returnData.put("supervisor", model.getValue("supervisor"));
            returnData.put("intopooltype", model.getValue("intopooltype"));
            returnData.put("intopoolreason", model.getValue("intopoolreason"));
            this.getView().returnDataToParent(returnData);
        }
    }

}
