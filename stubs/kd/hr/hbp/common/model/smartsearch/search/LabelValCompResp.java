/* Stand-in for one HR smart-search completion: a label value with the label it belongs to. */
package kd.hr.hbp.common.model.smartsearch.search;

public class LabelValCompResp {

    private final Long id;
    private final String value;
    private final String fieldAlias;

    public LabelValCompResp(Long id, String value, String fieldAlias) {
        this.id = id;
        this.value = value;
        this.fieldAlias = fieldAlias;
    }

    public Long getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }
}
