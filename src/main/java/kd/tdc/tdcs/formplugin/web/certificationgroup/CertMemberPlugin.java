/*
 * Drives the edit form for one certification-group member, picked from the ctteeper field or from
 * the employee field depending on source. When the caller passes an index, the form is filled from
 * the caller's custom parameters. After binding, and again whenever source changes, only the field
 * matching the source is shown and required. Picks are checked against a serialized set of keys
 * already in the group. A successful btnok operation returns the chosen person, roles, remark,
 * index and page id to the parent.
 */
package kd.tdc.tdcs.formplugin.web.certificationgroup;

import com.google.common.collect.Sets;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tdc.tdcs.common.util.CommUtils;
import kd.tdc.tdcs.enums.certgroup.CertMemberSourceEnum;

/**
 * 认证小组-添加成员插件
 */

public final class CertMemberPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {

    private static final String CTTEE_PER = "ctteeper";
    private static final String PERSON = "person";
    private static final String PERSON_ID = "personId";
    private static final String BTN_OK = "btnok";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit ctteeper = this.getControl(CTTEE_PER);
        // Lets beforeF7Select narrow the ctteeper lookup before it opens.
        ctteeper.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Integer index = (Integer) formShowParameter.getCustomParam("index");
        // Without an index custom parameter the model is left as created; with one, the values
        // passed by the caller are loaded into it.
        if (index != null) {
            initData();
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // 初始化人员必录
        this.initPersonMustInput();
    }

    private void initData() {
        // 初始化评委信息
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String source = (String) formShowParameter.getCustomParam("source");

        IDataModel model = this.getModel();
        // The caller's row is loaded in init mode, so propertyChanged neither clears the person
        // fields nor rejects the row's own person as a duplicate of itself.
        model.beginInit();
        model.setValue("source", source);
        model.setValue("remark", formShowParameter.getCustomParam("remark"));
        model.setValue("employee", formShowParameter.getCustomParam("employee"));
        model.setValue(CTTEE_PER, formShowParameter.getCustomParam("ctteeper"));

        // 初始化成员角色
        List<Long> roleIds = (List<Long>) formShowParameter.getCustomParam("certmbrrole");
        model.setValue("certmbrrole", roleIds.toArray(new Long[0]));
        model.endInit();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();

        String employeeIdStr = (String) this.getView().getFormShowParameter().getCustomParam("employeeId");
        // employeeId carries a Base64-serialized Set of keys already in the group; without it an
        // empty set is used, and neither duplicate check below rejects anything.
        Set<String> employeeIdSet = HRStringUtils.isNotEmpty(employeeIdStr) ? (Set<String>) SerializationUtils.deSerializeFromBase64(employeeIdStr) : Sets.newHashSetWithExpectedSize(16);

        // 切换人员来源后，清空已录入人员数据
        if (HRStringUtils.equals(name, "source")) {
            this.clearPerson();
            // Must run after the clearing, so that the empty field matching the new source is the
            // one made required and visible.
            this.initPersonMustInput();
        }
        if (HRStringUtils.equals(name, CTTEE_PER)) {
            DynamicObject ctteeper = (DynamicObject) this.getModel().getValue(CTTEE_PER);
            // 不存在评委时的基础校验，返回
            if (ctteeper == null || CollectionUtils.isEmpty(employeeIdSet)) {
                return;
            }

            // 首先检查当前评委是否属于员工，若是则用员工id去和已存在的评委员工id进行本次检索判重，false时再用name+phonenum判重
            String ctteeperId = ctteeper.getString("employee.id");
            // For a ctteeper with no employee id, the key is what CommUtils.appendStr builds from
            // name and phonenum, so the set must hold keys built the same way for a match.
            ctteeperId = HRStringUtils.isNotEmpty(ctteeperId) ? ctteeperId : CommUtils.appendStr(ctteeper.getString("name"), ctteeper.getString("phonenum"));
            if (HRStringUtils.isNotEmpty(ctteeperId) && employeeIdSet.contains(ctteeperId)) {
                // Clearing the field rejects the pick; if that change reaches propertyChanged
                // again, the null check above ends it at once.
                this.getModel().setValue(CTTEE_PER, null);
                this.getView().showErrorNotification(ResManager.loadKDString("无法重复添加成员。", "CertMemberPlugin_0", "tdc-tdcs-formplugin"));
            }
        }
        if (HRStringUtils.equals(name, "employee")) {
            DynamicObject employee = (DynamicObject) this.getModel().getValue("employee");
            if (HRObjectUtils.isEmpty(employee)) {
                return;
            }
            String employeeId = employee.getString("id");
            // Employees are compared by their own id only; a matching id clears the field and
            // shows the same duplicate error.
            if (HRStringUtils.isNotEmpty(employeeId) && !CollectionUtils.isEmpty(employeeIdSet) && employeeIdSet.contains(employeeId)) {
                this.getModel().setValue("employee", null);
                this.getView().showErrorNotification(ResManager.loadKDString("无法重复添加成员。", "CertMemberPlugin_0", "tdc-tdcs-formplugin"));
            }
        }
    }

