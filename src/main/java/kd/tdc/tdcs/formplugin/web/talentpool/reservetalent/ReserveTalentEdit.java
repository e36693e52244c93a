/*
 * Drives the detail page of one reserve talent record. Before the page opens, its caption is set
 * from the employee's name. After binding, child forms for person info, into-pool, out-of-pool,
 * recommendation and pool info are opened into flex panels from the loaded record. Successful
 * operations open further forms: two modal dialogs edit into- and out-of-pool fields and report
 * back through closedCallBack, which writes the values and saves; a bill form for entering or
 * leaving the pool triggers a refresh when closed; two more pass the talent file to succession
 * forms. Every successful save is followed by a refresh.
 */
package kd.tdc.tdcs.formplugin.web.talentpool.reservetalent;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tdc.tdcs.bussiness.application.service.TalentPoolApplicationService;
import kd.tdc.tdcs.bussiness.domain.talentpool.TalentPoolQueryHelper;
import kd.tdc.tdcs.common.constants.talentpool.reservetalent.ReserveTalentConstant;
import kd.tdc.tdcs.enums.talentpool.InPoolStatusEnum;

/**
 * 储备人才档案编辑页插件
 *
 */
public final class ReserveTalentEdit extends HRDataBaseEdit implements ReserveTalentConstant {

    private static final Log LOG = LogFactory.getLog(ReserveTalentEdit.class);
    /**
     * Also serves as the CloseCallBack action id that showModifyInPoolInfoView sets and
     * closedCallBack checks.
     */
    private static final String OP_MODIFYINPOOLINFO = "modifyinpoolinfo";
    /**
     * As with the into-pool key, showModifyOutOfPoolInfoView uses this constant as the action id,
     * and closedCallBack routes by it.
     */
    private static final String OP_MODIFYOUTOFPOOLINFO = "modifyoutofpoolinfo";

