/*
 * List plugin for reserve talents that sorts by group number by default and delegates column setup
 * to FormCommonService, passing the employee number field.
 */
package kd.tdc.tdcs.formplugin.web.talentpool.reservetalent;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tdc.tdcs.bussiness.application.formservice.FormCommonService;
import kd.tdc.tdcs.common.constants.talentpool.reservetalent.ReserveTalentConstant;

/**
 * <p> 储备人才列表</p>
 *
 */
public final class ReserveTalentF7List extends HRDataBaseList implements ReserveTalentConstant {

    /**
     * 过滤设置事件
     *
     * @param event 事件对象
     */
    @Override
    public void setFilter(SetFilterEvent event) {
        // super.setFilter runs first, so the order set below replaces any order it put on the
        // event.
        super.setFilter(event);
        // 设置默认排序
        event.setOrderBy("group.number asc");
    }

    /**
     * 设置列表列的事件监听
     *
     * @param args 事件对象
     */
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {

        FormCommonService formCommonService = new FormCommonService();
        // The base class's beforeCreateListColumns is not called; column creation rests on
        // FormCommonService, with employee.empnumber as the field passed.
        formCommonService.beforeCreateListColumns(args, "employee.empnumber");
    }
}
