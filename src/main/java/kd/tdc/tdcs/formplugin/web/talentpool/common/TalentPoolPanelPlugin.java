/*
 * Read-only panel that shows a talent pool passed in by id. It stores the id in the model and,
 * when the pool is found, adds one entry row holding the name of the pool's group.
 */
package kd.tdc.tdcs.formplugin.web.talentpool.common;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.tdcs.bussiness.domain.talentpool.TalentPoolQueryHelper;

/**
 * @desription 人才池信息面板插件
 */
public final class TalentPoolPanelPlugin extends HRDynamicFormBasePlugin {

    /**
     * 打开表单前设置为查看状态
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        FormShowParameter fsp = args.getFormShowParameter();
        //是否改为查看模式
        fsp.setStatus(OperationStatus.VIEW);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        //页面参数
        FormShowParameter fsp = this.getView().getFormShowParameter();
        // The parameter is read as a Long, so it must arrive as a Long; null is passed on unchanged.
        Long poolId = fsp.getCustomParam("talentpool");
        this.getModel().setValue("talentpool", poolId);
        showTalentPoolLabel(poolId);
    }

    private void showTalentPoolLabel(Long poolId) {
        //根据人才池id查询人才池组类型
        DynamicObject talentPool = TalentPoolQueryHelper.queryTalentPoolById("id,group.name", poolId);
        if (!Objects.isNull(talentPool)) {
            // Exactly one row is created, so index 0 below exists. When the pool is not found, the
            // entry stays empty.
            this.getModel().batchCreateNewEntryRow("entryentity", 1);
            this.getModel().setValue("type", talentPool.get("group.name"), 0);
        }
        // Writes the same pool id that afterCreateNewData has already set.
        this.getModel().setValue("talentpool", poolId);
    }


}
