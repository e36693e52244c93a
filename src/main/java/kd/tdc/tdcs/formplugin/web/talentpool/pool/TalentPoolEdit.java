/*
 * Edit plugin for a talent pool's basic information. It keeps the person-limit input in step with
 * the "islimitpersonnum" flag, both when data is bound and when the flag changes. It clears the
 * business group on new records and filters the apply-org picker so an org chosen in one entry row
 * cannot be picked again. On close it hands three properties to
 * FormCommonService.setPropertyNotDataChanged.
 */
package kd.tdc.tdcs.formplugin.web.talentpool.pool;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tdc.tdcs.bussiness.application.formservice.FormCommonService;
import kd.tdc.tdcs.common.constants.talentpool.pool.TalentPoolConstants;

/**
 * 人才库基本信息编辑插件
 */
public final class TalentPoolEdit extends HRDataBaseEdit implements BeforeF7SelectListener, TalentPoolConstants {


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit applyAdminOrg = this.getControl("applyadminorg");
        // Routes beforeF7Select for the apply-org field to this plugin.
        applyAdminOrg.addBeforeF7SelectListener(this);
        this.addItemClickListeners(new String[]{"advcontoolbarap"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 新建人才库时将基本信息中的业务组清空
        DynamicObject value = (DynamicObject) this.getModel().getValue("group");
        OperationStatus status = getView().getFormShowParameter().getStatus();
        // The group is cleared only in ADDNEW status and only when a value is already present;
        // edit and view keep the stored group.
        if (OperationStatus.ADDNEW.equals(status) && !Objects.isNull(value)) {
            this.getModel().setValue("group", null);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // 字段唯一标识
        String fieldKey = args.getProperty().getName();
        // 对应逻辑: 人数是否限制改变 显示隐藏人数限制输入框
        if (HRStringUtils.equals(fieldKey, "islimitpersonnum")) {
            // Only the first change in the set is read. A value of "1" shows the limit input, and
            // any other value, null included, hides it.
            String newValue = (String) args.getChangeSet()[0].getNewValue();
            showPersonLimit(HRStringUtils.equals(newValue, "1"));
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // Runs on load so a stored "1" shows the input without waiting for a change event.
        showFieldControl();
    }

    /**
     * 根据字段值控制对应字段是否显示
     */
    private void showFieldControl() {
        String limitPerson = (String) this.getModel().getValue("islimitpersonnum");
        // 调用显示人数限制字段
        showPersonLimit(HRStringUtils.equals(limitPerson, "1"));
    }


    /**
     * 根据是否限制人数，来显示/隐藏 人数限制输入框
     *
     * @param isDisplay 是否限制人数
     */
    private void showPersonLimit(Boolean isDisplay) {
        DecimalEdit personNumLimitEdit = this.getControl("personnumlimit");
        // 如果isDisplay = true 则显示输入框并设为必录
        if (isDisplay) {
            this.getView().setVisible(Boolean.TRUE, "personnumlimit");
            // Being required goes with being visible, so the input is required only while it is
            // shown.
            personNumLimitEdit.setMustInput(true);
        } else {
            this.getView().setVisible(Boolean.FALSE, "personnumlimit");
            // When hidden, the input is no longer required and its value is set to null, so a
            // number entered earlier does not remain once the limit is switched off.
            personNumLimitEdit.setMustInput(false);
            // 隐藏后清空录入数据
            this.getModel().setValue("personnumlimit", null);
        }
    }

    /**
     * 申请单位根据已选数据动态过滤
     *
     * @param beforeF7SelectEvent
     *            f7动态过滤
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if ("applyadminorg".equals(name)) {
            // 已选申请单位
            DynamicObjectCollection collection =
                    this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            // Rows with an empty apply org are skipped. For example, rows holding orgs 10 and 20
            // plus one empty row give the filter id not in [10, 20]. With no rows at all, no
            // filter is added.
            if (HRCollUtil.isNotEmpty(collection)) {
                List<Long> ids = collection.stream()
                        .filter(item -> !Objects.isNull(item.getDynamicObject("applyadminorg")))
                        .map(item -> item.getDynamicObject("applyadminorg").getLong("id")).collect(Collectors.toList());
                beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "not in", ids));
            }
        }
    }

    /**
     * 关闭页面时进行模型复位
     *
     * @param e
     *            关闭动作
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        FormCommonService formCommonService = new FormCommonService();
        // Passes clickadminorg, allapplyadminorg and personnumlimit to setPropertyNotDataChanged
        // before the form closes.
        formCommonService.setPropertyNotDataChanged(this.getModel(),
                new String[] {"clickadminorg", "allapplyadminorg", "personnumlimit"});
    }

}
