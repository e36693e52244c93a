/*
 * Sources of certification group members, each mapped to its drop-down value. "1" takes committee
 * members and "2" takes other employees.
 */
package kd.tdc.tdcs.enums.certgroup;

/**
 * 认证组成员来源
 */
public enum CertMemberSourceEnum {
    /**
     * 同事关联人选：成员取自专委会成员（ctteeper）
     */
    COMM("1"),
    /**
     * 其他人员：成员取自员工（employee）
     */
    OTHER("2");

    private final String number;

    CertMemberSourceEnum(String number) {
        this.number = number;
    }

    /**
     * 成员来源下拉项的值
     *
     * @return 下拉项的值
     */
    public String getNumber() {
        return number;
    }
}
