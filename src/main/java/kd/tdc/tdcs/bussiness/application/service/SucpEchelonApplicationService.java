/*
 * Read-only query access to tdcs_sucpechelon through one shared helper. query passes the fields,
 * filters and order straight through.
 */
package kd.tdc.tdcs.bussiness.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <h1>继任梯队应用服务</h1>
 */
public class SucpEchelonApplicationService {

    /**
     * 继任梯队实体标识
     */
    private static final String ENTITY = "tdcs_sucpechelon";

    /**
     * Bound to ENTITY once at class load and shared by every instance.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper(ENTITY);

    /**
     * 按条件和排序查询继任梯队
     *
     * @param selectFields 查询字段
     * @param filters      过滤条件
     * @param orderBy      排序，可为空串
     * @return 继任梯队数据，无数据时为空数组
     */
    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        // orderBy is forwarded unchanged; the javadoc allows an empty string.
        return SERVICE_HELPER.query(selectFields, filters, orderBy);
    }
}
