/* Stand-in for the platform's list column: the field it shows and whether it is the link that opens the record. */
package kd.bos.list;

public class ListColumn {

    private final String listFieldKey;

    private boolean hyperlink;

    public ListColumn(String listFieldKey) {
        this.listFieldKey = listFieldKey;
        this.hyperlink = "number".equals(listFieldKey) || "billno".equals(listFieldKey);
    }

    public String getListFieldKey() {
        return listFieldKey;
    }

    public boolean isHyperlink() {
        return hyperlink;
    }

    public void setHyperlink(boolean hyperlink) {
        this.hyperlink = hyperlink;
    }
}
