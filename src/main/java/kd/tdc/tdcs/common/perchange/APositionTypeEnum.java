/*
 * Two appointment kinds, position and job. Each returns a localized display name loaded through
 * ResManager from the tdc-tdcs-common resource project.
 */
package kd.tdc.tdcs.common.perchange;

import kd.bos.dataentity.resource.ResManager;

/**
 * 任职类型枚举：岗位、职务
 */
public enum APositionTypeEnum {

    /** 岗位 */
    POSITION,
    /** 职务 */
    JOB;

    /**
     * 类型名称
     *
     * @return 名称
     */
    public String getDesc() {
        // Every constant other than POSITION falls through to the job label.
        if (this == POSITION) {
            return ResManager.loadKDString("岗位", "APositionTypeEnum_0", "tdc-tdcs-common");
        }
        return ResManager.loadKDString("职务", "APositionTypeEnum_1", "tdc-tdcs-common");
    }
}
