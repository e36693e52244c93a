/* Stand-in for the platform's list filter column: a field and its default values. */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterColumn {

    private final String fieldName;

    private List<Object> defaultValues = new ArrayList<>();

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<Object> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(List<?> defaultValues) {
        this.defaultValues = new ArrayList<>(defaultValues);
    }

    public void setDefaultValues(Object... defaultValues) {
        this.defaultValues = new ArrayList<>(List.of(defaultValues));
    }

    public void setDefaultValue(String value) {
        defaultValues = new ArrayList<>(List.of(value));
    }
}
