/*
 * Drives a family of confirm dialogs that share one logic, chosen by form id. Before binding, the
 * labels listed for the form are rebuilt with text from custom parameters of the same name, and
 * the listed field captions are replaced. The confirm control is hidden when lbl_fitnum is "0",
 * and details is filled from customReason. Clicking exportexcel builds an Excel file from
 * parameters and starts a download. After a successful donothing operation, the dialog returns
 * iscofirm, reason and details where they apply, and any errorIds to the parent, then closes.
 */
package kd.tdc.tdcs.formplugin.web.batchconfirm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.tdcs.common.constants.ConfirmConstants;

/**
 * 批量确认弹窗：按表单标识更新标签和字段标题，确认后将结果返回父页面
 */
public class BatchConfirmPlugin extends HRDynamicFormBasePlugin implements ConfirmConstants {
    private static final Log logger = LogFactory.getLog(BatchConfirmPlugin.class);
    /**
     * Key of the confirm control, used both for its click listener and for hiding it.
     */
    private static final String CONFIRM = "confirm";

    private static final String EXPORTEXCEL = "exportexcel";

    /**
     * For each form id, the label keys to rebuild; an empty array leaves all labels as designed.
     * Every form this plugin serves must appear here, because updatePage loops over the looked-up
     * array.
     */
    private static final Map<String, String[]> pageLblMap = ImmutableMapUtil
            .of("tdcs_batchconfirm",
                    new String[]{"lbl_allnum", "lbl_fitnum", "lbl_fit", "lbl_nofitnum", "lbl_nofit", "lbl_final"},
                    "tdcs_allrightconfirm",
                    new String[]{"lbl_final"},
                    "tdcs_reasonconfirm",
                    new String[]{"lbl_allnum", "lbl_fitnum", "lbl_fit", "lbl_nofitnum", "lbl_nofit"},
                    "tdcs_allreasonconfirm",
                    new String[]{},
                    "tdcs_sigreasonconfirm",
                    new String[]{"lbl_allnum", "lbl_fitnum", "lbl_fit", "lbl_nofitnum", "lbl_nofit"},
                    "tdcs_sigreason2confirm",
                    new String[]{"lbl_final", "lbl_allnum", "lbl_fitnum", "lbl_fit", "lbl_nofitnum", "lbl_nofit"},
                    "tdcs_allreasonsigconfirm",
                    new String[]{},
                    "tdcs_allreasonsigconfirm2",
                    new String[]{"lbl_final"},
                    "tdcs_reasonconbtnfirm",
                    new String[]{"lbl_allnum", "lbl_fitnum", "lbl_fit", "lbl_nofitnum", "lbl_nofit", "btnlab"});

    /**
     * For each form id, the field keys whose caption may be replaced by a custom parameter with
     * the same key; an empty array keeps all designed captions.
     */
    private static final Map<String, String[]> pageFieldMap = ImmutableMapUtil
            .of("tdcs_batchconfirm",
                    new String[]{},
                    "tdcs_allrightconfirm",
                    new String[]{},
                    "tdcs_reasonconfirm",
                    new String[]{"reason", "details"},
                    "tdcs_allreasonconfirm",
                    new String[]{"reason", "details"},
                    "tdcs_sigreasonconfirm",
                    new String[]{"details"},
                    "tdcs_sigreason2confirm",
                    new String[]{"details"},
                    "tdcs_allreasonsigconfirm",
                    new String[]{"details"},
                    "tdcs_allreasonsigconfirm2",
                    new String[]{"details"},
                    "tdcs_reasonconbtnfirm",
                    new String[]{"reason", "details"});

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        updatePage();
        String fitNum = (String) this.getView().getFormShowParameter().getCustomParam("lbl_fitnum");
        // For example, an lbl_fitnum of "0" hides confirm, while "3" or a missing parameter leaves
        // it shown.
        if ("0".equals(fitNum)) {
            this.getView().setVisible(Boolean.FALSE, CONFIRM);
        }

