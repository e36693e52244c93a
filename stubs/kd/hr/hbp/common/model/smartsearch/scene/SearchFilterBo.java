/* Stand-in for one filter field of an HR smart-search scene. */
package kd.hr.hbp.common.model.smartsearch.scene;

public class SearchFilterBo {

    private final String fieldAlias;
    private final String fieldName;
    private final String filedType;
    private final String realEntityNumber;
    private final String groupName;

    public SearchFilterBo(String fieldAlias, String fieldName, String filedType, String realEntityNumber,
        String groupName) {
        this.fieldAlias = fieldAlias;
        this.fieldName = fieldName;
        this.filedType = filedType;
        this.realEntityNumber = realEntityNumber;
        this.groupName = groupName;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFiledType() {
        return filedType;
    }

    public String getRealEntityNumber() {
        return realEntityNumber;
    }

    public String getGroupName() {
        return groupName;
    }
}
