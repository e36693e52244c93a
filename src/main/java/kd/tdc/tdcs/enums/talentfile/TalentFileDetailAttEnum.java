/*
 * Maps each business object shown in the talent file attachment list to the date property read
 * from it. A lookup by object code returns null for codes not listed here.
 */
package kd.tdc.tdcs.enums.talentfile;

import java.util.Arrays;

/**
 * 人员档案详情附件列表枚举：附件列表的业务对象及其截止日期字段
 */
public enum TalentFileDetailAttEnum {

    /**
     * 入池单
     */
    TALP_ENTRYPOOLBILL("talp_entrypoolbill", "intopooldate"),

    /**
     * 出池单
     */
    TALP_EXITPOOLBILL("talp_exitpoolbill", "outofpooldate"),

    /**
     * 后备干部提名单（按任命状态分别取终止日期或任命完成时间）
     */
    CADM_NOMINATEBILL_LY("cadm_nominatebill_ly", "appointfinishedtime");

    private final String entityNumber;

    private final String property;

    TalentFileDetailAttEnum(String entityNumber, String property) {
        this.entityNumber = entityNumber;
        this.property = property;
    }

    public String getProperty() {
        return property;
    }

    /**
     * 根据业务对象编码获取枚举，未配置时返回null
     *
     * @param entityNumber 业务对象编码
     * @return 枚举
     */
    public static TalentFileDetailAttEnum getByEntityNumber(String entityNumber) {
        // Each constant's own code is the receiver of equals, so a null argument returns null
        // instead of throwing. Matching is exact and case-sensitive.
        return Arrays.stream(values()).filter(item -> item.entityNumber.equals(entityNumber)).findFirst()
                .orElse(null);
    }
}
