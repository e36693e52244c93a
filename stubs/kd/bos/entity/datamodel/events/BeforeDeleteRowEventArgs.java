/* Stand-in for the platform's before-delete-row event. */
package kd.bos.entity.datamodel.events;

public class BeforeDeleteRowEventArgs {

    private final String entryKey;

    private final int[] rowIndexs;

    private boolean cancel;

    public BeforeDeleteRowEventArgs(String entryKey, int[] rowIndexs) {
        this.entryKey = entryKey;
        this.rowIndexs = rowIndexs;
    }

    public int[] getRowIndexs() {
        return rowIndexs;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
