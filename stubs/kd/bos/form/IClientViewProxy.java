/* Stand-in for the platform's client proxy: sets a property of a front-end control. */
package kd.bos.form;

public interface IClientViewProxy {

    void setEntryProperty(String key, String property, Object value);
}
