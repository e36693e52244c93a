/*
 * Runs the popup for choosing which job-scheme entries a committee frame manages. beforeBindData
 * reads the frame name and any preset scheme ids from the show parameters. It also switches the
 * form to view mode when the user lacks the permission checked on tdcs_commframe. Confirming with
 * "btnok" is blocked while the selection is empty. Otherwise afterDoOperation returns the
 * selection together with the frame id passed in as "id", then closes the popup.
 */
package kd.tdc.tdcs.formplugin.web.comm;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tdc.tdcs.bussiness.application.service.BizObjApplycationService;

public final class FrameJobScmEditPlugin extends AbstractFormPlugin {


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btnok");
    }


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Label label = this.getControl("labelap");
        // The name parameter is required, because toString is called on it without a null check.
        String name = customParams.get("name").toString();
        label.setText(ResManager.loadKDString("请设置由“{0}”管理的职位体系方案。", "FrameJobScmEditPlugin_0", "tdc-tdcs-formplugin", new Object[]{name}));
        Object jobscmIds = customParams.get("jobscmIds");
        if(jobscmIds!=null){
            // Each id goes through toString and parseLong, so string and numeric ids in the list
            // are both accepted.
            Long[] jobScmIdArr = ((List<Object>) jobscmIds).stream().map(id -> (Long.parseLong(id.toString()))).collect(Collectors.toList()).toArray(new Long[0]);
            this.getModel().setValue("framejobscm",jobScmIdArr);
        }
        //校验权限，无权限时置为查看状态
        String appNum = BizObjApplycationService.queryBizAppNumberByBizObj("tdcs_commframe", "tdcs");
        boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appNum, "tdcs_commframe", "4715a0df000000ac");
        if(!hasPerm){
            // Without permission the form only becomes read-only; it still opens with the same
            // values.
            this.getView().setStatus(OperationStatus.VIEW);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate=(FormOperate)args.getSource();
        String opKey= formOperate.getOperateKey();
        if("btnok".equals(opKey)){
            DynamicObjectCollection framejobscm= this.getModel().getDataEntity().getDynamicObjectCollection("framejobscm");
            // Cancelling here keeps afterDoOperation from returning an empty selection to the
            // parent.
            if (CollectionUtils.isEmpty(framejobscm)){
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“管理体系方案”。", "FrameJobScmEditPlugin_1", "tdc-tdcs-formplugin"));
                args.setCancel(true);
            }
        }
    }







    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey= args.getOperateKey();
        if("btnok".equals(operateKey)) {
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            Object frameId = customParams.get("id");
            DynamicObjectCollection framejobscm= this.getModel().getDataEntity().getDynamicObjectCollection("framejobscm");

            Map<String, Object> returnDataMap=new HashMap<>(4);
            // The parent receives the selected entry collection itself, not an id list, keyed as
            // jobscmIds, along with frameId.
            returnDataMap.put("jobscmIds",framejobscm);
            returnDataMap.put("frameId",frameId);
            this.getView().returnDataToParent(returnDataMap);
            // The popup closes only after the data has been handed back to the parent.
            this.getView().close();
        }

    }
}
