/* Stand-in for the platform's field editor: must-input and listeners of one field. */
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    public void setMustInput(boolean mustInput) {
        ((kd.bos.mvc.form.FormView) view).setMustInput(key, mustInput);
    }

    public void setEnable(String entryKey, boolean enable, int row) {
        view.setEnable(enable, key);
    }

    /** 字段标题，记在视图的控件元数据 caption 下 */
    public void setCaption(kd.bos.dataentity.entity.LocaleString caption) {
        view.updateControlMetadata(key, java.util.Collections.singletonMap("caption", caption.getLocaleValue()));
    }

    public String getFieldKey() {
        return key;
    }
}
