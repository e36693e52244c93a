/* Stand-in for the HR layer's licence check: it ALWAYS refuses (FORBIDDEN); nothing passes it. */
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public final class HRCertCommonHelper {

    /** 许可提示页面 */
    public static final String NOTICE_FORM = "hbp_certnotice";

    private HRCertCommonHelper() {
    }

    /** Refuses whatever it is asked; the licence item is taken as given and never read. */
    public static Map<String, Object> verifyCert(String certItem, String entityNumber) {
        Map<String, Object> result = new HashMap<>(2);
        result.put("infoType", HRCertNoticeTypeEnum.FORBIDDEN.getName());
        return result;
    }

    /** Builds the modal licence notice form carrying the notice type and message. */
    public static FormShowParameter getFormShowParameter(String noticeType, Map<String, Object> certResult,
            String message) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId(NOTICE_FORM);
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCustomParam("noticetype", noticeType);
        fsp.setCustomParam("message", message);
        return fsp;
    }
}
