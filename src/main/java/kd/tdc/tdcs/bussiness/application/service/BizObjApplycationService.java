/*
 * Derives an app code from a business object code by taking the text before its first underscore.
 */
package kd.tdc.tdcs.bussiness.application.service;

/**
 * 业务对象所属应用服务
 */
public final class BizObjApplycationService {
    private BizObjApplycationService() {
    }

    /**
     * 业务对象所属应用的编码：业务对象编码中 "_" 前的部分，没有时取默认应用
     *
     * @param entityNumber 业务对象编码，如 tdcs_commframe
     * @param defaultApp   默认应用编码
     */
    public static String queryBizAppNumberByBizObj(String entityNumber, String defaultApp) {
        // Also falls back when the underscore is the first character: "_x" and "abc" both give
        // defaultApp, while "tdcs_commframe" gives "tdcs".
        if (entityNumber == null || entityNumber.indexOf('_') <= 0) {
            return defaultApp;
        }
        return entityNumber.substring(0, entityNumber.indexOf('_'));
    }
}
