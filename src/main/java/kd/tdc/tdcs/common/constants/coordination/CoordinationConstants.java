package kd.tdc.tdcs.common.constants.coordination;

/**
 * 协同配置常量
 */
public interface CoordinationConstants {
    /**
     * 干部档案（tdcs_talentfile）的协同业务对象（hrcs_coordbizobject81）预置数据主键
     */
    Long COORD_BIZ_OBJECT_ID = 1850000000000000081L;
}
