/* Stand-in for the platform's event before a list builds its columns. */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public class BeforeCreateListColumnsArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final List<Object> listColumns = new ArrayList<>();

    public BeforeCreateListColumnsArgs(Object source) {
        super(source);
    }

    public List<Object> getListColumns() {
        return listColumns;
    }

    public void addListColumn(Object column) {
        listColumns.add(column);
    }
}
