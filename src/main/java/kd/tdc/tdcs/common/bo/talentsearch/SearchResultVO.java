/*
 * Holds one talent search result row as plain getters and setters. The employee id, name and
 * number are kept as strings, and a boolean records the attention mark.
 */
package kd.tdc.tdcs.common.bo.talentsearch;

/** 人才搜索结果行 */
public class SearchResultVO {

    private String employeeId;
    private String name;
    private String number;
    /**
     * This is a primitive boolean, so a new row starts as false until setAttention(true) is
     * called.
     */
    private boolean attention;

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isAttention() {
        return attention;
    }

    public void setAttention(boolean attention) {
        this.attention = attention;
    }
}
