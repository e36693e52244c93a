package kd.tdc.tdcs.common.constants.talentpool.reservetalent;

/**
 * 储备人才常量
 */
public interface ReserveTalentConstant {
}
