/* Stand-in for the platform's multi-base-data field editor. */
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