    /**
     * 打开表单前事件
     *
     * @param args 事件对象
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // 设置页签名称
        FormShowParameter fsp = args.getFormShowParameter();
        // Without an id custom param, or when no record matches it, the caption is left as it is.
        Object pkId = fsp.getCustomParam("id");
        if (Objects.isNull(pkId)) {
            return;
        }
        // Only employee.name is loaded, since the caption needs nothing else.
        DynamicObject reserveTalent = TalentPoolQueryHelper.queryOneReserveTalentById("employee.name", pkId);
        if (Objects.isNull(reserveTalent)) {
            return;
        }
        fsp.setCaption(ResManager.loadKDString("储备人才管理详情-{0}", "ReserveTalentEdit_0",
                "tdc-tdcs-formplugin", new Object[] { reserveTalent.getString("employee.name") }));
    }

    /**
     * 数据绑定后事件
     *
     * @param e 事件对象
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel model = this.getModel();
        IFormView view = this.getView();

        DynamicObject dataEntity = model.getDataEntity();
        long employeeId = dataEntity.getLong("employee_id");

        // 显示人员信息
        FormShowParameter fsp = TalentPoolApplicationService.buildPersonInfoFSP("person_info_flex",
                employeeId, this.getView().getPageId());
        // The person info form also receives the record's in-pool status as a string parameter.
        fsp.setCustomParam("inpoolstatus", dataEntity.getString("inpoolstatus"));
        view.showForm(fsp);

        // 显示入池信息面板
        showIntoPoolPanel();

        // 显示出池信息面板
        showOutOfPoolPanel();

        // 显示推荐信息面板
        showRecommendPanel();

        // 显示储备池信息面板
        FormShowParameter poolFsp = TalentPoolApplicationService.buildTalentPoolInfoFSP("pool_info_flex",
                dataEntity.get("talentpool_id"));
        view.showForm(poolFsp);

        // 隐藏企业任职经历和学历信息面板
        this.getView().setVisible(Boolean.FALSE, new String[] { "incompanyexpflex", "qualificationflex" });
        // Reset last, after every panel is shown, so binding alone does not leave the page marked
        // as edited.
        model.setDataChanged(false);
    }

    /**
     * 表单操作后事件消息
     *
     * @param args 事件对象
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // 修改入池信息
        if (OP_MODIFYINPOOLINFO.equals(operateKey) && args.getOperationResult().isSuccess()) {
            // The dialog opens only after the operation itself succeeded. Its result comes back in
            // closedCallBack under the action id modifyinpoolinfo.
            showModifyInPoolInfoView();
        }

        // 修改出池信息
        if (OP_MODIFYOUTOFPOOLINFO.equals(operateKey) && args.getOperationResult().isSuccess()) {
            showModifyOutOfPoolInfoView();
        }

        // 新建出入池单据
        if ("new_exit".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // The show parameter is built by the ITALPService service of tdc/talp from the
            // new_exit key and is cast to BillShowParameter.
            BillShowParameter bsp = (BillShowParameter) HRMServiceHelper.invokeBizService("tdc",
                    "talp", "ITALPService", "buildEntryExitPoolFsp", new Object[] { operateKey });
            // Links the new bill to this record's pool id and its own reserve talent id.
            bsp.setCustomParam("talentpool", this.getModel().getDataEntity().getLong("talentpool_id"));
            bsp.setCustomParam("reservetalent", this.getModel().getDataEntity().getLong("id"));
            bsp.setCustomParam("formId", "tdcs_reservetalent");
            // Closing the bill reaches closedCallBack with the action id new_exit, which refreshes
            // this page.
            bsp.setCloseCallBack(new CloseCallBack(this, operateKey));
            this.getView().showForm(bsp);
        }

        if ("save".equals(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
            // Reloads the page after every successful save, including the save started from
            // closedCallBack, so the values shown are the stored ones.
            this.getView().invokeOperation("refresh");
        }

        // 加入继任候选人
        if ("tosuccand".equals(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
            showAddCandidateForm();
        }

        // 加入继任梯队
        if ("start_sucp".equals(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
            showAddEchelonForm();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        // An unchecked cast to the String-keyed map the edit dialogs return. A dialog closed
        // without confirming returns no map.
        Map<String, Object> returnData = (Map<String, Object>) event.getReturnData();

        // Any non-empty map leads to a save, whichever action returned it. An empty or missing map
        // skips both the write-back and the save.
        if (!CollectionUtils.isEmpty(returnData)) {
            if (OP_MODIFYINPOOLINFO.equals(actionId)) {
                this.getModel().setValue("currmatchdegree", returnData.get("currmatchdegree"));
                this.getModel().setValue("targetcompetency",
                        returnData.get("targetcompetency"));
                this.getModel().setValue("supervisor", returnData.get("supervisor"));
                this.getModel().setValue("intopooltype", returnData.get("intopooltype"));
                this.getModel().setValue("intopoolreason", returnData.get("intopoolreason"));
            }
            if (OP_MODIFYOUTOFPOOLINFO.equals(actionId)) {
                this.getModel().setValue("outofpooltype", returnData.get("outofpooltype"));
                this.getModel().setValue("outofpoolreason", returnData.get("outofpoolreason"));

            }
            // When this save succeeds, afterDoOperation follows it with a refresh.
            this.getView().invokeOperation("save");
        }
        // Checked outside the map test, so the bill dialog refreshes this page even when it
        // returns nothing.
        if ("new_exit".equals(actionId)) {
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 显示加入继任候选人表单
     */
    private void showAddCandidateForm() {
        // An id of 0 means no talent file is linked, and no dialog opens.
        long talentFileId = this.getModel().getDataEntity().getLong("talentfile.id");
        if (talentFileId == 0) {
            return;
        }
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("sucp_addcandidate");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The single id is sent as a Base64-serialized list under talentFileIds. No close callback
        // is set, so this page is not notified when the dialog closes.
        formShowParameter.setCustomParam("talentFileIds",
                SerializationUtils.serializeToBase64(Collections.singletonList(talentFileId)));
        this.getView().showForm(formShowParameter);
    }

    /**
     * 显示加入继任梯队表单
     */
    private void showAddEchelonForm() {
        long talentFileId = this.getModel().getDataEntity().getLong("talentfile.id");
        if (talentFileId == 0) {
            return;
        }
        // Unlike the candidate form, the id is serialized as a Set, and a source of talentpool is
        // added.
        Set<Long> talentFileIds = new HashSet<Long>(Collections.singletonList(talentFileId));
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("sucp_addechelon");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("source", "talentpool");
        formShowParameter.setCustomParam("talentFileIds", SerializationUtils.serializeToBase64(talentFileIds));
        this.getView().showForm(formShowParameter);
    }

