/* Stand-in for the HR smart-search enum SearchCategoryEnum. */
package kd.hr.hbp.common.enums.smartsearch;

public enum SearchCategoryEnum {
    PHRASE_SEARCH("1"), WORD_SEG_SEARCH("2");

    private final String value;

    SearchCategoryEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
