/* Stand-in for the platform's design-time control style: margin and padding. */
package kd.bos.metadata.form;

public class Style {

    private Margin margin;
    private Padding padding;

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public void setPadding(Padding padding) {
        this.padding = padding;
    }
}
