/* Stand-in for the HR smart-search enum FilterFieldTypeEnum. */
package kd.hr.hbp.common.enums.smartsearch;

public enum FilterFieldTypeEnum {
    LABEL("label");

    private final String value;

    FilterFieldTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
