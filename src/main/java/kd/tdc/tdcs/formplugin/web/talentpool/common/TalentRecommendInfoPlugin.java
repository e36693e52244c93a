/*
 * Lists the recommendation records whose ids arrive in the "id" custom parameter, in a read-only
 * form. preOpenForm forces view status. afterCreateNewData queries five recommendation fields
 * through TalentPoolApplicationService and creates one "entryentity" row per returned record, then
 * fills each row.
 */
package kd.tdc.tdcs.formplugin.web.talentpool.common;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.tdcs.bussiness.application.service.TalentPoolApplicationService;

/**
 * 推荐信息插件
 */
public final class TalentRecommendInfoPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        FormShowParameter fsp = args.getFormShowParameter();
        fsp.setStatus(OperationStatus.VIEW);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        TalentPoolApplicationService talentPoolApplicationService = new TalentPoolApplicationService();
        FormShowParameter fsp = this.getView().getFormShowParameter();
        // The caller must pass "id" as a list of recommendation ids.
        List<Long> recommendIds = fsp.getCustomParam("id");
        // 获取推荐人信息
        Map<Long, Map<String, Object>> recommendInfo = talentPoolApplicationService.queryRecommendInfoByIds(
                "id,recommendemp,recommendintopool,recommenddate,recommendreason", recommendIds);
        if (!CollectionUtils.isEmpty(recommendInfo)) {
            // 有推荐人信息
            List<Long> recommendInfoIds = Lists.newArrayList(recommendInfo.keySet());
            // One row is created per returned record, so ids with no data produce no row.
            int rows[] = this.getModel().batchCreateNewEntryRow("entryentity", recommendInfo.size());
            for (int i = 0; i < rows.length; i++) {
                Map<String, Object> recommendDyMap = recommendInfo.get(recommendInfoIds.get(i));
                if (!CollectionUtils.isEmpty(recommendDyMap)) {
                    this.getModel().setValue("recommenddate", recommendDyMap.get("recommenddate"), rows[i]);
                    this.getModel().setValue("recommendemp", recommendDyMap.get("recommendemp"), rows[i]);
                    this.getModel().setValue("recommendintopool", recommendDyMap.get("recommendintopool"), rows[i]);

                    // 推荐理由要验空
                    Object recommendReason = recommendDyMap.get("recommendreason");
                    // A reason counts as empty when it is null or its string form is empty. In
                    // that case the reason stays unset and "isshowreason" is set false for that
                    // row.
                    if (recommendReason != null && HRStringUtils.isNotEmpty(String.valueOf(recommendReason))) {
                        this.getModel().setValue("recommendreason", recommendReason, rows[i]);
                    } else {
                        this.getModel().setValue("isshowreason", false, rows[i]);
                    }
                }
                // 最后一条不展示分割线
                if (i == rows.length - 1) {
                    this.getModel().setValue("isshowline", false, rows[i]);
                }
            }
        }
    }
}
