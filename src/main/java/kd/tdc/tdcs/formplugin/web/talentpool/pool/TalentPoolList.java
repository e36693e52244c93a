/*
 * List plugin for talent pools. On the first filter-container init only, tracked by a page-cache
 * flag, it presets the "useorg.id" common filter from the "org" parameter. It also presets the
 * "number" fast filter from the pools named in the "talentpool" parameter. Before the "new"
 * operation it checks the license for the talent pool entity, and cancels the operation with a
 * notice form when the result is FORBIDDEN.
 */
package kd.tdc.tdcs.formplugin.web.talentpool.pool;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertNoticeTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tdc.tdcs.bussiness.domain.license.TDCSCertCommonHelper;
import kd.tdc.tdcs.bussiness.domain.talentpool.TalentPoolQueryHelper;
import kd.tdc.tdcs.common.constants.talentpool.pool.TalentPoolConstants;

/**
 * 人才库列表插件
 */
public final class TalentPoolList extends HRDataBaseList implements TalentPoolConstants {

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        IPageCache pageCache = this.getPageCache();
        FormShowParameter fsp = this.getView().getFormShowParameter();
        // The flag is empty only on the first init and is set to "false" at the end, so later
        // inits leave the user's filter choices alone.
        String isFirstLoadPage = pageCache.get("isFirstLoadPage");
        if (HRStringUtils.isEmpty(isFirstLoadPage)) {
            String orgId = fsp.getCustomParam("org");
            commonFilterColumns.forEach(item -> {
                String fieldName = item.getFieldName();
                // Only the "useorg.id" column gets a default, and only one value: the org id as a
                // string.
                if ("useorg.id".equals(fieldName) && !Objects.isNull(orgId)) {
                    // 暂时只单选
                    item.setDefaultValues(Lists.newArrayList(orgId).stream().map(Object::toString).toArray());
                }
            });

            // 处理快速过滤
            String idStr = fsp.getCustomParam("talentpool");
            if (HRStringUtils.isNotEmpty(idStr)) {
                // The parameter is a Base64-serialized list of pool ids. Those pools' numbers
                // become the defaults of the "number" fast filter; for example, two ids give their
                // two numbers.
                List<Long> ids = (List<Long>) SerializationUtils.deSerializeFromBase64(idStr);
                DynamicObject[] talentPools = TalentPoolQueryHelper.queryTalentPoolInfoByIds("number", ids);
                List<FilterColumn> fastFilterColumns = args.getFastFilterColumns();
                for (FilterColumn fastFilterColumn : fastFilterColumns) {
                    if ("number".equals(fastFilterColumn.getFieldName())) {
                        fastFilterColumn.setDefaultValues(
                                Arrays.stream(talentPools).map(val -> val.getString("number")).collect(Collectors.toList()));
                    }
                }
            }
            pageCache.put("isFirstLoadPage", "false");
        }

    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // Adds nothing beyond the base class filter handling.
        super.setFilter(e);
    }

    // 新增前校验许可
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if ("new".equals(operateKey)) {
            // Only the "new" operation is checked, against that code and the "tdcs_talentpool"
            // entity. Any infoType other than "FORBIDDEN" lets the operation go ahead.
            Map<String, Object> certRstMap =
                    TDCSCertCommonHelper.verifyCert("3=0WAUGB+EOW", "tdcs_talentpool");
            String infoType = (String)certRstMap.get("infoType");
            if ("FORBIDDEN".equals(infoType)){
                String forbiddenMessage = TDCSCertCommonHelper.getForbiddenHtmlMessage();
                // Shows the forbidden notice form, then sets a cancel message and cancels, so no
                // new record form opens.
                this.getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.FORBIDDEN.getName(),null,forbiddenMessage));
                // 无许可，取消操作
                args.setCancelMessage(forbiddenMessage);
                args.setCancel(true);
            }
        }
    }
}
