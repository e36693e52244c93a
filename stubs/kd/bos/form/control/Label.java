/* Stand-in for the platform's label: its text is kept on the view. */
package kd.bos.form.control;

public class Label extends Control {

    public void setText(String text) {
        view.updateControlMetadata(key, java.util.Collections.singletonMap("text", text));
    }

    public String getText() {
        Object text = ((kd.bos.mvc.form.FormView) view).getControlMetadata(key).get("text");
        return text == null ? null : text.toString();
    }
}
