/*
 * Reserve talent pool status. Each value carries its stored code and the StatusStyleEnum colors
 * for its label: "1" is green for in pool and "2" is gray for out of pool. Each also has a
 * localized name, and a lookup finds the constant from its code.
 */
package kd.tdc.tdcs.enums.talentpool;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;
import kd.tdc.tdcs.enums.common.StatusStyleEnum;

/**
 * 储备人才在池状态枚举
 */
public enum InPoolStatusEnum {

    /** 在池 */
    IN_POOL("1", StatusStyleEnum.GREEN),
    /** 已出池 */
    OUT_POOL("2", StatusStyleEnum.GRAY);

    private final String status;

    private final StatusStyleEnum styleEnum;

    InPoolStatusEnum(String status, StatusStyleEnum styleEnum) {
        this.status = status;
        this.styleEnum = styleEnum;
    }

    public String getStatus() {
        return status;
    }

    public StatusStyleEnum getStyleEnum() {
        return styleEnum;
    }

    /**
     * 状态名称
     *
     * @return 名称
     */
    public String getDesc() {
        // Every constant other than IN_POOL gets the out-of-pool name.
        if (this == IN_POOL) {
            return ResManager.loadKDString("在池", "InPoolStatusEnum_0", "tdc-tdcs-common");
        }
        return ResManager.loadKDString("已出池", "InPoolStatusEnum_1", "tdc-tdcs-common");
    }

    /**
     * 根据状态值获取枚举，找不到时返回 null
     *
     * @param status 状态值
     * @return 枚举
     */
    public static InPoolStatusEnum getEnumByStatus(String status) {
        // A null or unknown status returns null, so check the result before reading its style or
        // name.
        return Arrays.stream(values()).filter(item -> item.status.equals(status)).findFirst().orElse(null);
    }
}
