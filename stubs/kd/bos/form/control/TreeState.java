/* Stand-in for the platform's tree state: the nodes the user ticked. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

public class TreeState {

    private final List<String> selected;

    public TreeState(List<String> selected) {
        this.selected = selected;
    }

    public List<String> getSelectedNodeId() {
        return new ArrayList<>(selected);
    }
}
