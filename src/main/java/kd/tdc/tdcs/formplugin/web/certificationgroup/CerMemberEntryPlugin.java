/*
 * Backs a list dialog for picking certification-group members. Each click on the ok or close
 * button records which one was used in the shared result map. When the dialog closes, the selected
 * rows are reloaded from tdcs_certmemberentry and packed into that same map for the parent form.
 * Selected entries are split by their isemp flag into a "0" list and a "1" list, and are also
 * copied in full to allMembers. The list shows only rows whose userstatus is 1, and a confirm with
 * more than 20 selected rows is cancelled.
 */
package kd.tdc.tdcs.formplugin.web.certificationgroup;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;

/**
 * 认证小组-添加成员插件
 */

public final class CerMemberEntryPlugin extends AbstractListPlugin {

    private final HRBaseServiceHelper CERMEM_HELPER = new HRBaseServiceHelper("tdcs_certmemberentry");
    /**
     * Shared by the click handlers and beforeClosed: the handlers put the btn key, and
     * beforeClosed adds the selection data and sends the whole map to the parent. So btn holds
     * whichever button or hyperlink was clicked last before closing.
     */
    private Map<String, Object> result = new NullableConcurrentHashMap();

    /**
     * 监听列表点击事件
     *
     * @param evt EventObject
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Row clicks on billlistap and clicks on btnok and btnclose are routed to this plugin;
        // without these registrations beforeClick would never see the two buttons.
        BillList billList = this.getView().getControl("billlistap");
        billList.addListRowClickListener(this);
        this.addClickListeners("btnok");
        this.addClickListeners("btnclose");
    }

    /***
     * 组装选中数据
     * 界面关闭时操作
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // These keys drive the query below and are also returned unchanged under pkIds.
        Object[] pkIds = this.getSelectedRows().getPrimaryKeyValues();
        String selectFields = "id,employee,employee.id,ctteeper,ctteeper.name,ctteeper.employee,source,isemp,ctteeper.bosuser,membername,membernumber,uniquekey";
        //查询选中行的信息
        DynamicObject[] dynamicObjects = CERMEM_HELPER.query(selectFields, new QFilter[]{new QFilter("id", "in", pkIds)});
        // Names and numbers keep the query's row order and are joined with semicolons further
        // down; for example, two rows named A and B give name "A;B".
        List<String> nameList = Arrays.stream(dynamicObjects).map(row -> row.getString("membername")).collect(Collectors.toList());
        List<String> numberList = Arrays.stream(dynamicObjects).map(row -> row.getString("membernumber")).collect(Collectors.toList());
        // Rows whose isemp text is "0" become one map each. The ctteeper.isemp check decides
        // whether the employee id or the bosuser id, name and number are stored next to the member
        // name and number. The two branches are exclusive, so each map gets exactly one of these
        // sets.
        List<Map<String, String>> ctteeperList = Arrays.stream(dynamicObjects).filter(dynamicObject -> "0".equals(dynamicObject.getString("isemp"))).map(dynamicObject -> {
            Map<String, String> ctteeperMap = new HashMap<>();
            ctteeperMap.put("ctteeper", dynamicObject.getString("ctteeper.id"));
            if (dynamicObject.getBoolean("ctteeper.isemp")) {
                ctteeperMap.put("employeeid", dynamicObject.getString("employee.id"));
                ctteeperMap.put("ctteeperName", dynamicObject.getString("membername"));
                ctteeperMap.put("ctteeperNum", dynamicObject.getString("membernumber"));
                ctteeperMap.put("ctteeperEmpId", dynamicObject.getString("employee.id"));
            }
            if (!dynamicObject.getBoolean("ctteeper.isemp")) {
                ctteeperMap.put("ctteeperName", dynamicObject.getString("membername"));
                ctteeperMap.put("ctteeperNum", dynamicObject.getString("membernumber"));
                ctteeperMap.put("ctteeperBosUserId", dynamicObject.getString("ctteeper.bosuser.id"));
                ctteeperMap.put("ctteeperBosUserName", dynamicObject.getString("ctteeper.bosuser.name"));
                ctteeperMap.put("ctteeperBosUserNumber", dynamicObject.getString("ctteeper.bosuser.number"));
            }
            ctteeperMap.put("uniquekey", dynamicObject.getString("uniquekey"));
            ctteeperMap.put("entryid", dynamicObject.getString("id"));
            return ctteeperMap;
        }).collect(Collectors.toList());
        // Rows whose isemp is "1" are returned under employee with employee id, name, number,
        // entry id and uniquekey. Rows with any other isemp value land in neither list.
        List<Map<String, String>> employeeList = Arrays.stream(dynamicObjects).filter(dynamicObject -> "1".equals(dynamicObject.getString("isemp"))).map(dynamicObject -> {
            Map<String, String> employeeMap = new HashMap<>();
            employeeMap.put("employee", dynamicObject.getString("employee.id"));
            employeeMap.put("employeeId", dynamicObject.getString("employee.id"));
            employeeMap.put("empLoyeeName", dynamicObject.getString("membername"));
            employeeMap.put("empLoyeeNum", dynamicObject.getString("membernumber"));
            employeeMap.put("entryid", dynamicObject.getString("id"));
            employeeMap.put("uniquekey", dynamicObject.getString("uniquekey"));
            return employeeMap;
        }).collect(Collectors.toList());

        //全部成员(员工+评委)
        List<Map<String, String>> allMembers = Arrays.stream(dynamicObjects).map(dynamicObject -> {
            Map<String, String> memberMap = new HashMap<>(16);
            memberMap.put("employee", dynamicObject.getString("employee.id"));
            memberMap.put("employeeId", dynamicObject.getString("employee.id"));
            memberMap.put("memberName", dynamicObject.getString("membername"));
            memberMap.put("memberNumber", dynamicObject.getString("membernumber"));
            memberMap.put("entryid", dynamicObject.getString("id"));
            memberMap.put("ctteeper", dynamicObject.getString("ctteeper.id"));
            memberMap.put("ctteeperBosUserId", dynamicObject.getString("ctteeper.bosuser.id"));
            memberMap.put("isemp", dynamicObject.getString("isemp"));
            return memberMap;
        }).collect(Collectors.toList());

        result.put("pkIds", pkIds);
        result.put("name", String.join(";", nameList));
        result.put("number", String.join(";", numberList));
        result.put("ctteeper", ctteeperList);
        result.put("employee", employeeList);
        result.put("allMembers", allMembers);
        // Besides the selection, the map carries btn as set by the last click, so the parent can
        // tell a confirm from a close.
        this.getView().returnDataToParent(result);
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control control = (Control) evt.getSource();
        // Only a confirm is limited. With 21 selected rows the tip is shown, the click is
        // cancelled and btn keeps its earlier value. Any number of rows may be taken with the
        // close button.
        if (HRStringUtils.equals("btnok", control.getKey()) && getSelectedRows().size() > 20) {
            this.getView().showTipNotification(ResManager.loadKDString("最多可安排20位评委。", "CerMemberEntryPlugin_0", "tdc-tdcs-formplugin"));
            evt.setCancel(true);
            return;
        }
        // Any control other than btnok is recorded as btnclose, since only those two buttons are
        // registered for clicks here.
        String opBtn = HRStringUtils.equals("btnok", control.getKey()) ? "btnok" : "btnclose";
        result.put("btn", opBtn);

    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // A hyperlink click in the list counts as confirming, so beforeClosed reports btnok
        // without going through the 20-row check.
        result.put("btn", "btnok");
    }

    /**
     * 设置过滤条件
     *
     * @param e SetFilterEvent
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> listQFilter = e.getQFilters();
        //限制当前查询有效的用户
        QFilter userFilter = new QFilter("userstatus", "=", "1");
        listQFilter.add(userFilter);
    }
}
