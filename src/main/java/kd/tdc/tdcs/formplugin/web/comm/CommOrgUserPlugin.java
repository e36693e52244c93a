/*
 * Backs the committee member edit form. It switches between employee fields and external-person
 * fields according to isemp, and filters the role and system-user pickers. Role entry rows are
 * added or edited through a modal form, and deleted in place. Saving without any role is
 * cancelled. In history-change mode, rows that already existed cannot be deleted; this relies on
 * the count stored in page cache key roleEntryNum. beforeBindData prefills the committee and then
 * clears the changed flag, so that setup writes are not treated as user edits.
 */
package kd.tdc.tdcs.formplugin.web.comm;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tdc.tdcs.bussiness.domain.commorg.service.CommOrgUserDomainService;
import kd.tdc.tdcs.common.util.CommUtils;

/**
 * description: 专业委会成员编辑
 *
 */
public final class CommOrgUserPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject eventObject) {
        // Registers this plugin for both pickers; beforeF7Select tells them apart by property
        // name.
        super.registerListener(eventObject);
        BasedataEdit commRole = this.getControl("commrole");
        commRole.addBeforeF7SelectListener(this);
        BasedataEdit bosUser = this.getControl("bosuser");
        bosUser.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        CommOrgUserDomainService commOrgUserService = new CommOrgUserDomainService();
        // 将获取的专业委会信息赋值
        Object commOrg = this.getView().getFormShowParameter().getCustomParam("commOrgId");
        // commOrgId is only present when the form was opened with it, such as from
        // CommOrgUserListPlugin.beforeShowBill; otherwise comm keeps its loaded value.
        if (commOrg != null) {
            this.getModel().setValue("comm", commOrg);
        }
        // showIsEmp clears the fields of the inactive type, so it runs before
        // setDataChanged(false) to avoid marking the form dirty.
        showIsEmp();
        // 检查姓名是否修改
        commOrgUserService.checkNameIsChange(this.getModel().getDataEntity().getLong("id"));
        // 按生效日期倒序排列角色分配分录
        CommUtils.sortRoleEntryByEffectDateDesc(getModel(), getView());
        // 重置数据变更标识
        this.getModel().setDataChanged(false);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 记下打开时已有的角色行数，历史变更页面据此禁止删除已有行
        this.getView().getPageCache().put("roleEntryNum",
            String.valueOf(this.getModel().getEntryRowCount("roleentry")));
    }

    /**
     * 判断页面是否由历史变更操作打开。
     *
     * @return fromPage为fromHisAction->true   否则->false
     */
    private boolean isChangePage() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object fromPageValue = customParams.get("fromPage");
        // True only when fromPage is present and its string form equals "fromHisAction".
        return fromPageValue != null && "fromHisAction".equals(fromPageValue.toString());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        // 是否员工
        if (HRStringUtils.equals(name, "isemp")) {
            showIsEmp();
        }
    }

    /**
     * 如果类型为内部就显示员工 反之显示专家姓名等一些信息
     */
    private void showIsEmp() {
        // Only "1" counts as employee; null or any other value selects the external-person fields.
        boolean isEmp = HRStringUtils.equals((String)getModel().getValue("isemp"), "1");
        IFormView view = this.getView();
        view.setVisible(isEmp, new String[] {"employee"});
        view.setVisible(!isEmp, new String[] {"name", "phonenum", "email", "country", "bosuser"});
        // The inactive type is cleared on every call, including during binding. For example,
        // switching isemp from "1" to "0" empties employee and makes name and phonenum mandatory.
        if (isEmp) {
            this.getModel().setValue("name", null);
            this.getModel().setValue("phonenum", null);
            this.getModel().setValue("email", null);
            this.getModel().setValue("country", null);
            this.getModel().setValue("bosuser", null);
        } else {
            this.getModel().setValue("employee", null);
        }
        // 根据类型设置必录项
        BasedataEdit employee = view.getControl("employee");
        TextEdit name = view.getControl("name");
        TextEdit phone = view.getControl("phonenum");
        employee.setMustInput(isEmp);
        name.setMustInput(!isEmp);
        phone.setMustInput(!isEmp);
    }

    public void beforeDeleteRow(BeforeDeleteRowEventArgs args) {
        boolean changePage = isChangePage();
        //历史变更页面不允许删除已有角色行
        if (changePage) {
            int[] rowIndexs = args.getRowIndexs();
            // roleEntryNum holds the number of rows the page opened with (afterBindData). With a
            // value of 3, deleting index 2 is cancelled and deleting index 3 is allowed.
            Integer oldNum = Integer.parseInt(this.getView().getPageCache().get("roleEntryNum"));
            for (int i : rowIndexs) {
                if (i <= oldNum - 1) {
                    this.getView().showErrorNotification(ResManager.loadKDString("无法删除已存在的专委会角色。",
                        "CommOrgUserPlugin_2", "tdc-tdcs-formplugin", new Object[0]));
                    args.setCancel(true);
                }
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 当前操作
        FormOperate formOperate = (FormOperate)args.getSource();
        // 点击的按钮
        String opKey = formOperate.getOperateKey();
        if ("save".equals(opKey)) {
            // 获取角色分配的分录集合
            DynamicObjectCollection roleentry =
                this.getModel().getDataEntity(true).getDynamicObjectCollection("roleentry");
            // Saving with an empty role entry list is cancelled with an error.
            if (roleentry.isEmpty()) {
                String errorMsg = ResManager.loadKDString("请为成员分配至少一个角色。", "CommOrgUserPlugin_1", "tdc-tdcs-formplugin",
                    new Object[0]);
                this.getView().showErrorNotification(errorMsg);
                args.setCancel(true);
            }
        }
        if ("addentry".equals(opKey) || "editentry".equals(opKey)) {
            // addentry and editentry always open the modal role entry form instead of running the
            // standard operation. The opflag param tells that form which mode it is in, and the
            // close callback uses the operation key as its action id.
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("tdcs_commonuser_entry");
            if ("editentry".equals(opKey)) {
                showParameter.setCaption(ResManager.loadKDString("编辑成员角色", "CommOrgUserPlugin_4", "tdc-tdcs-formplugin",
                    new Object[0]));
                showParameter.setCustomParam("opflag", "editentry");
            } else {
                showParameter.setCaption(ResManager.loadKDString("添加成员角色", "CommOrgUserPlugin_5", "tdc-tdcs-formplugin",
                    new Object[0]));
                showParameter.setCustomParam("opflag", "addentry");
            }
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCloseCallBack(new CloseCallBack(this, opKey));
            this.getView().showForm(showParameter);
            args.setCancel(true);
        }
        if ("delentry".equals(opKey)) {
            IDataModel curDataModel = this.getModel();
            // Deletes the focused row directly and then cancels the standard operation, so the row
            // is not removed twice.
            int index = curDataModel.getEntryCurrentRowIndex("roleentry");
            curDataModel.deleteEntryRow("roleentry", index);
            // 重新获取角色分录
            DynamicObjectCollection entryentity = this.getModel().getEntryEntity("roleentry");
            //将最后一行标记为最新数据
            if (HRCollUtil.isNotEmpty(entryentity)) {
                // After a deletion, the last remaining row is flagged islastdata. For example,
                // with three rows, deleting index 1 leaves two rows and flags the row now at index
                // 1.
                entryentity.get(entryentity.size() - 1).set("islastdata", Boolean.TRUE);
            }
            this.getView().updateView("roleentry");
            args.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        //操作
        String operateKey = args.getOperateKey();
        boolean success = args.getOperationResult() == null || args.getOperationResult().isSuccess();
        // A successful newentry marks the row at index 0 as main ("1") and any other new row as
        // not main ("0").
        if (success && operateKey.equals("newentry")) {
            //获取当前行索引
            int rowIndex = this.getModel().getEntryCurrentRowIndex("roleentry");
            //不等于0表示不是第一行
            if (rowIndex != 0) {
                //设置为非主角色
                this.getModel().setValue("ismain","0",rowIndex);
            }else {
                //设置为主角色
                this.getModel().setValue("ismain","1",rowIndex);
            }

        }
        // 保存成功后刷新界面
        else if (success && operateKey.equals("save")) {
            // A successful save redraws the whole view.
            this.getView().updateView();
        }
        // 确认变更成功后切换为查看状态并隐藏历史版本按钮
        if (("confirmchangenoaudit".equals(operateKey) || "confirmchange".equals(operateKey))
            && args.getOperationResult().isSuccess()) {
            ((IBillView)this.getView()).setBillStatus(BillOperationStatus.VIEW);
            // Runs only after a successful confirmchange or confirmchangenoaudit; the form
            // switches to view status and the history version button is hidden.
            this.getView().setVisible(Boolean.FALSE, new String[] {"hisversionbtn"});
        }
    }

    /**
     * 过滤选择角色与用户的下拉框
     * @param beforeF7SelectEvent 选择下拉框触发的事件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if (HRStringUtils.equals(name, "commrole")) {
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            ListFilterParameter listFilterParameter = showParameter.getListFilterParameter();
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("roleentry");
            // Excludes roles the member already holds that are still valid, meaning roles with no
            // expiry date or an expiry date not before today. A role that expired yesterday can be
            // picked again; one expiring today cannot.
            Date now = HRDateTimeUtils.dateFormatDate(new Date());
            List<Long> commRoleId = entryEntity.stream()
                .filter((d -> d.getDate("roleexpiredate") == null || now.compareTo(d.getDate("roleexpiredate")) <= 0))
                .map(item -> item.getLong("commrole.id")).collect(Collectors.toList());
            // The id exclusion is always added, and the committee filter below is added only when
            // comm is set.
            QFilter qFilter = new QFilter("id", "not in", commRoleId);
            listFilterParameter.getQFilters().add(qFilter);
            // 求出当前界面的专委会
            DynamicObject comm = (DynamicObject)this.getModel().getValue("comm");
            // 界面专委会不为空时
            if (comm != null) {
                // 角色专委会为当前成员界面的专委会
                QFilter currentCommFilter = new QFilter("commorg.fbasedataid", "in",
                    Lists.newArrayList(comm.getLong("id")));
                // 或者角色专委会为空
                QFilter allFilter = new QFilter("commorg.fbasedataid", "is null", null);
                // Allows roles whose commorg includes the current committee, or roles with no
                // committee at all.
                QFilter commFilter = currentCommFilter.or(allFilter);
                listFilterParameter.getQFilters().add(commFilter);
            }
        }
        if (HRStringUtils.equals(name, "bosuser")) {
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            ListFilterParameter listFilterParameter = showParameter.getListFilterParameter();
            // The system user picker hides users whose source is "HR".
            QFilter qFilter = new QFilter("source", "!=", "HR");
            listFilterParameter.getQFilters().add(qFilter);
        }
    }
}
