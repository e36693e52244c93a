/*
 * Maps pool application type codes "1" to "4" to the bill page opened for single or batch entry
 * and exit. A reverse lookup finds the constant from its code.
 */
package kd.tdc.tdcs.enums.talentpool;

import java.util.Arrays;

/**
 * 出入池申请类型枚举：申请类型对应的单据页面
 */
public enum ApplyTypeEnum {

    /** 入池申请 */
    IN_POOL_PAGE("1", "talp_entrypoolbill"),
    /** 出池申请 */
    OUT_POOL_PAGE("2", "talp_exitpoolbill"),
    /** 批量入池申请 */
    BATCH_IN_POOL_PAGE("3", "talp_bentrypoolbill"),
    /** 批量出池申请 */
    BATCH_OUT_POOL_PAGE("4", "talp_bexitpoolbill");

    private final String applyType;

    private final String metaPage;

    ApplyTypeEnum(String applyType, String metaPage) {
        this.applyType = applyType;
        this.metaPage = metaPage;
    }

    public String getApplyType() {
        return applyType;
    }

    public String getMetaPage() {
        return metaPage;
    }

    /**
     * 根据申请类型获取枚举，找不到时返回 null
     *
     * @param applyType 申请类型
     * @return 枚举
     */
    public static ApplyTypeEnum getEnumByApplyType(String applyType) {
        // Matching is an exact string comparison, so null, unknown codes or forms such as "01"
        // return null. Check the result before calling getMetaPage.
        return Arrays.stream(values()).filter(item -> item.applyType.equals(applyType)).findFirst().orElse(null);
    }
}
