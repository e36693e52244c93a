/*
 * Extends the batch confirm dialog with pass and no-pass buttons that fill the reason field.
 * Before binding, it sets label texts, field captions and button texts from custom parameters with
 * the same keys. It hides confirm when lbl_fitnum is "0" and fills details from customReason. A
 * button click highlights that button, resets the other one and writes a code into reason. The
 * parent class still handles export, and after the confirm operation it returns reason and
 * details.
 */
package kd.tdc.tdcs.formplugin.web.batchconfirm;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.tdc.tdcs.common.util.CommUtils;

/**
 * 带通过/不通过按钮的确认弹窗
 */
public final class BatchConfirmBtnPlugin extends BatchConfirmPlugin {
    /**
     * 绿色
     */
    public static final String FONT_COLOR_GREEN = "#1ba854";
    public static final String FONT_COLOR_RED = "#FB2323";

    /**
     * Default border and font colors given back to the button that is not selected; these are
     * package-private instance fields, not constants.
     */
    String DEFAULT_BORDER_COLOR = "#c8ccd4";
    String DEFAULT_FONT_COLOR = "#333333";

    /**
     * Only tdcs_reasonconbtnfirm is mapped, so updatePage here expects that form id. These maps
     * are separate from the parent's private maps of the same name.
     */
    private static final Map<String, String[]> pageLblMap = ImmutableMapUtil
            .of("tdcs_reasonconbtnfirm",
                    new String[]{"lbl_allnum", "lbl_fitnum", "lbl_fit", "lbl_nofitnum", "lbl_nofit", "btnlab"});

    private static final Map<String, String[]> pageFieldMap = ImmutableMapUtil
            .of("tdcs_reasonconbtnfirm",
                    new String[]{"reason", "details"});

    /**
     * Button keys whose text can be replaced by a custom parameter with the same key.
     */
    private static final Map<String, String[]> btnMap = ImmutableMapUtil
            .of("tdcs_reasonconbtnfirm",
                    new String[]{"pass", "nopass"});

    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        // pass and nopass are added to the confirm and exportexcel listeners that the parent
        // registers.
        super.addClickListeners("pass", "nopass");
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Uses this class's own updatePage, which also renames the buttons; the parent's
        // beforeBindData is not called, so its remaining steps are repeated below.
        updatePage();
        String fitNum = (String) this.getView().getFormShowParameter().getCustomParam("lbl_fitnum");
        // Confirm is hidden only when lbl_fitnum is exactly the string "0"; a missing parameter
        // leaves it visible.
        if ("0".equals(fitNum)) {
            this.getView().setVisible(Boolean.FALSE, "confirm");
        }

        Object customReason = this.getView().getFormShowParameter().getCustomParam("customReason");
        if (customReason != null) {
            // A passed customReason fills details, turned into text by String.valueOf.
            this.getView().getModel().setValue("details", String.valueOf(customReason));
        }
    }

    private void updatePage() {
        String formId = this.getView().getFormShowParameter().getFormId();
        // A form id that is not in the map makes get return null, so this dialog must be opened as
        // tdcs_reasonconbtnfirm.
        String[] lblList = pageLblMap.get(formId);
        for (String lbl : lblList) {
            String param = (String) this.getView().getFormShowParameter().getCustomParam(lbl);
            if (HRStringUtils.isEmpty(param)) {
                // A missing or empty value becomes a single space, so every listed label is still
                // rebuilt with some text.
                param = " ";
            }
            LabelAp labelAp = createLabel(lbl, param);
            // The designed label is replaced by a newly built control that carries only the key
            // and the text.
            getView().updateControlMetadata(lbl, labelAp.createControl());
        }

        String[] fieldList = pageFieldMap.get(formId);
        for (String field : fieldList) {
            String param = (String) this.getView().getFormShowParameter().getCustomParam(field);
            if (!HRStringUtils.isEmpty(param)) {
                FieldEdit fieldEdit = getControl(field);
                // Both the control caption and the model property's display name change, so the
                // view and the entity metadata match; an empty parameter keeps the designed
                // caption.
                fieldEdit.setCaption(new LocaleString(param));
                DynamicProperty dynamicProperty = this.getModel().getDataEntityType().getProperty(field);
                dynamicProperty.getDisplayName().setLocaleValue(param);
            }
        }

        String[] btnList = btnMap.get(formId);
        for (String btn : btnList) {
            String param = (String) this.getView().getFormShowParameter().getCustomParam(btn);
            if (!HRStringUtils.isEmpty(param)) {
                Map<String, Object> updateMap = new HashMap<>();
                Map<String, Object> textMap = new HashMap<>();
                updateMap.put("text", textMap);
                // The text map is keyed by the current language name, so only that language's
                // caption changes.
                textMap.put(Lang.get().name(), param);
                this.getView().updateControlMetadata(btn, updateMap);
            }
        }
    }

    private LabelAp createLabel(String key, String name) {
        LabelAp labelAp = new LabelAp();
        labelAp.setKey(key);
        labelAp.setName(new LocaleString(name));
        return labelAp;
    }

    @Override
    public void click(final EventObject evt) {
        // The parent's click runs first, so exportexcel still works for this dialog.
        super.click(evt);
        Control sControl = (Control) evt.getSource();
        if (HRStringUtils.equals("pass", sControl.getKey())) {
            // Pass turns its own border and font green, resets nopass and stores "10" in reason;
            // nopass does the same with red and "20". Clicking the same button again only applies
            // the same state again.
            setBorderColorAndForeColor(this, "pass", FONT_COLOR_GREEN, FONT_COLOR_GREEN);
            setBorderColorAndForeColor(this, "nopass", DEFAULT_BORDER_COLOR, DEFAULT_FONT_COLOR);
            getModel().setValue("reason", "10");
        }
        if (HRStringUtils.equals("nopass", sControl.getKey())) {
            setBorderColorAndForeColor(this, "nopass", FONT_COLOR_RED, FONT_COLOR_RED);
            setBorderColorAndForeColor(this, "pass", DEFAULT_BORDER_COLOR, DEFAULT_FONT_COLOR);
            getModel().setValue("reason", "20");
        }

    }


    /**
     * Builds the metadata patch {s:{b:{l,r,t,b}}, fc}. All four border sides get one style built
     * from the prefix 1px_solid_ and the border color, and fc holds the font color. It works on
     * any plugin's view, not only this one.
     */
    public void setBorderColorAndForeColor(AbstractFormPlugin plugin, String controlName, String borderColor, String foreColor) {
        Map<String, Object> metaMap = new HashMap<>();
        Map<String, Object> styleMap = new HashMap<>();
        Map<String, Object> borderMap = new HashMap<>();
        String borderStyle = CommUtils.appendStr("1px_solid_", borderColor);
        borderMap.put("l", borderStyle);
        borderMap.put("r", borderStyle);
        borderMap.put("t", borderStyle);
        borderMap.put("b", borderStyle);
        styleMap.put("b", borderMap);
        metaMap.put("s", styleMap);
        metaMap.put("fc", foreColor);
        plugin.getView().updateControlMetadata(controlName, metaMap);
    }
}
