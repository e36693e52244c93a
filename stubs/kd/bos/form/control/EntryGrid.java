/* Stand-in for the platform's entry grid: its selected rows and hyperlink listeners. */
package kd.bos.form.control;

import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {

    private int[] selectRows = new int[0];

    public void addHyperClickListener(HyperLinkClickListener listener) {
        addListener(listener);
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int[] rows) {
        selectRows = rows;
    }

    public void selectRows(int row) {
        selectRows = new int[] {row};
    }
}
