/*
 * Committee member status values. Exited members carry "0", which is read through getNumber.
 */
package kd.tdc.tdcs.enums.commorg;

/**
 * 专委会成员状态
 */
public enum CommUserStatusEnum {

    /**
     * 已退出
     */
    EXIT("0");

    private final String number;

    CommUserStatusEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
