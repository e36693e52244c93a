/* Stand-in for the platform's design-time flex panel: a key and its items. */
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;

public class FlexPanelAp {

    private String key;
    private final List<Object> items = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<Object> getItems() {
        return items;
    }
}
