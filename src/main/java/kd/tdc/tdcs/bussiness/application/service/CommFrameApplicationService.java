package kd.tdc.tdcs.bussiness.application.service;

/**
 * 专委会架构应用服务
 */
public class CommFrameApplicationService {
}
