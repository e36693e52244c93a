/* Stand-in for the platform's DateEdit field editor. */
package kd.bos.form.field;

public class DateEdit extends FieldEdit {
}
