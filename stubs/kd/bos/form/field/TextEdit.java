/* Stand-in for the platform's TextEdit field editor. */
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}
