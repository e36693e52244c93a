package kd.tdc.tdcs.bussiness.application.service;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.enums.talentpool.InPoolStatusEnum;

/**
 * 人才池应用服务
 */
public class TalentPoolApplicationService {

    private static final HRBaseServiceHelper RESERVE_TALENT_HELPER = new HRBaseServiceHelper("tdcs_reservetalent");

    /**
     * 按入池日期重算在池储备人才的在池天数并保存
     */
    public void refreshInPoolTime() {
        DynamicObject[] talents = RESERVE_TALENT_HELPER.query("id,intopooldate,inpooltime",
                new QFilter[] {new QFilter("inpoolstatus", "=", InPoolStatusEnum.IN_POOL.getStatus())});
        LocalDate today = LocalDate.now();
        for (DynamicObject talent : talents) {
            Date intoPoolDate = talent.getDate("intopooldate");
            if (intoPoolDate == null) {
                continue;
            }
            LocalDate from = intoPoolDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            talent.set("inpooltime", (int) ChronoUnit.DAYS.between(from, today));
        }
        RESERVE_TALENT_HELPER.update(talents);
    }
}
