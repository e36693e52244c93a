package kd.tdc.tdcs.common.constants;

/**
 * 批量确认弹窗常量：确认弹窗插件实现此接口，各弹窗用到的键名由插件自身声明
 */
public interface ConfirmConstants {
}
