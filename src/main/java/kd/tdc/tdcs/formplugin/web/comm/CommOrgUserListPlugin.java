/*
 * Backs the committee member list: it fills the role text column for each row, decides which rows
 * to export, and limits member quit to one selected row. It passes the committee id to bills
 * opened from the list and can restyle or hide parts of the page when opened with a flag. After a
 * successful "disabled" operation it opens a modal quit form. The close callback of that form,
 * matched through USER_DISABLED, shows the outcome, writes an operation log and refreshes the
 * list. State moves through the page cache key exportIds and the custom params commOrgId,
 * commOrgName and hiddenflexpanelap.
 */
package kd.tdc.tdcs.formplugin.web.comm;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.DynamicTextColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tdc.tdcs.bussiness.application.external.BosLogService;
import kd.tdc.tdcs.bussiness.application.formservice.FormCommonService;
import kd.tdc.tdcs.bussiness.domain.commorg.service.CommOrgUserDomainService;
import kd.tdc.tdcs.common.util.CommonUtils;

/**
 * description: 专业委会成员列表
 *
 */
public final class CommOrgUserListPlugin extends HRCoreBaseBillList {

    private final Log logger = LogFactory.getLog(CommOrgUserListPlugin.class);

    /**
     * Action id that ties the CloseCallBack created in afterDoOperation to the matching branch in
     * closedCallBack, so both sides must use this same constant.
     */
    private static final String USER_DISABLED = "user_disabled";

