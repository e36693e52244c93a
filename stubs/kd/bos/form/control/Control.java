/* Stand-in for the platform's control: a key on a view, with the listeners registered on it. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;

public class Control {

    protected String key;

    protected IFormView view;

    private final List<Object> listeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        listeners.add(listener);
    }

    public void addItemClickListener(ItemClickListener listener) {
        listeners.add(listener);
    }

    /** 任一类型的监听（替身内部登记用） */
    public void addListener(Object listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** 去掉全部监听（新请求的插件重新登记） */
    public void clearListeners() {
        listeners.clear();
    }

    /** 某类型的监听者（替身驱动分发事件用） */
    public <T> List<T> getListeners(Class<T> type) {
        List<T> list = new ArrayList<>();
        listeners.stream().filter(type::isInstance).map(type::cast).forEach(list::add);
        return list;
    }

    public void setVisible(Boolean visible) {
        view.setVisible(visible, key);
    }
}
