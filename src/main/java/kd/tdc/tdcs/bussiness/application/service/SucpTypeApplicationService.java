/*
 * Read-only query access to tdcs_sucptype through one shared helper. query passes only the fields
 * and filters.
 */
package kd.tdc.tdcs.bussiness.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <h1>继任相关类型应用服务</h1>
 */
public class SucpTypeApplicationService {

    /**
     * 继任相关类型实体标识
     */
    private static final String ENTITY = "tdcs_sucptype";

    /**
     * Bound to ENTITY once at class load and shared by every instance.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper(ENTITY);

    /**
     * 按条件查询继任相关类型
     *
     * @param selectFields 查询字段
     * @param filters      过滤条件
     * @return 类型数据，无数据时为空数组
     */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        // No order is passed, so rows come back in the helper's default order.
        return SERVICE_HELPER.query(selectFields, filters);
    }
}