    private void initPersonMustInput() {
        // A null source, or any source other than COMM, counts as not COMM, so the employee field
        // is the one shown and required.
        String source = (String) this.getModel().getValue("source");
        // 根据评委来源情况设置是否必录
        Boolean isComm = CertMemberSourceEnum.COMM.getNumber().equals(source);
        BasedataEdit ctteeper = this.getView().getControl(CTTEE_PER);
        // The two fields are always toggled opposite each other, so exactly one is visible and
        // must be filled.
        ctteeper.setMustInput(isComm);
        this.getView().setVisible(isComm, CTTEE_PER);
        BasedataEdit employee = this.getView().getControl("employee");
        employee.setMustInput(!isComm);
        this.getView().setVisible(!isComm, "employee");
    }

    private void clearPerson() {
        this.getModel().setValue(CTTEE_PER, null);
        this.getModel().setValue("employee", null);
    }


    /**
     * 处理点击确定按钮后的操作
     *
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Only a successful btnok operation returns data to the parent; failed or other operations
        // return nothing.
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        boolean success = afterDoOperationEventArgs.getOperationResult().isSuccess();
        if (HRStringUtils.equals(operateKey, BTN_OK) && success) {
            // 确定按钮点击成功后，把添加的数据传递到父页面
            DynamicObject entity = this.getModel().getDataEntity();
            Map<String, Object> returnData = new HashMap<>(16);
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            Integer index = (Integer) formShowParameter.getCustomParam("index");
            // index is echoed back only when the caller supplied it.
            if (index != null) {
                returnData.put("index", index);
            }
            String source = entity.getString("source");
            returnData.put("source", source);
            // Only the person field matching the source is returned; a source that is neither COMM
            // nor OTHER returns no person at all.
            if (CertMemberSourceEnum.COMM.getNumber().equals(source)) {
                returnData.put("ctteeper", entity.getDynamicObject(CTTEE_PER));
            } else if (CertMemberSourceEnum.OTHER.getNumber().equals(source)) {
                returnData.put("employee", entity.getDynamicObject("employee"));
            }
            DynamicObjectCollection roleCollection = entity.getDynamicObjectCollection("certmbrrole");
            // Each entry of the multi-select collection holds the picked role under fbasedataid,
            // so its id is read through that path; collecting into a Set drops repeated ids.
            Set<Long> roleIds = roleCollection.stream().map(item -> item.getLong("fbasedataid.id")).collect(Collectors.toSet());
            returnData.put("certmbrrole", roleIds);
            returnData.put("remark", entity.getString("remark"));
            returnData.put("pageId", this.getView().getPageId());
            this.getView().returnDataToParent(returnData);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        // Only the ctteeper lookup is changed: it lists users with userstatus 1 and receives the
        // commorg value this form was opened with.
        if (HRStringUtils.equals(name, CTTEE_PER)) {
            QFilter filter = new QFilter("userstatus", "=", "1");
            beforeF7SelectEvent.getCustomQFilters().add(filter);
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("commorg", formShowParameter.getCustomParam("commorg"));
        }
    }
}
