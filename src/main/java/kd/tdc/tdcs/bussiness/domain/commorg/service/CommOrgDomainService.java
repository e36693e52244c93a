/*
 * Thin domain wrapper over the tdcs_commorg entity. queryOriginalArray passes the fields, filters
 * and sort order straight to the shared helper and returns the flat rows it gives back.
 */
package kd.tdc.tdcs.bussiness.domain.commorg.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 专委会组织领域服务
 */
public class CommOrgDomainService {

    private static final HRBaseServiceHelper COMM_ORG_HELPER = new HRBaseServiceHelper("tdcs_commorg");

    /**
     * 按条件查询专委会组织的平铺数据
     */
    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return COMM_ORG_HELPER.queryOriginalArray(selectFields, filters, orderBy);
    }
}
