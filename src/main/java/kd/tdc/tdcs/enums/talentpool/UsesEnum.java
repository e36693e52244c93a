/*
 * Pool type usage values. FOR_NEW_POOL carries "1", which is read through getStatus.
 */
package kd.tdc.tdcs.enums.talentpool;

/**
 * 储备池类型用途枚举
 */
public enum UsesEnum {

    /**
     * 用于新建储备池
     */
    FOR_NEW_POOL("1");

    private final String status;

    UsesEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
