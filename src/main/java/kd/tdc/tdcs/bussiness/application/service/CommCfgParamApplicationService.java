/*
 * Reads the first row of tdcs_commcfgparam on every public call. Each flag is false and the view
 * list is empty when no row exists or the field is empty.
 */
package kd.tdc.tdcs.bussiness.application.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/** 公共配置参数（人才搜索） */
public class CommCfgParamApplicationService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tdcs_commcfgparam");

    /** 是否启用搜索首页 */
    public boolean hasHome() {
        DynamicObject param = getParam();
        // A missing row counts as disabled rather than throwing.
        return param != null && param.getBoolean("hashome");
    }

    /** 是否启用我的关注 */
    public boolean hasAttention() {
        DynamicObject param = getParam();
        return param != null && param.getBoolean("hasattention");
    }

    /** 是否显示列表图标 */
    public boolean isShowListIcon() {
        DynamicObject param = getParam();
        return param != null && param.getBoolean("showlisticon");
    }

    /** 人才详情可展示的视图：1 人才视图，2 人才肖像（可修改的列表） */
    public List<String> getTalentDetailViewConfigParam() {
        DynamicObject param = getParam();
        if (param == null || HRStringUtils.isEmpty(param.getString("talentdetailview"))) {
            return new ArrayList<>();
        }
        // The value is split on commas without trimming: "1,2" gives ["1","2"], but "1, 2" gives
        // ["1"," 2"]. A new ArrayList is returned, so callers may change it.
        return new ArrayList<>(Arrays.asList(param.getString("talentdetailview").split(",")));
    }

    private DynamicObject getParam() {
        // No filter is applied; only the first returned row is used, and any further rows are
        // ignored.
        DynamicObject[] params = HELPER.query("hashome,hasattention,showlisticon,talentdetailview", null);
        return params.length == 0 ? null : params[0];
    }
}
