/*
 * Runs as a scheduled platform task that asks the talent pool application service to refresh the
 * in-pool time; the request context and parameter map are not used.
 */
package kd.tdc.tdcs.formplugin.task.talentpool;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.tdc.tdcs.bussiness.application.service.TalentPoolApplicationService;

/**
 * 人才库调度任务
 */
public class RefreshInPoolTimeTask extends AbstractTask {

    /**
     * 刷新入池时间
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // A new service instance is made on each run, so no state is kept between runs.
        TalentPoolApplicationService talentPoolService = new TalentPoolApplicationService();
        talentPoolService.refreshInPoolTime();
    }

}
