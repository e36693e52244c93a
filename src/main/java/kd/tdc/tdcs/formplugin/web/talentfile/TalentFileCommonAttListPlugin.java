/*
 * After the list binds its data, sends a one-entry metadata change to the "flexpanelap1" control
 * that sets its "cstyles" property to a fixed encoded value.
 */
package kd.tdc.tdcs.formplugin.web.talentfile;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @desription 人员档案公共附件列表插件
 */
public final class TalentFileCommonAttListPlugin extends HRDataBaseList {

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // Called after super.afterBindData, so the change is sent once the base list has finished
        // binding.
        hideListSetting();
    }

    /**
     * 隐藏列表配置
     */
    private void hideListSetting() {
        Map<String, Object> config = new HashMap<String, Object>(1);
        // The value is stored verbatim; nothing here parses or builds it.
        config.put("cstyles", "eyJ0eXBlIjoiMCIsImNvbnRlbnQiOiIkID4gZGl2ID4gZGl2ID4gZGl2ID4gZGl2ID4gZGl2ID4gZGl2IC50YWJsZS1jb25maWctb3BlcmF0aW9uIHsgZGlzcGxheTogbm9uZTsgfSJ9");
        getView().updateControlMetadata("flexpanelap1", config);
    }


}
