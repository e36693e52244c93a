/*
 * Drives the certification group edit form, whose member entry certcentry is split into a grid of
 * active members and a grid of quit members (quitcertcentry). The split runs after data is bound
 * and again after a successful save, save-and-new, submit or audit. It keeps the active
 * certcentry rows there and moves the others after the rows the quit grid already holds. Adding or editing a member
 * opens the modal tdcs_certmember form with the identifiers of members already listed, and
 * closedCallBack writes that form's returned data back into one certcentry row. The team type
 * decides whether commorg or group is shown and required, and total is set from the certcentry row
 * count before save or submit.
 */
package kd.tdc.tdcs.formplugin.web.certificationgroup;

import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tdc.tdcs.bussiness.application.formservice.FormCommonService;
import kd.tdc.tdcs.bussiness.application.service.CommOrgApplicationService;
import kd.tdc.tdcs.common.util.CommUtils;
import kd.tdc.tdcs.common.util.CommonUtils;
import kd.tdc.tdcs.enums.certgroup.CertMemberSourceEnum;
import kd.tdc.tdcs.enums.certgroup.TeamTypeEnum;

/**
 * @description: 认证组插件
 */

public final class CertificationGroupPlugin extends HRDataBaseEdit implements HyperLinkClickListener  {
    /**
     * Used only when a member form returns a source that matches neither known member source.
     */
    private static final Log logger = LogFactory.getLog(CertificationGroupPlugin.class);


    /**
     * Action id for the close callback registered in createBaseParameter; closedCallBack ignores
     * any return that carries a different id.
     */
    private static final String CERT_MEMBER = "certMember";
    private static final String PERSON_ID = "personId";
    /*传给成员弹窗的分录中已有成员的员工标识  */
    private static final String EMPLOYEE_ID = "employeeId";
    private static final String ENTRYENTITY_ID = "entryentity_id";
    /**
     * Toolbar item key that opens the member form with no row index, so the callback appends a new
     * row.
     */
    private final static String ADDENTRY = "addentry";

