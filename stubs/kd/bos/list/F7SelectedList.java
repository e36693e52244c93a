/* Stand-in for the platform's F7 selected-items panel of a lookup list. */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class F7SelectedList extends Control {

    private final List<Object> items = new ArrayList<>();

    public void removeAllItems() {
        items.clear();
    }

    /** 前端清空已选项 */
    public void removeAllItemsByClient() {
        items.clear();
    }

    public List<Object> getItems() {
        return items;
    }
}
