/*
 * Does three things: recomputes days-in-pool for reserve talents currently in the pool, reads
 * recommendation rows into nested maps, and builds show parameters for the detail panels. Every
 * panel builder goes through buildPanelFSP, which sets the form id, an in-container show type and
 * the target container key, then copies any custom parameters. The recompute works only on rows it
 * queried itself, and it writes all of them back in one update.
 */
package kd.tdc.tdcs.bussiness.application.service;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.enums.talentpool.InPoolStatusEnum;

/**
 * 人才池应用服务：在池天数、推荐信息查询与储备人才详情页各面板的打开参数
 */
public class TalentPoolApplicationService {

    /**
     * Reads and updates reserve talents: their in-pool status, entry date and day count.
     */
    private static final HRBaseServiceHelper RESERVE_TALENT_HELPER = new HRBaseServiceHelper("tdcs_reservetalent");

    /**
     * The recommendation entity is read through QueryServiceHelper, not through an
     * HRBaseServiceHelper.
     */
    private static final String RECOMMEND = "talp_recommend";

    /**
     * 按入池日期重算在池储备人才的在池天数并保存
     */
    public void refreshInPoolTime() {
        // Only rows whose inpoolstatus equals the IN_POOL status value are loaded.
        DynamicObject[] talents = RESERVE_TALENT_HELPER.query("id,intopooldate,inpooltime",
                new QFilter[] {new QFilter("inpoolstatus", "=", InPoolStatusEnum.IN_POOL.getStatus())});
        // today is taken once, so every row is measured against the same day.
        LocalDate today = LocalDate.now();
        for (DynamicObject talent : talents) {
            Date intoPoolDate = talent.getDate("intopooldate");
            // Rows without an entry date keep their old day count but are still part of the
            // update.
            if (intoPoolDate == null) {
                continue;
            }
            // Converted in the system default zone. An entry 30 days before today gives 30; an
            // entry today gives 0.
            LocalDate from = intoPoolDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            talent.set("inpooltime", (int) ChronoUnit.DAYS.between(from, today));
        }
        // One batch update of every queried row.
        RESERVE_TALENT_HELPER.update(talents);
    }

    /**
     * 根据 id 查询推荐信息
     *
     * @param selectFields 查询字段
     * @param ids 推荐信息 id
     * @return 推荐信息 id -> (字段 -> 值)，引用字段为其 id
     */
    public Map<Long, Map<String, Object>> queryRecommendInfoByIds(String selectFields, List<Long> ids) {
        Map<Long, Map<String, Object>> result = new LinkedHashMap<>(16);
        // A null or empty id list returns an empty map without querying.
        if (ids == null || ids.isEmpty()) {
            return result;
        }
        // Each field name is trimmed for both the map key and the lookup, so "id, name" works the
        // same as "id,name".
        String[] fields = selectFields.split(",");
        for (DynamicObject row : QueryServiceHelper.query(RECOMMEND, selectFields, new QFilter[] {new QFilter("id", "in", ids)})) {
            Map<String, Object> values = new LinkedHashMap<>(16);
            for (String field : fields) {
                values.put(field.trim(), row.get(field.trim()));
            }
            // Rows are keyed by their id, in query order through the LinkedHashMap.
            result.put(row.getLong("id"), values);
        }
        return result;
    }

    /**
     * 人员卡片面板
     *
     * @param targetFlexKey 容器标识
     * @param employeeId 员工 id
     * @param parentPageId 父页面 id
     * @return 打开参数
     */
    public static FormShowParameter buildPersonInfoFSP(String targetFlexKey, long employeeId, String parentPageId) {
        // The person card gets no extra map; it sets a parent page id and the employee id
        // separately.
        FormShowParameter fsp = buildPanelFSP("tdcs_personinfocard", targetFlexKey, null);
        fsp.setParentPageId(parentPageId);
        fsp.setCustomParam("employee", employeeId);
        return fsp;
    }

    /**
     * 储备池信息面板
     *
     * @param targetFlexKey 容器标识
     * @param talentPoolId 人才池 id
     * @return 打开参数
     */
    public static FormShowParameter buildTalentPoolInfoFSP(String targetFlexKey, Object talentPoolId) {
        FormShowParameter fsp = buildPanelFSP("tdcs_poolinfopanel", targetFlexKey, null);
        // The id is parsed from its string form, so 123L and "123" both give 123; a null stays
        // null, and non-numeric text throws NumberFormatException.
        fsp.setCustomParam("talentpool", talentPoolId == null ? null : Long.valueOf(talentPoolId.toString()));
        return fsp;
    }

    /**
     * 入池信息面板
     *
     * @param targetFlexKey 容器标识
     * @param customParams 入池信息
     * @return 打开参数
     */
    public static FormShowParameter buildInPoolInfoFSP(String targetFlexKey, Map<String, Object> customParams) {
        return buildPanelFSP("tdcs_inpoolinfopanel", targetFlexKey, customParams);
    }

    /**
     * 推荐信息面板
     *
     * @param targetFlexKey 容器标识
     * @param customParams 推荐信息 id
     * @return 打开参数
     */
    public static FormShowParameter buildRecommendInfoFSP(String targetFlexKey, Map<String, Object> customParams) {
        return buildPanelFSP("tdcs_recommendinfopanel", targetFlexKey, customParams);
    }

    /**
     * 出池信息面板
     *
     * @param targetFlexKey 容器标识
     * @param customParams 出池信息
     * @return 打开参数
     */
    public static FormShowParameter buildOutPoolInfoFSP(String targetFlexKey, Map<String, Object> customParams) {
        return buildPanelFSP("tdcs_outpoolinfopanel", targetFlexKey, customParams);
    }

    private static FormShowParameter buildPanelFSP(String formId, String targetFlexKey, Map<String, Object> customParams) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId(formId);
        // The panel opens inside the container named by targetFlexKey, not as a new window.
        fsp.getOpenStyle().setShowType(ShowType.InContainer);
        fsp.getOpenStyle().setTargetKey(targetFlexKey);
        // A null map adds no custom parameters.
        if (customParams != null) {
            // Each entry becomes a custom parameter under the same key.
            customParams.forEach(fsp::setCustomParam);
        }
        return fsp;
    }
}
