/*
 * Data access for committee members in tdcs_commorguser, all through one static helper. query and
 * queryOne return read results. loadDynamicObjectArray returns full objects to be edited and
 * handed back to updateDatas. checkNameIsChange reloads one member and copies the linked
 * employee's current name onto it when the two differ.
 */
package kd.tdc.tdcs.bussiness.domain.commorg.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 专委会成员领域服务
 */
public class CommOrgUserDomainService {

    private static final HRBaseServiceHelper COMM_USER_HELPER = new HRBaseServiceHelper("tdcs_commorguser");

    /**
     * 按主键查询成员（含角色分录）
     */
    public DynamicObject queryOne(String selectFields, Object pk) {
        return COMM_USER_HELPER.queryOne(selectFields, pk);
    }

    /**
     * 按条件查询成员
     */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return COMM_USER_HELPER.query(selectFields, filters);
    }

    /**
     * 按条件加载完整的成员数据，供修改后保存
     */
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return COMM_USER_HELPER.loadDynamicObjectArray(filters);
    }

    /**
     * 批量保存修改后的成员
     */
    public void updateDatas(List<DynamicObject> commUsers) {
        // The list is copied into an array so all members are written in one batch update.
        COMM_USER_HELPER.update(commUsers.toArray(new DynamicObject[0]));
    }

    /**
     * 检查姓名是否修改：员工成员的姓名与所关联员工的当前姓名不一致时，同步为员工姓名
     *
     * @param id 成员id，新建时为0
     */
    public void checkNameIsChange(long id) {
        DynamicObject commUser = COMM_USER_HELPER.loadSingle(id);
        // Only members whose isemp is the string "1" are tied to an employee; a record that
        // loadSingle does not find also ends here.
        if (commUser == null || !"1".equals(commUser.getString("isemp"))) {
            return;
        }
        DynamicObject employee = commUser.getDynamicObject("employee");
        // A missing employee or a null name leaves the stored name unchanged, and an equal name
        // skips the write.
        if (employee == null || employee.getString("name") == null
            || employee.getString("name").equals(commUser.getString("name"))) {
            return;
        }
        commUser.set("name", employee.getString("name"));
        COMM_USER_HELPER.updateOne(commUser);
    }
}