    /**
     * 显示入池信息面板
     */
    private void showIntoPoolPanel() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Map<String, Object> customParams = Maps.newHashMap();

        // Reference fields are passed as their ids, read from the _id properties, and text fields
        // as strings.
        customParams.put("talentpool", dataEntity.get("talentpool_id"));
        customParams.put("billno", dataEntity.getString("intobillno"));
        customParams.put("intopooltype", dataEntity.get("intopooltype_id"));
        customParams.put("intopooldate", dataEntity.getDate("intopooldate"));
        customParams.put("intopoolreason", dataEntity.getString("intopoolreason"));
        customParams.put("inpooltime", dataEntity.get("inpooltime"));
        customParams.put("targetcompetency", dataEntity.get("targetcompetency_id"));
        customParams.put("currmatchdegree", dataEntity.get("currmatchdegree_id"));
        DynamicObject supervisor = dataEntity.getDynamicObject("supervisor");

        // The supervisor key is left out entirely when no supervisor is set, rather than being
        // mapped to null.
        if (!Objects.isNull(supervisor)) {
            customParams.put("supervisor", supervisor.getPkValue());
        }

        FormShowParameter fsp = TalentPoolApplicationService.buildInPoolInfoFSP("in_pool_info_show",
                customParams);
        this.getView().showForm(fsp);
    }

    /**
     * 显示修改出池信息表单
     */
    private void showModifyOutOfPoolInfoView() {
        // No values are passed as custom params; the dialog's plugin reads its initial values from
        // this page's model as its parent view.
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("tdcs_modifyoutofpoolinfo");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCloseCallBack(new CloseCallBack(this, OP_MODIFYOUTOFPOOLINFO));
        this.getView().showForm(fsp);
    }

    /**
     * 显示修改入池信息表单
     */
    private void showModifyInPoolInfoView() {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("tdcs_modifyinpoolinfo");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCloseCallBack(new CloseCallBack(this, OP_MODIFYINPOOLINFO));
        this.getView().showForm(fsp);
    }

    /**
     * 显示推荐信息面板
     */
    private void showRecommendPanel() {
        DynamicObjectCollection collection = this.getModel().getDataEntity()
                .getDynamicObjectCollection("entryentity");
        // With no recommendation rows, the panel is hidden instead of opening an empty form.
        if (CollectionUtils.isEmpty(collection)) {
            this.getView().setVisible(Boolean.FALSE, new String[] { "recommend_show_flex" });
        } else {
            Map<String, Object> customParams = Maps.newHashMap();
            // One recommendid per entry row, in row order, is passed as the id list; for example,
            // two rows give a list of two ids.
            List<Long> recommendIds = collection.stream().map(item -> item.getLong("recommendid"))
                    .collect(Collectors.toList());
            customParams.put("id", recommendIds);

            FormShowParameter fsp = TalentPoolApplicationService
                    .buildRecommendInfoFSP("recommend_show_flex", customParams);
            this.getView().showForm(fsp);
        }
    }

    /**
     * 显示出池信息面板
     */
    private void showOutOfPoolPanel() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String inPoolStatus = dataEntity.getString("inpoolstatus");
        // Nothing is shown while the talent is still in the pool. Any other status shows the
        // out-of-pool bill number, type, reason and date.
        if (HRStringUtils.equals(inPoolStatus, InPoolStatusEnum.IN_POOL.getStatus())) {
            return;
        }
        Map<String, Object> customParams = Maps.newHashMap();

        customParams.put("billno", dataEntity.getString("outofbillno"));
        customParams.put("outofpooltype", dataEntity.get("outofpooltype_id"));
        customParams.put("outofpoolreason", dataEntity.getString("outofpoolreason"));
        customParams.put("outofpooldate", dataEntity.getDate("outofpooldate"));
        FormShowParameter fsp = TalentPoolApplicationService.buildOutPoolInfoFSP("out_pool_info_show",
                customParams);
        this.getView().showForm(fsp);
    }

}
