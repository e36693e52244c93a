/* Stand-in for the platform's DecimalEdit field editor. */
package kd.bos.form.field;

public class DecimalEdit extends FieldEdit {
}