        Object customReason = this.getView().getFormShowParameter().getCustomParam("customReason");
        if (customReason != null) {
            // details is filled only when customReason was passed; otherwise the field keeps its
            // bound value.
            this.getView().getModel().setValue("details", String.valueOf(customReason));
        }
    }


    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        super.addClickListeners(CONFIRM);
        super.addClickListeners(EXPORTEXCEL);
    }

    @Override
    public void click(final EventObject evt) {
        Control sControl = (Control) evt.getSource();
        // Only exportexcel is handled here; other clicks, confirm included, do nothing in this
        // method.
        if (HRStringUtils.equals(sControl.getKey(), EXPORTEXCEL)) {
            exportExcel();
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String opKey = afterDoOperationEventArgs.getOperateKey();
        // Acts only on a successful donothing operation; a failed one leaves the dialog open and
        // returns nothing.
        if (HRStringUtils.equals(opKey, "donothing") && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            Map<String, Object> result = new HashMap<>(3);
            result.put("iscofirm", Boolean.TRUE);
            String formId = this.getView().getFormShowParameter().getFormId();
            // A substring test: tdcs_reasonconfirm, tdcs_sigreason2confirm and
            // tdcs_reasonconbtnfirm all match. tdcs_batchconfirm and tdcs_allrightconfirm return
            // only iscofirm and errorIds.
            if (formId.contains("reason")) {
                result.put("details", this.getModel().getValue("details"));
                result.put("reason", this.getModel().getValue("reason"));
            }

            Object errorIds = this.getView().getFormShowParameter().getCustomParam("errorIds");
            if (errorIds != null) {
                // The errorIds given to the dialog as a show parameter are passed back unchanged.
                result.put("errorIds", errorIds);
            }
            this.getView().returnDataToParent(result);
            this.getView().close();
        }
    }

    private void exportExcel() {
        String excelName = (String) this.getView().getFormShowParameter().getCustomParam("excelname");
        // exportdatalist is cast without checks and is expected to be a list of maps.
        List<Map<String, Object>> exportDataList = (List<Map<String, Object>>) this.getView().getFormShowParameter().getCustomParam("exportdatalist");
        List<HRExportHeadObject> headDataList = new ArrayList<>();
        String exportUrl;
        try {
            // headdatalist is read through toString as a JSON text and parsed into head objects,
            // so the parameter must be present.
            headDataList = HRJSONUtils.cast(this.getView().getFormShowParameter().getCustomParam("headdatalist").toString(), List.class, HRExportHeadObject.class);
        } catch (IOException e) {
            // Both failures are logged and raised as the same localized business error, so the
            // user sees one message whichever step failed.
            logger.error("headdataList_error", e);
            throw new KDBizException(ResManager.loadKDString("获取文件信息异常。", "BatchConfirmPlugin_0", "tdc-tdcs-formplugin", new Object[0]));
        }
        try {
            exportUrl = HRExportDataHelper.getExportExcelUrl(excelName, exportDataList, headDataList);
        } catch (IOException e) {
            logger.error(e);
            throw new KDBizException(ResManager.loadKDString("获取文件信息异常。", "BatchConfirmPlugin_0", "tdc-tdcs-formplugin", new Object[0]));
        }
        // An empty URL means nothing is downloaded and no error is shown.
        if (!HRStringUtils.isEmpty(exportUrl)) {
            IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
            // The client gets a download action for the generated file.
            clientViewProxy.addAction("download", exportUrl);
        }
    }

    private void updatePage() {
        String formId = this.getView().getFormShowParameter().getFormId();
        String[] lblList = pageLblMap.get(formId);
        for (String lbl : lblList) {
            String param = (String) this.getView().getFormShowParameter().getCustomParam(lbl);
            if (HRStringUtils.isEmpty(param)) {
                // An empty or missing value turns into one space, so the label is always rebuilt
                // and never keeps its designed text.
                param = " ";
            }
            LabelAp labelAp = createLabel(lbl, param);
            getView().updateControlMetadata(lbl, labelAp.createControl());
        }

        String[] fieldList = pageFieldMap.get(formId);
        for (String field : fieldList) {
            String param = (String) this.getView().getFormShowParameter().getCustomParam(field);
            if (!HRStringUtils.isEmpty(param)) {
                // Caption and model display name are both updated only for a non-empty parameter.
                FieldEdit fieldEdit = getControl(field);
                fieldEdit.setCaption(new LocaleString(param));
                DynamicProperty dynamicProperty = this.getModel().getDataEntityType().getProperty(field);
                dynamicProperty.getDisplayName().setLocaleValue(param);
            }
        }
    }

    /**
     * Builds a label design element with only key and text; other properties of the designed label
     * are not copied over.
     */
    private LabelAp createLabel(String key, String name) {
        LabelAp labelAp = new LabelAp();
        labelAp.setKey(key);
        labelAp.setName(new LocaleString(name));
        return labelAp;
    }
}
