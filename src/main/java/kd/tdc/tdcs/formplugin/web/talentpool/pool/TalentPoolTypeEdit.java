/*
 * Guards the edit form of a reserve pool type. A change of the uses field away from FOR_NEW_POOL
 * is checked against the pools that already reference this type. If any exist, the change is
 * rolled back with an error naming them. The parent field's F7 picker is filtered by the saved
 * record's number and longnumber, so a type cannot be placed under itself or under one of its
 * descendants. On close, the longnumber, fullname and level fields are handed to FormCommonService
 * before the form shuts.
 */
package kd.tdc.tdcs.formplugin.web.talentpool.pool;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tdc.tdcs.bussiness.application.formservice.FormCommonService;
import kd.tdc.tdcs.bussiness.domain.talentpool.TalentPoolQueryHelper;
import kd.tdc.tdcs.enums.talentpool.UsesEnum;

/**
 * <p/>
 * 储备池类型表单插件
 *
 */
public final class TalentPoolTypeEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * 注册监听
     *
     * @param e 事件对象
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The plugin registers itself as the listener, so beforeF7Select is reached only through
        // the parent control's picker.
        BasedataEdit basedataEdit = this.getControl("parent");
        basedataEdit.addBeforeF7SelectListener(this);
    }

    /**
     * 属性值变化事件
     *
     * @param args 属性变化后的事件对象
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);

        String name = args.getProperty().getName();
        // The old value is taken from the first entry of the change set only.
        ChangeData changeData = args.getChangeSet()[0];
        Object oldValue = changeData.getOldValue();

        // Runs only when the value being left is FOR_NEW_POOL. The setValue calls below fire this
        // handler again, but then the old value is the rejected one, so the check does not repeat.
        if ("uses".equals(name) && UsesEnum.FOR_NEW_POOL.getStatus().equals(oldValue)) {
            long id = this.getModel().getDataEntity().getLong("id");
            // Loads the name of every pool whose type is this record's id, and the count picks the
            // message. For example, one pool gives a message with its name, while three pools give
            // the first pool's name and the number 3.
            DynamicObject[] talentPools = TalentPoolQueryHelper.queryPoolByTypeIds("name",
                    Lists.newArrayList(id), null);
            if (talentPools.length == 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("用途无法修改为“仅用于分类”，该类型已被{0}引用，请修改该储备池的储备池类型后，再修改用途。",
                        "TalentPoolTypeEdit_0", "tdc-tdcs-formplugin", new Object[] { talentPools[0].getString("name") }));
                // Puts FOR_NEW_POOL back, so the rejected value does not stay in the model.
                this.getModel().setValue("uses", oldValue);
            } else if (talentPools.length > 1) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("用途无法修改为“仅用于分类”，该类型已被{0}等{1}个储备池引用，请修改这些储备池的储备池类型后，再修改用途。",
                                "TalentPoolTypeEdit_1", "tdc-tdcs-formplugin",
                                new Object[] { talentPools[0].getString("name"), talentPools.length }));

                this.getModel().setValue("uses", oldValue);
            }

        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        FormCommonService formCommonService = new FormCommonService();
        // Only these three fields are passed; other edited fields keep whatever change state the
        // model holds.
        formCommonService.setPropertyNotDataChanged(this.getModel(),
                new String[] { "longnumber", "fullname", "level" });
    }

    /**
     * 添加储备池类型梯子状的过滤，防止父级中选择自身或自己的下级
     *
     * @param event 事件对象
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String name = event.getProperty().getName();
        if ("parent".equals(name)) {
            long pkId = this.getModel().getDataEntity().getLong("id");
            // A new record has id 0 and cannot yet be anyone's ancestor, so no filter is added.
            if (pkId != 0) {
                DynamicObject poolType = TalentPoolQueryHelper.queryPoolTypeById("number", pkId);
                // If no saved type matches the id, the picker is left unfiltered.
                if (Objects.isNull(poolType)) {
                    return;
                }
                String number = poolType.getString("number");
                // Example with number A01: A01 itself is excluded by the first condition,
                // longnumber A01.B02 by the first pattern, and X.A01.B02 by the second. X.A010
                // still passes.
                event.getCustomQFilters()
                        .add(new QFilter("number", "!=", number)
                                .and(new QFilter("longnumber", "not like", number + ".%"))
                                .and(new QFilter("longnumber", "not like", "%." + number + ".%")));
            }

        }
    }

}
