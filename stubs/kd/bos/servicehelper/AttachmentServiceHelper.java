/* Stand-in for the platform's attachment service: "attachment" records in the store (formid, pkid, panelkey). */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class AttachmentServiceHelper {

    private AttachmentServiceHelper() {
    }

    /** 某单据某附件面板上的附件 */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachPanelKey) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("attachment", "id,name,url,size", new QFilter[] {
            new QFilter("formid", "=", formId), new QFilter("pkid", "=", String.valueOf(pkId)),
            new QFilter("panelkey", "=", attachPanelKey)})) {
            // Only uid, name, url and size are filled here, while the platform's attachment maps
            // carry further keys.
            Map<String, Object> attachment = new HashMap<>(4);
            attachment.put("uid", row.getPkValue());
            attachment.put("name", row.getString("name"));
            attachment.put("url", row.getString("url"));
            attachment.put("size", row.getLong("size"));
            attachments.add(attachment);
        }
        return attachments;
    }
}
