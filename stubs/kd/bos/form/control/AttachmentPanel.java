/* Stand-in for the platform's attachment panel: the attachments bound to it are kept on the view. */
package kd.bos.form.control;

import java.util.List;
import java.util.Map;

import kd.bos.mvc.form.FormView;

public class AttachmentPanel extends Control {

    public void bindData(List<Map<String, Object>> attachments) {
        ((FormView) view).putCustomData(key, attachments);
    }
}
