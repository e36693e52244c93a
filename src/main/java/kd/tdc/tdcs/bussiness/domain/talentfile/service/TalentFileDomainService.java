/*
 * Domain service for the tdcs_talentfile entity. queryOne passes the fields and filters to
 * BusinessDataServiceHelper.loadSingle and returns the single object it loads.
 */
package kd.tdc.tdcs.bussiness.domain.talentfile.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** 人才档案领域服务 */
public class TalentFileDomainService {

    /** 人才档案实体 */
    public static final String ENTITY = "tdcs_talentfile";

    /** 查询一条人才档案（引用属性可取其下级属性），未找到时为null */
    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, selectFields, filters);
    }
}
