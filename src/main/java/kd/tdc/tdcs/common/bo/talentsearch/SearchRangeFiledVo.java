package kd.tdc.tdcs.common.bo.talentsearch;

/** 结果表头的筛选信息：由前端给出，随结果页数据原样回传 */
public class SearchRangeFiledVo {
}
