/*
 * Certification group types with their drop-down values. "1" belongs to a committee org and "2" to
 * an administrative organization.
 */
package kd.tdc.tdcs.enums.certgroup;

/**
 * 认证组类型
 */
public enum TeamTypeEnum {
    /**
     * 专委会：认证组归属专委会组织（commorg）
     */
    COMM("1"),
    /**
     * 组织：认证组归属行政组织（group）
     */
    ORG("2");

    private final String number;

    TeamTypeEnum(String number) {
        this.number = number;
    }

    /**
     * 认证组类型下拉项的值
     *
     * @return 下拉项的值
     */
    public String getNumber() {
        return number;
    }
}
