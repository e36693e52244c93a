/*
 * Read-only header panel that shows entry-into-pool details the opener passes as custom
 * parameters. preOpenForm forces view status, and afterCreateNewData copies the parameters into
 * model fields and labels. afterBindData hides bill-number controls on request and loads the
 * attachments of the matching "talp_entrypoolbill" record, resolving its id from the bill number
 * when no id is given. Clicking the billno label, hooked up in registerListener, looks the bill up
 * again and opens the page its apply type maps to. Every step reads the same form show parameters.
 */
package kd.tdc.tdcs.formplugin.web.talentpool.common;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.tdcs.bussiness.domain.talentpool.TalentPoolQueryHelper;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

/**
 * @desription 入池信息单据头
 */
public final class TalentInPoolInfoPanelPlugin extends HRDynamicFormBasePlugin implements ClickListener {

    /**
     * 打开表单前设置为查看状态
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // The status is set on the show parameter before the form opens, so the panel renders
        // read-only however the caller opened it.
        FormShowParameter fsp = args.getFormShowParameter();
        //是否改为查看模式
        fsp.setStatus(OperationStatus.VIEW);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The "billno" control is cast to Label, so the form must contain such a label for the
        // click handler to be attached.
        Label billNoLabel = this.getControl("billno");
        billNoLabel.addClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        //页面参数
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        IDataModel model = this.getModel();
        // Values are copied as-is; a missing parameter sets the field to null.
        model.setValue("talentpool", customParams.get("talentpool"));
        model.setValue("intopooldate", customParams.get("intopooldate"));
        model.setValue("intopoolreason", customParams.get("intopoolreason"));
        Label billNoLabel = this.getControl("billno");
        // String.valueOf turns a missing billno into the text "null".
        billNoLabel.setText(String.valueOf(customParams.get("billno")));
        model.setValue("intopooltype", customParams.get("intopooltype"));
        model.setValue("supervisor", customParams.get("supervisor"));
        model.setValue("targetcompetency", customParams.get("targetcompetency"));
        model.setValue("currmatchdegree", customParams.get("currmatchdegree"));
        //在池时常
        Label label = this.getControl("inpooltime");
        Object inPoolTime = customParams.get("inpooltime");
        // With no in-pool duration the label is hidden rather than showing an empty count.
        if (Objects.isNull(inPoolTime)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"inpooltime"});
        } else {
            // The duration fills {0} of the localized template. For example, 15 becomes 【在池15天】.
            label.setText(ResManager.loadKDString("【在池{0}天】", "TalentInPoolInfoPanelPlugin_1",
                    "tdc-tdcs-formplugin", new Object[]{inPoolTime}));
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter fsp = this.getView().getFormShowParameter();
        //若是入库申请页面的公共单据头，则隐藏入池单据编号字段、入池单据编号label
        Object tag = fsp.getCustomParam("talp_entrypoolbill");
        // The parameter must be the string "true"; a Boolean true would fail this equals and leave
        // the controls visible.
        if (!Objects.isNull(tag) && "true".equals(tag)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"billno", "intobillnolabel"});
            //修改名称为入池信息
            Label label = this.getControl("labelap");
            // The title label may be absent from the form, so it is renamed only when found.
            if (!Objects.isNull(label)) {
                label.setText(ResManager.loadKDString("入池信息", "TalentInPoolInfoPanelPlugin_0",
                        "tdc-tdcs-formplugin", new Object[]{}));
            }
        }
        //查询附件并展示至文件展示框
        Object pkId = fsp.getCustomParam("id");
        //未传入id时通过单据编号查询id
        if (Objects.isNull(pkId)) {
            Object billNo = fsp.getCustomParam("billno");
            // A missing billno is queried as the string "null". When no bill matches, the
            // attachment area is hidden and loading stops.
            DynamicObject entryExitPoolBill = TalentPoolQueryHelper.queryOriginalOneByBillNo("id", String.valueOf(billNo));
            if (Objects.isNull(entryExitPoolBill)) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"att_flex"});
                return;
            } else {
                pkId = entryExitPoolBill.getLong("id");
            }
        }
        // Reads attachments from the "attachmentpanel" of the "talp_entrypoolbill" record with
        // this id. An empty result hides "att_flex" instead of binding an empty panel.
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("talp_entrypoolbill", pkId, "attachmentpanel");
        if (CollectionUtils.isEmpty(attachments)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"att_flex"});
            return;
        }
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanel");
        attachmentPanel.bindData(attachments);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Only clicks on the billno label are acted on; other sources are ignored.
        if ("billno".equals(key)) {
            Object billNo = this.getView().getFormShowParameter().getCustomParam("billno");
            if (!Objects.isNull(billNo)) {
                // Queries id, applytype and batchid. A missing bill or an apply type with no enum
                // entry opens nothing.
                DynamicObject entryExitPoolBill = TalentPoolQueryHelper.queryOriginalOneByBillNo("id,applytype,batchid", String.valueOf(billNo));
                if (!Objects.isNull(entryExitPoolBill)) {
                    String applyType = entryExitPoolBill.getString("applytype");
                    ApplyTypeEnum applyTypeEnum = ApplyTypeEnum.getEnumByApplyType(applyType);
                    if (!Objects.isNull(applyTypeEnum)) {
                        BillShowParameter bsp = new BillShowParameter();
                        bsp.setStatus(OperationStatus.VIEW);
                        bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                        bsp.setFormId(applyTypeEnum.getMetaPage());
                        // In-pool and out-pool pages open the bill itself by id. Every other apply
                        // type opens the record named by batchid.
                        if (applyTypeEnum != ApplyTypeEnum.IN_POOL_PAGE && applyTypeEnum != ApplyTypeEnum.OUT_POOL_PAGE) {
                            bsp.setPkId(entryExitPoolBill.getLong("batchid"));
                        } else {
                            bsp.setPkId(entryExitPoolBill.getLong("id"));
                        }
                        this.getView().showForm(bsp);
                    }
                }
            }
        }
    }

}
