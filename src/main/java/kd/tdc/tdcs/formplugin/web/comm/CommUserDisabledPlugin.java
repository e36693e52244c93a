/*
 * Runs the member-exit dialog that marks committee members as exited. The parent passes minDate
 * and maxDate, which bound the exit date picker, and selectIds, which lists the members to
 * process. Confirming first runs the parent's "rightofdisabled" operation and stops if it fails.
 * After a successful confirm, each member is checked against its earliest role effect date;
 * accepted members get new role expiry dates, a quit date and audit fields, and are saved in one
 * batch. A summary is then returned to the parent: only the first failure message, or a success
 * message if nothing failed.
 */
package kd.tdc.tdcs.formplugin.web.comm;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tdc.tdcs.bussiness.domain.certgroup.service.CertGroupDomainService;
import kd.tdc.tdcs.bussiness.domain.commorg.service.CommOrgUserDomainService;
import kd.tdc.tdcs.enums.commorg.CommUserStatusEnum;

/**
 * @Deacription: 成员退出弹窗插件
 */
public final class CommUserDisabledPlugin extends HRDataBaseEdit {

    private static final Log logger = LogFactory.getLog(CommUserDisabledPlugin.class);

    /**
     * One operation key drives both the pre-check in beforeDoOperation and the processing in
     * afterDoOperation.
     */
    private static final String BTN_OK = "btnok";

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String minDateStr = formShowParameter.getCustomParam("minDate");
        String maxDateStr = formShowParameter.getCustomParam("maxDate");
        Date minDate = null;
        Date maxDate = null;
        // If parsing fails, the error is only logged; any bound not yet parsed stays null and is
        // not applied to the picker.
        try{
            minDate = HRDateTimeUtils.parseDate(minDateStr);
            if(maxDateStr!=null){
                maxDate = HRDateTimeUtils.parseDate(maxDateStr);
            }
        }catch (ParseException e){
            logger.error(e);
        }
        DateEdit dateEdit = getControl("disableddate");
        if(minDate!=null){
            dateEdit.setMinDate(minDate);
        }
        if(maxDate!=null){
            dateEdit.setMaxDate(maxDate);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if (HRStringUtils.equals(operateKey,BTN_OK)) {
            // Runs the parent's operation as a gate. If it fails, confirm is cancelled and the
            // message shown is the first error of the first validate result.
            OperationResult rightCheckResult=this.getView().getParentView().invokeOperation("rightofdisabled");
            boolean success=rightCheckResult.isSuccess();
            if(!success){
                args.setCancel(true);
                this.getView().showErrorNotification(rightCheckResult.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().get(0).getMessage());
                return;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {

        super.afterDoOperation(afterDoOperationEventArgs);
        CommOrgUserDomainService commOrgUserDomainService = new CommOrgUserDomainService();
        CertGroupDomainService certGroupDomainService = new CertGroupDomainService();
        // Processing needs both the confirm key and a successful result, so a cancelled confirm
        // changes no data.
        if (HRStringUtils.equals(afterDoOperationEventArgs.getOperateKey(),BTN_OK) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            List<Object> selectIds = this.getView().getFormShowParameter().getCustomParam("selectIds");
            DynamicObject[] commOrgUsers = commOrgUserDomainService.loadDynamicObjectArray(new QFilter[]{new QFilter("id","in",selectIds)});
            if (commOrgUsers.length == 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("未找到数据，执行失败。","CommUserDisabledPlugin_4", "tdc-tdcs-formplugin"));
                return;
            }
            List<DynamicObject> successList = new ArrayList<>(commOrgUsers.length);
            List<String> failMsgList = new ArrayList<>(commOrgUsers.length);
            for (DynamicObject commOrgUser : commOrgUsers) {
                String userStatus = commOrgUser.getString("userstatus");
                String userName = commOrgUser.getString("name");
                // Status "0" or "00" means the member has already exited; such a member is skipped
                // and a repeat-operation message is recorded.
                if (HRStringUtils.equals(userStatus,CommUserStatusEnum.EXIT.getNumber())||HRStringUtils.equals(userStatus,"00")) {
                    failMsgList.add(ResManager.loadKDString("{0}：成员已退出，不可重复操作。","CommUserDisabledPlugin_0", "tdc-tdcs-formplugin",userName));
                    continue;
                }
                // 获取角色列表排序后的第一个日期
                List<DynamicObject> sortedRoleObjs = commOrgUser.getDynamicObjectCollection("roleentry").stream().sorted(Comparator.comparing(r -> r.getDate("roleeffectdate"))).collect(Collectors.toList());

                Date minRoleEffectDate = sortedRoleObjs.get(0).getDate("roleeffectdate");
                // Truncating to the day makes the comparisons below ignore time of day.
                Date disabledDate = HRDateTimeUtils.truncateDate((Date)getModel().getValue("disableddate"));
                Date nowTime = new Date();

                // 角色最早生效日期<=退出日期
                if (minRoleEffectDate.compareTo(disabledDate) <= 0) {
                    Date nowDate = HRDateTimeUtils.truncateDate(nowTime);
                    // 退出日期在当前日期之前或同天，则成员状态变更为“已退出”
                    if (disabledDate.compareTo(nowDate) <= 0) {
                        commOrgUser.set("userstatus", CommUserStatusEnum.EXIT.getNumber());
                    }
                    DynamicObjectCollection roleCollection = commOrgUser.getDynamicObjectCollection("roleentry");
                    for(DynamicObject roleObj : roleCollection) {
                        Date roleExpireDate = roleObj.getDate("roleexpiredate");
                        // 失效日期不晚于当前日期的角色保留原失效日期
                        if (roleExpireDate != null && roleExpireDate.compareTo(nowDate) <= 0) {
                            continue;
                        }
                        // 角色失效日期更新为退出日期
                        roleObj.set("roleexpiredate", disabledDate);
                    }
                    commOrgUser.set("modifytime", nowTime);
                    commOrgUser.set("modifier", RequestContext.get().getCurrUserId());
                    commOrgUser.set("quitdate", disabledDate);
                    successList.add(commOrgUser);

                } else {
                    failMsgList.add(ResManager.loadKDString("{0}：退出日期早于角色最早生效日期。","CommUserDisabledPlugin_1", "tdc-tdcs-formplugin",userName));
                }
            }

            // 更新数据
            if (successList.size() > 0) {
                // All accepted members are written in one update call; rejected members are never
                // saved.
                commOrgUserDomainService.updateDatas(successList);
            }

            // 业务操作处理
            if(!CollectionUtils.isEmpty(successList)){
                Map<Long, List<Long>> certmemberMap = new HashMap<>(4);
                for (DynamicObject commOrgUser : successList) {
                    certmemberMap.computeIfAbsent(commOrgUser.getDynamicObject("comm").getLong("id"), k -> new ArrayList<>()).add(commOrgUser.getLong("id"));
                }
                certGroupDomainService.quit(certmemberMap);
            }

            // 执行情况提示
            showSimpleDisabledMsg(failMsgList);
        }
    }

    /**
     * The returned flag is false if any member failed, even when others succeeded, and only the
     * first failure message is passed back.
     */
    private void showSimpleDisabledMsg(List<String> failMsgList){
        Map<String, Object> result = new HashMap<>(2);
        if (!CollectionUtils.isEmpty(failMsgList)) {
            result.put("result", Boolean.FALSE);
            result.put("msg", failMsgList.get(0));
        } else {
            result.put("result", Boolean.TRUE);
            result.put("msg", ResManager.loadKDString("操作成功","CommUserDisabledPlugin_2", "tdc-tdcs-formplugin"));
        }
        this.getView().returnDataToParent(result);
    }


}
