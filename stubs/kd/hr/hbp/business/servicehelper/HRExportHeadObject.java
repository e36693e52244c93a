/* Stand-in for the HR layer's export column header: the row-map key of a column and its caption. */
package kd.hr.hbp.business.servicehelper;

public class HRExportHeadObject {

    private String key;

    private String name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