    /**
     * Column keys of certcentry, in exactly the order of the values passed to addRow in
     * setTableValueSetter; reordering or adding a key without changing addRow shifts every value
     * into the wrong column. The "id" column receives the same entry id as "entryid".
     */
    private static final String[] fields = { "membername","membernumber","certmbrrole","source","isemp","remark","employee","ctteeper","userstatus","entryid","id","uniquekey"};
    /**
     * Keys for quitcertcentry, matched position by position with fields, so the same addRow
     * argument list fills either grid.
     */
    private static final String[] quitFields = { "quitmembername","quitmembernumber","quitcertmbrrole","quitsource","quitisemp","quitremark","quitperson","quitctteeper","quituserstatus","quitentryid","id","quituniquekey"};

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Hyperlink clicks on certcentry cells reach hyperLinkClick, which reacts only to
        // membername.
        EntryGrid perEntry = this.getView().getControl("certcentry");
        perEntry.addHyperClickListener(this);
        // Routes clicks on this toolbar to itemClick, where the addentry button is handled.
        Toolbar toolbar = this.getView().getControl("advcontoolbarap");
        toolbar.addItemClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject eve) {

    }

    @Override
    public void afterBindData(EventObject object) {
        // The steps run in a fixed order: set org field visibility, apply a preset community org,
        // fill display fields from the linked records, split the rows into active and quit, and
        // finally clear the dirty flag.
        super.afterBindData(object);
        changeOrgByTeamType();
        // When the caller passes commOrgId, the group is fixed to the COMM team type with that
        // org, and both fields are locked so the user cannot change them.
        Object commOrgId = this.getView().getFormShowParameter().getCustomParam("commOrgId");
        if (commOrgId != null) {
            this.getModel().setValue("teamtype", TeamTypeEnum.COMM.getNumber());
            this.getModel().setValue("commorg", commOrgId);
            this.getView().setEnable(Boolean.FALSE, new String[]{"teamtype","commorg"});
        }

        // 根据员工或关联人选回填成员姓名、工号和是否员工
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("certcentry");
        // A linked employee takes precedence over a linked associated person, and a row with
        // neither keeps its stored values. Values are written straight to the row objects, not
        // through the model, so updateView is needed to show them.
        for (DynamicObject entryRow : entryEntity) {
            if (!HRObjectUtils.isEmpty(entryRow.getDynamicObject("employee"))) {
                DynamicObject employee = entryRow.getDynamicObject("employee");
                entryRow.set("membername", employee.getString("name"));
                entryRow.set("membernumber", employee.getString("empnumber"));
                entryRow.set("isemp", "1");
            } else if (!HRObjectUtils.isEmpty(entryRow.getDynamicObject("ctteeper"))) {
                DynamicObject ctteeper = entryRow.getDynamicObject("ctteeper");
                entryRow.set("membername", ctteeper.getString("name"));
                // The member number is filled only when the associated person links to an
                // employee; otherwise the stored number stays.
                if(ctteeper.getDynamicObject("employee") != null) {
                    entryRow.set("membernumber", ctteeper.getDynamicObject("employee").getString("empnumber"));
                }
                entryRow.set("isemp", ctteeper.getString("isemp"));
            }
        }
        this.getView().updateView("certcentry");
        filterQuitPerson();
        // The backfill and regrouping are not user edits, so the form should not count as changed
        // when the user closes it.
        this.getModel().setDataChanged(false);//清除脏数据
    }

    private void filterQuitPerson() {
        // Reads the live certcentry collection. The setters are filled from it before
        // deleteEntryData runs, because deleting the entry would empty the collection. certcentry
        // is rebuilt from its active rows; quitcertcentry keeps its rows and gains the quit ones.
        DynamicObject dataEntity=this.getModel().getDataEntity(true);
        DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("certcentry");
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // The delete and batch create run between beginInit and endInit, so the rows are built in
        // init mode rather than as field edits. This is why both grids are refreshed explicitly
        // afterwards.
        model.beginInit();
        // 行赋值接口
        TableValueSetter setter = new TableValueSetter();
        for (String field : this.fields) {
            setter.addField(field);
        }
        TableValueSetter quitSetter = new TableValueSetter();
        for (String quitField : this.quitFields) {
            quitSetter.addField(quitField);
        }
        setTableValueSetter(setter,quitSetter,entryEntity);

        //删除原先的数据
        model.deleteEntryData("certcentry");
        model.batchCreateNewEntryRow("certcentry", setter);
        model.batchCreateNewEntryRow("quitcertcentry", quitSetter);
        model.endInit();
        this.getView().updateView("certcentry");
        this.getView().updateView("quitcertcentry");
    }

    /**
     * Each row goes to exactly one setter. Rows whose userstatus is the string "1" go to the
     * active setter, and every other value, including null, goes to the quit setter. For example,
     * rows with userstatus "1", "0" and null produce one active row and two quit rows.
     */
    private static void setTableValueSetter(TableValueSetter setter, TableValueSetter quitSetter, DynamicObjectCollection dynamicObjects) {

        for (DynamicObject dynamicObject : dynamicObjects) {
            // Passed twice in addRow, to fill both the entryid column and the id column, so a
            // rebuilt row keeps its original entry id.
            Long entryid=dynamicObject.getLong("id");

            Long employeeId=null;
            // Base data references are reduced to their ids, or null when unset; the batch setter
            // fills the base data fields from those ids.
            if(dynamicObject.get("employee")!=null){
                employeeId=dynamicObject.getDynamicObject("employee").getLong("id");
            }
            Long ctteeperId=null;
            if(dynamicObject.get("ctteeper")!=null){
                ctteeperId=dynamicObject.getDynamicObject("ctteeper").getLong("id");
            }
            if(HRStringUtils.equals(dynamicObject.getString("userstatus"),"1")){
                setter.addRow(   dynamicObject.get("membername"),
                        dynamicObject.get("membernumber"),
                        dynamicObject.getDynamicObjectCollection("certmbrrole"),
                        dynamicObject.get("source"),
                        dynamicObject.get("isemp"),
                        dynamicObject.get("remark"),
                        employeeId,
                        ctteeperId,
                        dynamicObject.get("userstatus"),
                        entryid,
                        entryid,
                        dynamicObject.get("uniquekey"));
            }else{
                quitSetter.addRow(   dynamicObject.get("membername"),
                        dynamicObject.get("membernumber"),
                        dynamicObject.getDynamicObjectCollection("certmbrrole"),
                        dynamicObject.get("source"),
                        dynamicObject.get("isemp"),
                        dynamicObject.get("remark"),
                        employeeId,ctteeperId,
                        dynamicObject.get("userstatus"),
                        entryid,
                        entryid,
                        dynamicObject.get("uniquekey"));
            }
        }
    }

    /**
     * 值被修改时
     *
     * @param changedArgs 数据改变事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs changedArgs) {
        super.propertyChanged(changedArgs);
        // Only a change to teamtype is handled here. Other fields pass through to the parent
        // plugin.
        String name = changedArgs.getProperty().getName();
        // 认证组类型改变事件
        if (HRStringUtils.equals(name, "teamtype")) {
            this.changeOrgByTeamType();
        }
    }

    /**
     * COMM shows commorg as required, hides group and clears it; ORG does the reverse. Clearing
     * the hidden field stops a saved group from keeping an org of the other type. Any other value,
     * including an unset team type, leaves visibility and required flags as they were.
     */
    private void changeOrgByTeamType() {
        String teamType = (String) this.getModel().getValue("teamtype");
        IFormView view = this.getView();
        if (TeamTypeEnum.COMM.getNumber().equals(teamType)) {
            view.setVisible(Boolean.TRUE, new String[]{"commorg"});
            view.setVisible(Boolean.FALSE, new String[]{"group"});
            BasedataEdit commOrg = view.getControl("commorg");
            commOrg.setMustInput(true);
            BasedataEdit group = view.getControl("group");
            group.setMustInput(false);
            this.getModel().setValue("group", null);
        }
        if (TeamTypeEnum.ORG.getNumber().equals(teamType)) {
            view.setVisible(Boolean.TRUE, new String[]{"group"});
            view.setVisible(Boolean.FALSE, new String[]{"commorg"});
            BasedataEdit commOrg = view.getControl("commorg");
            commOrg.setMustInput(false);
            BasedataEdit group = view.getControl("group");
            group.setMustInput(true);
            this.getModel().setValue("commorg", null);
        }
    }

    /**
     * 操作之前
     *
     * @param args 操作之前触发事件参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Assumes the operation source is a FormOperate, as it is for form operations.
        FormOperate operate = (FormOperate) args.getSource();
        String opKey = operate.getOperateKey();
        // Before save or submit, total is set to the number of rows in certcentry at that moment.
        // After a split this counts active members only. For example, 5 active rows and 2 quit
        // rows give a total of 5.
        if ("save".equals(opKey) || "submit".equals(opKey)) {
            DynamicObjectCollection certcentry = this.getModel().getEntryEntity("certcentry");
            this.getModel().setValue("total",certcentry.size());
        }

    }

    private Boolean getResetEntryFlag(String opKey) {
        // Operations after which afterDoOperation re-splits the member rows and clears the dirty
        // flag.
        return "save".equals(opKey)||"saveandnew".equals(opKey) || "submit".equals(opKey) || "audit".equals(opKey) ;
    }

    /**
     * 按钮点击事件
     *
     * @param evt 控件事件
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // 新增成员
        if (HRStringUtils.equals(key, ADDENTRY)) {
            // Opened without an "index" parameter and in ADDNEW status, so the returned data
            // creates a new certcentry row.
            FormShowParameter showParameter = createBaseParameter(ResManager.loadKDString("新增成员", "CertificationGroupPlugin_0",
                    "tdc-tdcs-formplugin", new Object[0]));
            showParameter.setStatus(OperationStatus.ADDNEW);
            this.getView().showForm(showParameter);
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A missing operation result counts as success.
        boolean success = (operationResult == null || operationResult.isSuccess());
        // 删除成员
        if (HRStringUtils.equals(operateKey, "deleteentry") && success) {
            this.getView().showSuccessNotification(ResManager.loadKDString("删除成功",
                    "CertificationGroupPlugin_2", "tdc-tdcs-formplugin", new Object[0]));
        }

        // Runs only after a successful operation. It regroups rows into active and quit and marks
        // the form as unchanged; a failed operation keeps the user's edits and the dirty flag.
        if (success && this.getResetEntryFlag(operateKey)) {
            filterQuitPerson();
            this.getModel().setDataChanged(false);//清除脏数据
        }

    }

    /**
     * 关闭回调方法
     *
     * @param closedCallBackEvent 关闭回调事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, CERT_MEMBER)) {
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            // Init mode is entered before any checks, so every early return below must call
            // endInit first, or the model stays in init mode.
            model.beginInit();
            // 返回值
            Map<String, Object> data = CommonUtils.castMap(closedCallBackEvent.getReturnData(), String.class);
            // An empty return, such as the member form closing without data, changes nothing.
            if (CollectionUtils.isEmpty(data)) {
                model.endInit();
                return;
            }

            // 同一子页面的返回数据只处理一次
            String sonPageId = (String)data.get("pageId");
            // The last processed child page id is kept in the page cache. A second callback with
            // the same pageId is dropped, so one form return cannot write a row twice.
            if (sonPageId.equals(this.getPageCache().get("sonPageId"))) {
                model.endInit();
                return;
            } else {
                this.getPageCache().put("sonPageId", sonPageId);
            }
            // 分录变动行
            Integer index = (Integer)data.get("index");
            // 如果没有当前行index,则说明是新增行
            if (index == null) {
                // With no index the data came from the add button, and a row is appended at the
                // end of certcentry. With an index it came from a membername click and updates
                // that row.
                index = model.createNewEntryRow("certcentry");
            }

            // 人员信息来源
            String source = (String)data.get("source");
            // For an associated person, the member number and employee are taken from the linked
            // employee when there is one. The duplicate-check key is built by CommUtils.appendStr
            // from the name, ";" and either the employee number or, with no employee, the phone
            // number.
            if (CertMemberSourceEnum.COMM.getNumber().equals(source)) {
                // 同事关联人选
                DynamicObject ctteeper = (DynamicObject)data.get("ctteeper");
                model.setValue("ctteeper", ctteeper, index);
                String name = ctteeper.getString("name");
                model.setValue("membername", name, index);
                if (ctteeper.getDynamicObject("employee") != null) {
                    String empNumber = ctteeper.getDynamicObject("employee").getString("empnumber");
                    model.setValue("membernumber", empNumber, index);
                    model.setValue("employee", ctteeper.getDynamicObject("employee"), index);//员工
                    model.setValue("uniquekey", CommUtils.appendStr(name,";",empNumber), index);//员工姓名+员工工号;
                } else {
                    //联系人电话，去重
                    String phonenum = ctteeper.getString("phonenum");
                    model.setValue("uniquekey", CommUtils.appendStr(name,";",phonenum), index);//联系人姓名+电话;
                }

                model.setValue("isemp", ctteeper.getString("isemp"), index);

            } else if (CertMemberSourceEnum.OTHER.getNumber().equals(source)) {
                // 其他人员
                DynamicObject employee = (DynamicObject)data.get("employee");
                // For other members, the employee record supplies the name and number, isemp is
                // always "1", and the key joins the name and employee number with ";".
                model.setValue("employee", employee, index);
                model.setValue("membername", employee.getString("name"), index);
                model.setValue("membernumber", employee.getString("empnumber"), index);
                model.setValue("isemp", "1", index);
                model.setValue("uniquekey", CommUtils.appendStr(employee.getString("name"),";",employee.getString("empnumber")), index);
            } else {
                // 未知人员来源
                this.getView()
                        .showErrorNotification(ResManager.loadKDString("未知成员来源，新增失败。", "CertificationGroupPlugin_1",
                                "tdc-tdcs-formplugin", new Object[0]));
                logger.info(MessageFormat.format(
                        "CertificationGroupPlugin add entry member fail, source not matched, return data is {0}", data));
                // Deletes the row at index, whether the row was just created or was an existing
                // row being edited, and then leaves init mode before returning.
                model.deleteEntryRow("certcentry", index);
                model.endInit();
                return;
            }

            // 成员来源、备注及角色
            model.setValue("source", source, index);
            model.setValue("remark", data.get("remark"), index);
            // Role ids come back as a set and are written as a Long array to the multi-select role
            // field.
            Set<Long> roleIds = CommonUtils.castSet(data.get("certmbrrole"), Long.class);
            model.setValue("certmbrrole", roleIds.toArray(new Long[0]), index);
            model.endInit();
            // Values were set in init mode, so the grid is refreshed explicitly.
            this.getView().updateView("certcentry");
        }

    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        String fieldName = hyperLinkClickEvent.getFieldName();
        // Opens the member form for the current certcentry row. The form gets the row index, the
        // role ids and the row's source, remark, employee id and associated-person id, and its
        // return updates that row through closedCallBack.
        if (fieldName.equals("membername")) {
            int rowIndex = this.getModel().getEntryCurrentRowIndex("certcentry");
            DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("certcentry", rowIndex);
            DynamicObjectCollection roleCollection = entryRowEntity.getDynamicObjectCollection("certmbrrole");
            // Role ids are read from each element's fbasedataid.id, the base data id inside a
            // multi-select collection row.
            Set<Long> roleIds = roleCollection.stream().map((item) -> {
                return item.getLong("fbasedataid.id");
            }).collect(Collectors.toSet());
            FormShowParameter showParameter = this.createBaseParameter(ResManager.loadKDString("成员信息",
                    "CertificationGroupPlugin_3", "tdc-tdcs-formplugin", new Object[0]));
            BaseShowParameter baseShowParameter = (BaseShowParameter)this.getView().getFormShowParameter();
            BillOperationStatus billStatus = baseShowParameter.getBillStatus();
            // The member form can be edited only while the bill itself is in EDIT or ADDNEW
            // status; in any other status it opens read-only.
            if (!billStatus.equals(BillOperationStatus.EDIT) && !billStatus.equals(BillOperationStatus.ADDNEW)) {
                showParameter.setStatus(OperationStatus.VIEW);
            } else {
                showParameter.setStatus(OperationStatus.EDIT);
            }

            showParameter.setCustomParam("index", rowIndex);
            showParameter.setCustomParam("certmbrrole", roleIds);
            showParameter.setCustomParam("source", entryRowEntity.getString("source"));
            showParameter.setCustomParam("remark", entryRowEntity.getString("remark"));
            showParameter.setCustomParam("employee", entryRowEntity.getLong("employee.id"));
            showParameter.setCustomParam("ctteeper", entryRowEntity.getLong("ctteeper.id"));
            this.getView().showForm(showParameter);
        }

    }

    /**
     * 创建成员弹窗参数
     *
     * @param caption 弹出面板标题
     * @return 弹出面板
     */
    private FormShowParameter createBaseParameter(String caption) {
        // Every member form opens modal, uses the CERT_MEMBER callback and receives the current
        // community org's primary key, or null when none is set. The identifiers of members
        // already listed are Base64-serialized and passed under employeeId.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tdcs_certmember");
        showParameter.setCaption(caption);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, CERT_MEMBER));
        showParameter.setCustomParam(EMPLOYEE_ID, SerializationUtils.serializeToBase64(this.getEmployeeIds()));
        DynamicObject commOrg = (DynamicObject)this.getModel().getValue("commorg");
        showParameter.setCustomParam("commorg", commOrg == null ? null : commOrg.getPkValue());
        return showParameter;
    }

    /**
     * 获取分录中已有成员的员工标识
     *
     * @return 员工ID，无员工的关联人选为姓名与电话拼接
     */
    private Set<String> getEmployeeIds() {
        // Reads only certcentry, so after a split, members in the quit grid are not included in
        // the set.
        DynamicObjectCollection entryRows = this.getModel().getDataEntity(true).getDynamicObjectCollection("certcentry");
        Set<String> employeeIdSet = Sets.newHashSetWithExpectedSize(entryRows.size());
        for (DynamicObject entryRow : entryRows) {
            String employeeId;
            String source = entryRow.getString("source");
            // An associated person is identified by its employee id, or by CommUtils.appendStr of
            // name and phone when it has no employee. Members from other sources use the employee
            // id. Rows with no reference are skipped.
            if (CertMemberSourceEnum.COMM.getNumber().equals(source)) {
                DynamicObject ctteeper = entryRow.getDynamicObject("ctteeper");
                if (ctteeper == null) {
                    continue;
                }
                String ctteeperId = ctteeper.getString("employee.id");
                employeeId = HRStringUtils.isNotEmpty(ctteeperId) ?
                        ctteeperId :
                        CommUtils.appendStr(ctteeper.getString("name"),
                                ctteeper.getString("phonenum"));

            } else {
                DynamicObject employee = entryRow.getDynamicObject("employee");
                if (employee == null) {
                    continue;
                }
                employeeId = employee.getString("id");
            }
            // Empty identifiers and the string "0" are never added, so duplicates in the entry
            // collapse into one entry in the set.
            if (HRStringUtils.isNotEmpty(employeeId) && !employeeId.equals("0")) {
                employeeIdSet.add(employeeId);
            }
        }
        return employeeIdSet;
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);

        CommOrgApplicationService commOrgApplicationService = new CommOrgApplicationService();
        BillShowParameter showParameter = (BillShowParameter) args.getFormShowParameter();
        // A null or zero primary key means a new bill, and the caption is left unchanged.
        if (showParameter.getPkId() == null) {
            return;
        }
        long pkId = Long.parseLong(showParameter.getPkId().toString());
        if (pkId != 0) {
            // 查询认证组
            DynamicObject dynamicObject = commOrgApplicationService.queryOneCertificationGroup(pkId);

            if ("tdcs_certificationgroup".equals(showParameter.getFormId())) {
                showParameter.setCaption(ResManager.loadKDString("认证组-{0}","CertificationGroupPlugin_4",
                        "tdc-tdcs-formplugin", new Object[]{dynamicObject.getString("name")}));
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // 关闭表单时将值变化状态设为false
        FormCommonService formCommonService = new FormCommonService();
        // Asks FormCommonService to treat total as unchanged, so the count written before save
        // does not by itself mark the form as modified on close.
        formCommonService.setPropertyNotDataChanged(this.getModel(), new String[]{"total"});
    }

}
