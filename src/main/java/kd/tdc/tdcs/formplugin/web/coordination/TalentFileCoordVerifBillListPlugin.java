/*
 * Adapts the inherited coordination approval list to this scenario. Before binding, it hides three
 * tabs and passes the parent the list of tab keys to use. The operation hooks only defer to the
 * parent.
 */
package kd.tdc.tdcs.formplugin.web.coordination;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.coordination.EmpChgCoordinationListParentPlugin;

/**
 * <h1>干部档案同步审批单列表插件</h1>
 *
 */
public final class TalentFileCoordVerifBillListPlugin extends EmpChgCoordinationListParentPlugin {

    private final List<String> TALENTFILE_VERIFBILL_TABNUMBERS = Stream.of("tab_all", "tab_1010_s", "tab_1020_s",
            "tab_1070_s", "tab_1030_s", "tab_1120_s", "tab_9990_s", "tab_9980_s").collect(Collectors.toList());

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.getView().setVisible(Boolean.FALSE, "tab_1090_s", "tab_1050_s", "tab_1160_s"); // 隐藏指定Tab
        // None of the hidden tab keys are in this list, so the parent receives only tabs that stay
        // visible, with tab_all first.
        setTabNumbers(TALENTFILE_VERIFBILL_TABNUMBERS);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

    }

}