    @Override
    public void packageData(PackageDataEvent event) {
        super.packageData(event);
        CommOrgUserDomainService commOrgUserDomainService = new CommOrgUserDomainService();
        // Only dynamic text columns are handled here; every other column keeps the format value
        // produced by super.packageData.
        if (event.getSource() instanceof DynamicTextColumnDesc) {
            DynamicTextColumnDesc column = (DynamicTextColumnDesc) event.getSource();
            if (column.getFieldKey().equals("roletext")) {
                // Loads the member's commrole data by the row's primary key, so each rendered row
                // with a roletext column costs one query.
                DynamicObject rowData = commOrgUserDomainService.queryOne("commrole", event.getRowData().getPkValue());
                DynamicObjectCollection roleEntries = rowData.getDynamicObjectCollection("roleentry");
                // 为空跳出
                if (CollectionUtils.isEmpty(roleEntries)) {
                    // A member with no role entries gets no format value set, so the column keeps
                    // its default text.
                    return;
                }
                // 拼接角色名称
                String[] roleNames =
                    roleEntries.stream().map(role -> role.getString("commrole.name")).toArray(String[]::new);
                // Role names are joined with ";", so roles named A and B display as "A;B".
                String roleText = HRStringUtils.arrayToString(roleNames, ";");
                event.setFormatValue(roleText);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate)args.getSource();
        String operateKey = source.getOperateKey();
        //如果点击导出按钮，将选中的数据信息合并，保存到后台
        if (HRStringUtils.equals(operateKey, "exportlistbyselectfields")) {
            List<Object> selectIds;
            // With nothing selected, the ids of every row in the current list are used; otherwise
            // only the selected ids are used.
            ListSelectedRowCollection selectedRows = getSelectedRows();
            //如果没有选择任何数据，就把列表上的数据都导出
            if (selectedRows.size() == 0) {
                selectIds =
                    getCurrentListAllRowCollection().stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
            }
            //如果有选择数据，就只导出选择的数据
            else {
                selectIds = getSelectedRows().stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
            }
            // The id list is serialized to a Base64 string and kept in the page cache under
            // exportIds.
            getView().getPageCache().put("exportIds", SerializationUtils.serializeToBase64(selectIds));
        }
        // 成员退出操作
        if (HRStringUtils.equals(operateKey, "disabled")) {
            ListSelectedRowCollection selectedRows = getSelectedRows();
            // Zero or one selected row passes; selecting two rows shows the error and cancels, so
            // the disabled branch of afterDoOperation only runs for a single selection made
            // through this list.
            if (selectedRows.size() > 1) {
                this.getView()
                    .showErrorNotification(ResManager.loadKDString("只能选择单个成员来操作成员退出。",
                        "CommOrgUserListPlugin_5", "tdc-tdcs-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    /**
     * 将获取的组织信息填值
     */
    @Override
    public void beforeShowBill(BeforeShowBillFormEvent event) {
        super.beforeShowBill(event);
        // Copies commOrgId from this list's own show parameter onto every bill opened from it;
        // CommOrgUserPlugin.beforeBindData reads it to prefill the committee.
        Object commOrgId = getView().getFormShowParameter().getCustomParam("commOrgId");
        BillShowParameter parameter = event.getParameter();
        parameter.setCustomParam("commOrgId", commOrgId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
    }

    /**
     * 设置窗口标题
     * @param e
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        ListShowParameter showParameter = (ListShowParameter)e.getSource();
        showParameter.setListentimerElapsed(true);
        // The caption is only replaced when commOrgName was passed; for example, a name X gives
        // the "{0}-成员" text with X filled in.
        if (showParameter.getCustomParams().get("commOrgName") != null) {
            String caption = ResManager.loadKDString("{0}-成员", "CommOrgUserListPlugin_6", "tdc-tdcs-formplugin",
                new Object[] {showParameter.getCustomParams().get("commOrgName")});
            showParameter.setCaption(caption);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Object hiddenFlag = this.getView().getFormShowParameter().getCustomParam("hiddenflexpanelap");
        // Only the exact string "Yes" triggers the restyle and the hiding of the listed columns;
        // any other value or no value leaves the page as bound.
        if (hiddenFlag != null && "Yes".equals(hiddenFlag.toString())) {
            dealControlStyleAndVisible();
            this.getView().setVisible(Boolean.FALSE,
                new String[] {"comm_name", "creator_name", "creator_number", "createtime", "modifier_name",
                    "modifier_number", "modifytime", "changedescription"});
        }
    }

    /**
     * 重新修改该form中的flexpanelap的面板样式
     */
    private void dealControlStyleAndVisible() {
        // 隐藏flexpanelap
        this.getView().setVisible(false, new String[] {"flexpanelap"});
        // 构造updateControlMetadata入参，重新组装该面板样式style参数
        Map<String, Object> metadata = new HashMap<String, Object>();
        // The style map is nested as s → {m, b}, and each inner map uses the keys l, r, t and b
        // for the four sides; only margin m and border b are sent.
        Map<String, Object> style = new HashMap<String, Object>();
        Map<String, Object> margin = new HashMap<String, Object>();
        Map<String, Object> border = new HashMap<String, Object>();
        // 只设置m与b两项样式
        margin.put("l", "0px");
        margin.put("r", "0px");
        margin.put("t", "0px");
        margin.put("b", "0px");
        border.put("l", "1px_solid_#d9d9d9");
        border.put("r", "1px_solid_#d9d9d9");
        border.put("t", "1px_solid_#d9d9d9");
        border.put("b", "1px_solid_#d9d9d9");
        // Margins become 0px and each border becomes "1px_solid_#d9d9d9" before both maps are
        // placed under s.
        style.put("m", margin);
        style.put("b", border);
        metadata.put("s", style);
        // 使用updateControlMetadata更改flexpanelap1样式
        this.getView().updateControlMetadata("flexpanelap1", metadata);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        CommOrgUserDomainService commOrgUserDomainService = new CommOrgUserDomainService();
        // 关闭页面操作
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        AbstractOperate operate = (AbstractOperate)afterDoOperationEventArgs.getSource();

        // 当operationResult为空时,直接取值为true
        boolean success = operationResult == null || operationResult.isSuccess();
        // success is true when there is no operation result. A successful close first returns the
        // marker "CommOrgUserClose" to the parent view and then closes this view.
        if (HRStringUtils.equals(operateKey, "close") && success) {
            getView().returnDataToParent("CommOrgUserClose");
            // 关闭当前的表单
            this.getView().close();
        }
        // 专委会新增成员界面的失效操作
        if (HRStringUtils.equals(operateKey, "disabled") && success) {
            // Only the primary keys that the operation reported as successful are queried for
            // status and dates.
            List<Object> successPkIds = afterDoOperationEventArgs.getOperationResult().getSuccessPkIds();
            DynamicObject[] commUsers = commOrgUserDomainService.query("userstatus,joindate,quitdate",
                new QFilter[] {new QFilter("id", "in", successPkIds)});
            List<DynamicObject> exitedUsers = Arrays.stream(commUsers)
                .filter(commUser -> "0".equals(commUser.getString("userstatus"))
                    || "00".equals(commUser.getString("userstatus")))
                .collect(Collectors.toList());
            // The form is blocked when every queried member has userstatus "0" or "00". For
            // example, one selected member with status "00" gives 1 == 1, so the error is shown
            // and a failure log is written. An empty query result gives 0 == 0 and takes the same
            // path.
            if (exitedUsers.size() == commUsers.length) {
                getView().showErrorNotification(
                    ResManager.loadKDString("成员已退出，无法重复操作。", "CommOrgUserListPlugin_1",
                        "tdc-tdcs-formplugin", new Object[0]));
                BosLogService.recordLocalStringOpLogWithOp(this.getView(), "tdcs_commorguser",
                    operate, new MultiLangEnumBridge("失效失败", "CommOrgUserListPlugin_4", "tdc-tdcs-formplugin"));
                return;
            }
            // Opens the modal quit form and passes it the ids. The date bounds come from the first
            // queried member: joindate becomes minDate and quitdate becomes maxDate.
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("tdcs_commuserdisabled");
            showParameter.setCaption(ResManager.loadKDString("成员退出", "CommOrgUserListPlugin_0",
                "tdc-tdcs-formplugin", new Object[0]));
            showParameter.setCustomParam("selectIds", successPkIds);
            showParameter.setCustomParam("minDate", commUsers[0].getDate("joindate"));
            showParameter.setCustomParam("maxDate", commUsers[0].getDate("quitdate"));
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            // The callback carries USER_DISABLED so closedCallBack can recognise the return of
            // this form.
            showParameter.setCloseCallBack(new CloseCallBack(this, USER_DISABLED));
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        FormCommonService formCommonService = new FormCommonService();
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, USER_DISABLED)) {
            // The returned data is read as a string-keyed map. When it has no "result" entry, no
            // message, no log and no refresh happen.
            Map<String, Object> returnData = CommonUtils.castMap(closedCallBackEvent.getReturnData(), String.class);
            Object result = returnData.get("result");
            if (result == null) {
                return;
            }
            MultiLangEnumBridge opNameBridge =
                    new MultiLangEnumBridge("失效", "CommOrgUserListPlugin_2","tdc-tdcs-formplugin");
            // result must be a Boolean; true shows the returned msg as a success and logs a
            // success entry.
            if ((Boolean)result) {
                //失效成功
                this.getView().showSuccessNotification((String)returnData.get("msg"));
                BosLogService.recordLocalStringOpLogWithNoOp(this.getView(), "tdcs_commorguser",
                        actionId, opNameBridge, new MultiLangEnumBridge("失效成功", "CommOrgUserListPlugin_3", "tdc-tdcs-formplugin"));
            } else {
                //失效失败
                String title = (String)returnData.get("title");
                // On failure, an empty title shows msg as a single error; a non-empty title shows
                // the title together with failMsgList through FormCommonService.
                if (HRStringUtils.isEmpty(title)) {
                    logger.info (" CommOrgUserListPlugin showErrorNotification ");
                    this.getView().showErrorNotification((String)returnData.get("msg"));
                }else {
                    logger.info (" CommOrgUserListPlugin showBosDefaultOperationResult ");
                    formCommonService.showBosDefaultOperationResult(
                        (String)returnData.get("title"),
                        CommonUtils.castList(returnData.get("failMsgList"), String.class),
                        this.getView());
                }
                // A failure log entry is written in both failure branches.
                BosLogService.recordLocalStringOpLogWithNoOp(this.getView(), "tdcs_commorguser", actionId,
                    opNameBridge, new MultiLangEnumBridge("失效失败", "CommOrgUserListPlugin_4", "tdc-tdcs-formplugin"));
            }
            // The list is refreshed after both success and failure, so row statuses reflect what
            // the quit form did.
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Only delegates to the base list behaviour.
        super.billListHyperLinkClick(args);
    }
}
