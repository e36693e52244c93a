/* Stand-in for the platform's design-time label: key, text, colours, font size, style and flags. */
package kd.bos.metadata.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Style;

public class LabelAp {

    private String key;
    private LocaleString name;
    private String foreColor;
    private String backColor;
    private int fontSize;
    private Style style;
    private boolean autoTextWrap;
    private boolean clickable;

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setAutoTextWrap(boolean autoTextWrap) {
        this.autoTextWrap = autoTextWrap;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /** 前端控件配置：控件标识与文字 */
    public Map<String, Object> createControl() {
        // Only id and text go out here; colours, font size, style and flags set above are dropped,
        // unlike the platform's label metadata.
        Map<String, Object> control = new HashMap<>();
        control.put("id", key);
        control.put("text", name == null ? null : name.getLocaleValue());
        return control;
    }
}
