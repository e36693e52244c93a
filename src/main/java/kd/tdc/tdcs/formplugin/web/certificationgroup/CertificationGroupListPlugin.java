/*
 * Customizes the certification group list. Rows are sorted by index and then number. When the list
 * is opened as a lookup from one of the forms in ARRANGE_PARENT_FORMS, every filter except those
 * on status or enable is dropped. A hiddenflexpanelap parameter of "Yes" hides the flexpanelap
 * panel, restyles flexpanelap1 and hides a set of controls. The commOrgId parameter is passed on
 * to bills opened from the list, and a successful close operation hands a marker string back to
 * the parent before closing.
 */
package kd.tdc.tdcs.formplugin.web.certificationgroup;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;

/**
 * 鉴定小组列表插件
 *
 */
public final class CertificationGroupListPlugin extends HRCoreBaseBillList {

    private static final Log LOG = LogFactory.getLog(CertificationGroupListPlugin.class);
    /**
     * Parent form ids whose lookups get the reduced filter set in setFilter.
     */
    private static final Set<String> ARRANGE_PARENT_FORMS = ImmutableSetUtil.of("caqm_examschedule", "caqm_appealarrange",
        "caqm_batchexamschedule", "caqm_batchappealarrange", "caqm_quickarrange");
    /**
     * QFilter properties that survive that reduction.
     */
    private static final Set<String> KEEP_FILTER_PROPS = ImmutableSetUtil.of("status", "enable");

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        event.setOrderBy("index asc,number asc");
        if (isArrangeParentForm()) {
            List<QFilter> qFilters = event.getQFilters();
            // A filter is kept only when its own property is status or enable; for example, a
            // filter on number is removed while one on enable stays.
            qFilters.removeIf(qFilter -> !containsKeepProp(qFilter));
        }
        // Logs the final filter list at info level on every filter pass.
        LOG.info(event.getQFilters().toString());
    }

    private boolean containsKeepProp(QFilter qFilter) {
        // A null entry counts as not kept, so removeIf drops it.
        if (qFilter == null) {
            return false;
        }
        return KEEP_FILTER_PROPS.contains(qFilter.getProperty());
    }

    /**
     * 是否为考试安排类上级界面
     *
     * @return
     */
    private boolean isArrangeParentForm() {
        // All three checks must pass: the show parameter is a ListShowParameter, the list is
        // opened in lookup mode, and the parent form id is listed in ARRANGE_PARENT_FORMS.
        if (!(getView().getFormShowParameter() instanceof ListShowParameter)) {
            return false;
        }
        ListShowParameter lsp = (ListShowParameter) getView().getFormShowParameter();
        if (!lsp.isLookUp()) {
            return false;
        }
        String parentFormId = lsp.getParentFormId();
        return HRStringUtils.isNotEmpty(parentFormId) && ARRANGE_PARENT_FORMS.contains(parentFormId);
    }

    /**
     * 表单数据绑定后触发
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Object hiddenFlag = this.getView().getFormShowParameter().getCustomParam("hiddenflexpanelap");
        // Only the exact text Yes triggers hiding; calling toString lets values that are not
        // String be compared as well.
        if (null != hiddenFlag && "Yes".equals(hiddenFlag.toString())) {
            //调整工具栏分组布局控件的样式
            this.dealControlStyleAndVisible();
            //隐藏布局控件中的内容
            this.getView().setVisible(Boolean.FALSE, "group_name", "status", "index", "ctrlstrategy", "creator_name",
                "creator_number", "createtime", "description", "viewlogap", "modifier_name", "modifier_number", "modifytime");
        }
    }


    /**
     * 隐藏面板并调整布局控件的边距和边框样式
     */
    private void dealControlStyleAndVisible() {
        this.getView().setVisible(false, "flexpanelap");
        Map<String, Object> metadata = new HashMap<>();
        Map<String, Object> style = new HashMap<>();
        Map<String, Object> margin = new HashMap<>();
        Map<String, Object> border = new HashMap<>();
        // Nested map style holds margin with 0px for each of l, r, t and b, and border with a 1px
        // solid border for each; it is applied to flexpanelap1 through updateControlMetadata.
        margin.put("l", "0px");
        margin.put("r", "0px");
        margin.put("t", "0px");
        margin.put("b", "0px");
        border.put("l", "1px_solid_#d9d9d9");
        border.put("r", "1px_solid_#d9d9d9");
        border.put("t", "1px_solid_#d9d9d9");
        border.put("b", "1px_solid_#d9d9d9");
        style.put("m", margin);
        style.put("b", border);
        metadata.put("s", style);
        this.getView().updateControlMetadata("flexpanelap1", metadata);
    }


    /**
     * 打开编辑表单前触发
     *
     * @param event
     */
    @Override
    public void beforeShowBill(BeforeShowBillFormEvent event) {
        super.beforeShowBill(event);
        //向编辑表单传递组织参数
        Object commOrg = this.getView().getFormShowParameter().getCustomParam("commOrgId");
        BillShowParameter parameter = event.getParameter();
        // The value is copied from this list's own show parameter without any check.
        parameter.setCustomParam("commOrgId", commOrg);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A missing operation result is treated as success, so a close still returns data and
        // closes the view.
        boolean success = (operationResult == null) || operationResult.isSuccess();
        // 点击关闭时关闭弹窗
        if(HRStringUtils.equals(operateKey,"close") && success){
            // The parent receives the string CommOrgUserClose before the view closes.
            this.getView().returnDataToParent("CommOrgUserClose");
            this.getView().close();
        }
    }
}
