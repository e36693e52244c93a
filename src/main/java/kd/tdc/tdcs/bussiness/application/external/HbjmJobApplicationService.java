/*
 * Loads job sequence, job family and job class records, each through a helper bound to one entity.
 * The lookups chain: sequence ids from getJobSeq feed the family and class queries, and family ids
 * feed getClassHrData. The only state is the static helpers.
 */
package kd.tdc.tdcs.bussiness.application.external;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 职位体系（职位序列、职位族、职位分类）数据服务
 */
public class HbjmJobApplicationService {
    private static final HRBaseServiceHelper JOB_SEQ_HELPER = new HRBaseServiceHelper("hbjm_jobseqhr");

    private static final HRBaseServiceHelper JOB_FAMILY_HELPER = new HRBaseServiceHelper("hbjm_jobfamilyhr");

    private static final HRBaseServiceHelper JOB_CLASS_HELPER = new HRBaseServiceHelper("hbjm_jobclasshr");

    /**
     * 全部职位序列
     */
    public DynamicObject[] getJobSeq() {
        // An empty filter array sets no condition, so every sequence is loaded.
        return JOB_SEQ_HELPER.loadDynamicObjectArray(new QFilter[0]);
    }

    /**
     * 职位序列下的职位族
     */
    public DynamicObject[] getJobFimalysByJobSeq(List<Long> jobSeqIds) {
        return JOB_FAMILY_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("jobseq", "in", jobSeqIds)});
    }

    /**
     * 职位序列下各级的职位分类
     */
    public DynamicObject[] getFamilyAndClassByJobSeq(List<Long> jobSeqIds) {
        // Same class entity as getClassHrData, but filtered on jobseq instead of jobfamily.
        return JOB_CLASS_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("jobseq", "in", jobSeqIds)});
    }

    /**
     * 职位族下的职位分类
     */
    public DynamicObject[] getClassHrData(List<Long> jobFamilyIds) {
        // Selects classes whose jobfamily is among the given ids.
        return JOB_CLASS_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("jobfamily", "in", jobFamilyIds)});
    }
}
