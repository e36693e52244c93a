/*
 * Embeds one business-object form and three lists into tab containers once the host page's data is
 * bound. It closes itself when an embedded page whose callback id contains "81" is closed. The
 * form opens in view mode on a fixed record. Each list is the generic list form bound to a bill
 * form id and given the same coordbizobject parameter. Every embedded page registers this plugin
 * as its close callback, with its own form id as the action id, and closedCallBack inspects that
 * id.
 */
package kd.tdc.tdcs.formplugin.web.coordination;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tdc.tdcs.common.constants.coordination.CoordinationConstants;

/**
 * <h1>干部档案同步配置插件</h1>
 *
 */
public final class TalentFileCoordConfigEditPlugin extends HRDataBaseEdit {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        initPage();
    }

    private void initPage() {
        showTabForm();
        showTabList("hrcs_coordrulesch81", "ruletab");
        showTabList("hrcs_coordstrategy81", "strategytab");
        showTabList("hrcs_coordappcfg81", "applytab");
    }

    private void showTabForm() {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId("hrcs_coordbizobject81");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("fieldtab");
        showParameter.setPkId(CoordinationConstants.COORD_BIZ_OBJECT_ID);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setCloseCallBack(new CloseCallBack(this, "hrcs_coordbizobject81"));
        this.getView().showForm(showParameter);
    }
    
    private void showTabList(String billFormId, String targetKey){
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("bos_list");
        showParameter.setBillFormId(billFormId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setCloseCallBack(new CloseCallBack(this, billFormId));
        showParameter.setCustomParam("coordbizobject", "tdcs_talentfile");
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        // Every action id registered in this class contains "81", so closing any embedded tab page
        // closes the whole configuration page. Blank action ids from other callbacks are ignored.
        if(StringUtils.isNotBlank(actionId)&&actionId.contains("81")){
            this.getView().close();
        }
    }

}
