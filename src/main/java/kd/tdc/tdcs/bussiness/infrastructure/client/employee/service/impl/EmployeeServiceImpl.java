/*
 * Reads card fields for employees from hrpi_employee and reshapes them into one map per employee
 * id. INSTANCE is the single instance, and the private constructor allows no other. getCardField
 * runs one query for the whole id list and renames columns into the keys callers expect.
 */
package kd.tdc.tdcs.bussiness.infrastructure.client.employee.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tdc.tdcs.bussiness.infrastructure.client.employee.service.IEmployeeService;

/**
 * 员工信息客户端服务实现：从员工档案读取人员卡片字段
 */
public final class EmployeeServiceImpl implements IEmployeeService {

    public static final IEmployeeService INSTANCE = new EmployeeServiceImpl();

    private static final String EMPLOYEE = "hrpi_employee";

    /**
     * Reference fields such as gender and company are selected bare, so the flat rows hold their
     * ids; position and job select the referenced name instead.
     */
    private static final String CARD_FIELDS = "id,name,empnumber,headsculpture,gender,education,comserviceyear,company,"
            + "adminorg,position.name,job.name";

    private EmployeeServiceImpl() {
    }

    @Override
    public Map<Long, Map<String, Object>> getCardField(List<Long> employeeIds) {
        Map<Long, Map<String, Object>> result = new HashMap<>(16);
        // A null or empty list returns an empty mutable map without querying.
        if (employeeIds == null || employeeIds.isEmpty()) {
            return result;
        }
        for (DynamicObject emp : QueryServiceHelper.query(EMPLOYEE, CARD_FIELDS, new QFilter[] {new QFilter("id", "in", employeeIds)})) {
            Map<String, Object> card = new HashMap<>(16);
            // Keys differ from columns where needed: empnumber is exposed as number, and id-valued
            // references gain an _id suffix.
            card.put("name", emp.getString("name"));
            card.put("number", emp.getString("empnumber"));
            card.put("headsculpture", emp.getString("headsculpture"));
            card.put("comserviceyear", emp.get("comserviceyear"));
            card.put("gender_id", emp.getLong("gender"));
            card.put("education_id", emp.getLong("education"));
            card.put("company_id", emp.getLong("company"));
            card.put("adminorg_id", emp.getLong("adminorg"));
            card.put("position", emp.getString("position.name"));
            card.put("job", emp.getString("job.name"));
            // Ids not found in hrpi_employee get no entry, so the map can have fewer keys than the
            // input list has ids.
            result.put(emp.getLong("id"), card);
        }
        return result;
    }
}
