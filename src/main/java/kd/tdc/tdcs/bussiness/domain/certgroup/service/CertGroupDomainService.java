/*
 * Marks members as exited in the certification groups of committees they have left. quit loads
 * every tdcs_certificationgroup whose commorg is a key of the given map. On each certcentry row
 * whose ctteeper id is listed for that committee, it sets userstatus to the EXIT number. Only
 * groups where at least one row changed are written back.
 */
package kd.tdc.tdcs.bussiness.domain.certgroup.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.enums.commorg.CommUserStatusEnum;

/**
 * 认证组领域服务
 */
public class CertGroupDomainService {

    private static final HRBaseServiceHelper CERT_GROUP_HELPER = new HRBaseServiceHelper("tdcs_certificationgroup");

    /**
     * 成员退出专委会时，同步退出该专委会下各认证组
     *
     * @param commOrgUserMap 专委会id -> 退出的专委会成员id
     */
    public void quit(Map<Long, List<Long>> commOrgUserMap) {
        DynamicObject[] groups = CERT_GROUP_HELPER.loadDynamicObjectArray(
            new QFilter[] {new QFilter("commorg", "in", new ArrayList<>(commOrgUserMap.keySet()))});
        List<DynamicObject> changed = new ArrayList<>(groups.length);
        for (DynamicObject group : groups) {
            // Groups are loaded by the map's keys, so each group's commorg id has an entry here.
            List<Long> userIds = commOrgUserMap.get(group.getLong("commorg.id"));
            boolean quit = false;
            for (DynamicObject member : group.getDynamicObjectCollection("certcentry")) {
                if (userIds.contains(member.getLong("ctteeper.id"))) {
                    member.set("userstatus", CommUserStatusEnum.EXIT.getNumber());
                    quit = true;
                }
            }
            // Collecting only changed groups keeps the others out of the update; with no match at
            // all, the update receives an empty array.
            if (quit) {
                changed.add(group);
            }
        }
        CERT_GROUP_HELPER.update(changed.toArray(new DynamicObject[0]));
    }
}
