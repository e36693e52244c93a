/* Stand-in for the platform's list column that holds no stored value; plugins give its text in packageData. */
package kd.bos.entity.list.column;

public class DynamicTextColumnDesc {

    private final String fieldKey;

    public DynamicTextColumnDesc(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
