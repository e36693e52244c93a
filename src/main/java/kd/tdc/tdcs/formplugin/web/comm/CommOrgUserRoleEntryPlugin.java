/*
 * Fills the role-entry popup from the parent member form and writes the result back to that form.
 * When the popup opens with opflag "editentry", beforeBindData copies the parent's current
 * roleentry row into this form. On "confirm", beforeDoOperation writes this form's four fields
 * back to the parent: into that same row when editing, otherwise into a newly appended row. It
 * then re-sorts the parent's role rows by effect date. Both directions rely on the parent view
 * still being open and on its current row index staying the same while the popup is shown.
 */
package kd.tdc.tdcs.formplugin.web.comm;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.common.util.CommUtils;

/**
 * @Deacription: 专委会成员维护-新增/编辑角色插件类
 */
public final class CommOrgUserRoleEntryPlugin extends AbstractFormPlugin {


    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String opflag=showParameter.getCustomParam("opflag");
        // Only edit mode pre-fills the fields; in add mode the form opens with its own defaults.
        if(HRStringUtils.equals(opflag,"editentry")){
            IFormView  parentView=this.getView().getParentView();
            if(null!=parentView){
                IDataModel parentDataModel=parentView.getModel();
                // The popup has no row index of its own, so it reads whichever roleentry row is
                // current in the parent.
                int index=parentDataModel.getEntryCurrentRowIndex("roleentry");
                DynamicObject  parentRoleRow = parentDataModel.getEntryRowEntity("roleentry",index);
                IDataModel curDataModel = this.getModel();
                curDataModel.setValue("commrole",parentRoleRow.get("commrole"));
                curDataModel.setValue("ismain",parentRoleRow.get("ismain"));
                curDataModel.setValue("roleeffectdate",parentRoleRow.get("roleeffectdate"));
                curDataModel.setValue("roleexpiredate",parentRoleRow.get("roleexpiredate"));
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate=(FormOperate)args.getSource();
        String opKey= formOperate.getOperateKey();
        if("confirm".equals(opKey)){
            FormShowParameter showParameter = this.getView().getFormShowParameter();
            String opflag=showParameter.getCustomParam("opflag");
            IFormView  parentView=this.getView().getParentView();
            // With no parent there is nowhere to write, so confirm goes ahead without changing
            // anything.
            if(null==parentView){
                return;
            }
            IDataModel parentDataModel=parentView.getModel();
            int index;
            if(HRStringUtils.equals(opflag,"editentry")){
                index=parentDataModel.getEntryCurrentRowIndex("roleentry");
            }else {
                // The count is read before the row is appended, so it equals the new row's index:
                // with 3 existing rows, the new row is index 3.
                index=parentDataModel.getEntryRowCount("roleentry");
                parentDataModel.createNewEntryRow("roleentry");
                parentView.updateView("roleentry");
            }
            DynamicObject  parentRoleRow = parentDataModel.getEntryRowEntity("roleentry",index);
            IDataModel curDataModel = this.getModel();
            parentRoleRow.set("commrole",curDataModel.getValue("commrole"));
            parentRoleRow.set("ismain",curDataModel.getValue("ismain"));
            parentRoleRow.set("roleeffectdate",curDataModel.getValue("roleeffectdate"));
            parentRoleRow.set("roleexpiredate",curDataModel.getValue("roleexpiredate"));
            // The sort runs after the row is written, so the new or changed effect date decides
            // where the row ends up in the parent.
            CommUtils.sortRoleEntryByEffectDateDesc(parentDataModel,parentView);

        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        boolean success=false;
        // A missing operation result counts as success, so the follow-up steps below still run.
        if(args.getOperationResult()==null||args.getOperationResult().isSuccess()){
            success=true;
        }
        if (success&&operateKey.equals("newentry")){
            int rowIndex = this.getModel().getEntryCurrentRowIndex("roleentry");
            // Only the row at index 0 defaults to main ("1"). A row created at index 2, for
            // example, gets "0".
            if(rowIndex!=0){
                this.getModel().setValue("ismain","0",rowIndex);
            }else{
                this.getModel().setValue("ismain","1",rowIndex);
            }
        }else if(success&&operateKey.equals("save")){
                // Refreshes the whole view after a successful save so it shows the stored values.
                this.getView().updateView();
        }

    }

}
