/*
 * Read-only panel that shows exit-from-pool details the opener passes as custom parameters.
 * preOpenForm forces view status, and afterCreateNewData copies type, reason and date into the
 * model and the bill number into a label. afterBindData can hide the bill-number controls and
 * loads attachments of the matching "talp_exitpoolbill" record, finding its id by bill number when
 * none is passed. A click on the billno label resolves the bill's apply type and opens the mapped
 * page in a new main tab.
 */
package kd.tdc.tdcs.formplugin.web.talentpool.common;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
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
 * @desription 出池信息面板插件
 */
public final class TalentOutPoolInfoPanelPlugin extends HRDynamicFormBasePlugin implements ClickListener {

    /**
     * 打开表单前设置为查看状态
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // Forcing VIEW here makes the panel read-only regardless of the status the caller set.
        FormShowParameter fsp = args.getFormShowParameter();
        //是否改为查看模式
        fsp.setStatus(OperationStatus.VIEW);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Label outOfBillNoLabel = this.getControl("billno");
        // The click listener is attached only to the "billno" label, which the form must provide.
        outOfBillNoLabel.addClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        //页面参数
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        IDataModel model = this.getModel();
        Label billNoLabel = this.getControl("billno");
        // A missing billno parameter shows as the text "null".
        billNoLabel.setText(String.valueOf(customParams.get("billno")));
        // Parameters are written as-is; absent ones set the fields to null.
        model.setValue("outofpooltype", customParams.get("outofpooltype"));
        model.setValue("outofpoolreason", customParams.get("outofpoolreason"));
        model.setValue("outofpooldate", customParams.get("outofpooldate"));
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter fsp = this.getView().getFormShowParameter();
        //若是出库申请页面的公共单据头，则隐藏出池单据编号字段
        Object tag = fsp.getCustomParam("talp_exitpoolbill");
        // Requires the string "true"; any other value, including a Boolean, leaves the bill-number
        // controls visible.
        if (!Objects.isNull(tag) && "true".equals(tag)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"billno", "outofbillnolabel"});
        }
        //查询附件并展示至文件展示框
        Object pkId = fsp.getCustomParam("id");
        //未传入id时通过单据编号查询id
        if (Objects.isNull(pkId)) {
            Object billNo = fsp.getCustomParam("billno");
            // Without an id the bill is looked up by number, and a missing number is searched as
            // "null". When nothing is found, the attachment area is hidden and loading stops.
            DynamicObject entryExitPoolBill = TalentPoolQueryHelper.queryOriginalOneByBillNo("id", String.valueOf(billNo));
            if (Objects.isNull(entryExitPoolBill)) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"att_flex"});
                return;
            } else {
                pkId = entryExitPoolBill.getLong("id");
            }
        }
        // Attachments come from the "outpoolattachmentpanel" of the "talp_exitpoolbill" record. An
        // empty result hides "att_flex".
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("talp_exitpoolbill", pkId, "outpoolattachmentpanel");
        if (CollectionUtils.isEmpty(attachments)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"att_flex"});
            return;
        }
        AttachmentPanel attachmentPanel = this.getView().getControl("outpoolattachmentpanel");
        // Binding happens only when there is at least one attachment.
        attachmentPanel.bindData(attachments);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("billno".equals(key)) {
            Object billNo = this.getView().getFormShowParameter().getCustomParam("billno");
            if (!Objects.isNull(billNo)) {
                // If the bill is not found or its apply type has no enum entry, the click does
                // nothing.
                DynamicObject entryExitPoolBill = TalentPoolQueryHelper.queryOriginalOneByBillNo("id,applytype,batchid", String.valueOf(billNo));
                if (!Objects.isNull(entryExitPoolBill)) {
                    String applyType = entryExitPoolBill.getString("applytype");
                    ApplyTypeEnum applyTypeEnum = ApplyTypeEnum.getEnumByApplyType(applyType);
                    if (!Objects.isNull(applyTypeEnum)) {
                        BillShowParameter bsp = new BillShowParameter();
                        bsp.setStatus(OperationStatus.VIEW);
                        bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                        bsp.setFormId(applyTypeEnum.getMetaPage());
                        // Pool entry and exit pages take the bill's own id; other apply types are
                        // opened by the bill's batchid.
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
