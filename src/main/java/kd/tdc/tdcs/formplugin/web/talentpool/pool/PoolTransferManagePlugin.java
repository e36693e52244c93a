/*
 * Base-data control hook for talent pools. Only afterPermChangeCheck does work: it passes the
 * changed org list to TalentPoolQueryHelper.poolPermChange, then returns the interface default.
 */
package kd.tdc.tdcs.formplugin.web.talentpool.pool;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.IBaseDataCtrlPlugin;
import kd.tdc.tdcs.bussiness.domain.talentpool.TalentPoolQueryHelper;

public class PoolTransferManagePlugin implements IBaseDataCtrlPlugin {

    public QFilter getExtendOrgQFilter() {
        return null;
    }

    public Boolean chectDuplicate(String s, Long aLong, List<Long> list) {
        return null;
    }

    @Override
    public Map<Long, String> afterPermChangeCheck(List<Long> orgList) {
        // 附加TDC基础数据的相关授权数据
        TalentPoolQueryHelper.poolPermChange(orgList);
        // Any result of the helper call is not used; the return value comes only from the default.
        return IBaseDataCtrlPlugin.super.afterPermChangeCheck(orgList);
    }
}
