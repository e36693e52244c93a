package kd.tdc.tdcs.common.bo.talentsearch;

import java.util.List;

/** 结果表头的筛选信息 */
public class SearchRangeFiledVo {

    private String fieldAlias;
    private List<String> values;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }
}
