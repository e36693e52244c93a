package kd.tdc.tdcs.bussiness.infrastructure.client.employee.service;

import java.util.List;
import java.util.Map;

import kd.tdc.tdcs.bussiness.infrastructure.client.employee.service.impl.EmployeeServiceImpl;

/**
 * 员工信息客户端服务
 */
public interface IEmployeeService {

    /**
     * 获取服务实例
     *
     * @return 服务实例
     */
    static IEmployeeService getInstance() {
        return EmployeeServiceImpl.INSTANCE;
    }

    /**
     * 查询员工卡片信息
     *
     * @param employeeIds 员工 id
     * @return 员工 id -> 卡片字段（education_id、comserviceyear、gender_id、headsculpture、number、name、company_id、
     *         adminorg_id、position、job）
     */
    Map<Long, Map<String, Object>> getCardField(List<Long> employeeIds);
}
