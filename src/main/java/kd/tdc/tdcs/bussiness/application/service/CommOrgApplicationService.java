/*
 * Reads committee organizations, frames and certification groups, each through a helper bound to
 * one entity. It also keeps the organization count stored on a frame in step with the data.
 * queryAllCommFrame derives the app from the entity code, fetches the user's permitted ids for
 * that entity, loads those frames and returns them sorted by number; CommOrgService builds its
 * permission checks on that result.
 */
package kd.tdc.tdcs.bussiness.application.service;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 专委会组织应用服务
 */
public class CommOrgApplicationService {
    private static final HRBaseServiceHelper COMM_ORG_HELPER = new HRBaseServiceHelper("tdcs_commorg");

    private static final HRBaseServiceHelper COMM_FRAME_HELPER = new HRBaseServiceHelper("tdcs_commframe");

    private static final HRBaseServiceHelper CERT_GROUP_HELPER = new HRBaseServiceHelper("tdcs_certificationgroup");

    /**
     * 专委会组织（含管理职位体系分录）
     */
    public DynamicObject[] queryParentCommOrgJobData(List<Long> commOrgIds) {
        // Loads full objects, including entries, for the given organization ids.
        return COMM_ORG_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", commOrgIds)});
    }

    /**
     * 按主键查询一个专委会组织，不存在时为 null
     */
    public DynamicObject queryOneCommOrg(Long pk) {
        return COMM_ORG_HELPER.loadSingle(pk);
    }

    /**
     * 重新统计架构下的专委会组织数量并保存到架构上
     *
     * @param frameId   专委会架构 id
     * @param commFrame 页面上的专委会架构
     */
    public void updateCommOrgSize(Long frameId, DynamicObject commFrame) {
        // The count covers every organization whose commframe equals frameId, taken before the
        // frame is loaded.
        int size = COMM_ORG_HELPER.count("tdcs_commorg", new QFilter[]{new QFilter("commframe", "=", frameId)});
        DynamicObject frame = COMM_FRAME_HELPER.loadSingle(frameId);
        // A missing frame leaves both the stored frame and the page object unchanged.
        if (frame == null) {
            return;
        }
        frame.set("commorgsize", size);
        // The count is saved first and then copied onto the page object, so the page shows the
        // saved value. A null commFrame throws only after the save has happened.
        COMM_FRAME_HELPER.saveOne(frame);
        commFrame.set("commorgsize", size);
    }

    /**
     * 架构下的全部专委会组织
     */
    public DynamicObject[] queryCommFramJobData(Set<Long> commFrameIds) {
        return COMM_ORG_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("commframe", "in", commFrameIds)});
    }

    /**
     * 当前用户在该业务对象上有权使用的专委会架构
     *
     * @param billFormId 业务对象编码，为空时取专委会组织
     */
    public DynamicObject[] queryAllCommFrame(String billFormId) {
        // A null or empty id falls back to tdcs_commorg, whose derived app is "tdcs".
        String entityNumber = billFormId == null || billFormId.isEmpty() ? "tdcs_commorg" : billFormId;
        String appNumber = BizObjApplycationService.queryBizAppNumberByBizObj(entityNumber, "tdcs");
        // The permitted ids come from the entity passed in, not from tdcs_commframe, and are then
        // used as frame ids.
        Set<Long> permFrameIds = PermissionServiceHelper.getPermDataIds(RequestContext.get().getCurrUserId(),
                appNumber, entityNumber);
        DynamicObject[] frames = COMM_FRAME_HELPER.loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "in", permFrameIds)});
        // String.valueOf turns a null number into "null" instead of throwing. For example, numbers
        // "C01", null and "A02" sort as "A02", "C01", then the null one.
        Arrays.sort(frames, (a, b) -> String.valueOf(a.getString("number")).compareTo(String.valueOf(b.getString("number"))));
        return frames;
    }

    /**
     * 按主键查询认证组
     *
     * @param pkId 认证组主键
     * @return 认证组（id、number、name），不存在时为 null
     */
    public DynamicObject queryOneCertificationGroup(long pkId) {
        // Selects only id, number and name.
        return CERT_GROUP_HELPER.queryOne("id,number,name", pkId);
    }
}
