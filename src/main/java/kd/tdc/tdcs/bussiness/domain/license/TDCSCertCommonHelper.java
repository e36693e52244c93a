/*
 * Static license helpers for talent development. verifyCert forwards the license item and entity
 * number unchanged to HRCertCommonHelper and returns its result map. getForbiddenHtmlMessage
 * supplies the HTML paragraph to show when no license is held.
 */
package kd.tdc.tdcs.bussiness.domain.license;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;

/**
 * 人才发展许可校验帮助类
 */
public final class TDCSCertCommonHelper {

    private TDCSCertCommonHelper() {
    }

    /**
     * 校验许可，许可项原样交给HR许可校验
     *
     * @param certItem 许可项
     * @param entityNumber 业务对象编码
     * @return 校验结果，infoType 为提示类型
     */
    public static Map<String, Object> verifyCert(String certItem, String entityNumber) {
        return HRCertCommonHelper.verifyCert(certItem, entityNumber);
    }

    /**
     * 无许可时的提示信息
     *
     * @return html 提示
     */
    public static String getForbiddenHtmlMessage() {
        // The text is looked up under key TDCSCertCommonHelper_0 in the tdc-tdcs-business resource
        // project, with the literal used as the default.
        return ResManager.loadKDString("<p>当前功能未获得许可，请联系管理员开通许可后再使用。</p>",
                "TDCSCertCommonHelper_0", "tdc-tdcs-business");
    }
}
