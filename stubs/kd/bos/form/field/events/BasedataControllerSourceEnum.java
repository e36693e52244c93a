/* Stand-in for the platform's base-data query sources. */
package kd.bos.form.field.events;

public enum BasedataControllerSourceEnum {
    F7, FUZZY, LIST, IMPORT, API
}
