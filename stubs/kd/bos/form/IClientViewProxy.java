/* Stand-in for the platform's client proxy: sets a property of a front-end control, sends actions to the browser. */
package kd.bos.form;

public interface IClientViewProxy {

    void setEntryProperty(String key, String property, Object value);

    void addAction(String actionName, Object param);
}
