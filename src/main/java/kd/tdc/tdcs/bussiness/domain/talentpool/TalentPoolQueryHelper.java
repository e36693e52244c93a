/*
 * Static lookups over talent pools, reserve talents, pool types and the entry and exit pool bills,
 * plus one write. Reads use QueryServiceHelper, so rows are flat and reference fields hold ids.
 * poolPermChange instead loads full pool objects with BusinessDataServiceHelper, because it places
 * references into new tdcs_talentpoolauth records. No state is kept between calls, and each method
 * builds its own filters from its arguments.
 */
package kd.tdc.tdcs.bussiness.domain.talentpool;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 人才池、储备人才查询帮助类（查询结果为平铺的原始数据，引用字段为其 id）
 */
public final class TalentPoolQueryHelper {

    private static final String TALENT_POOL = "tdcs_talentpool";

    private static final String RESERVE_TALENT = "tdcs_reservetalent";

    private static final String ENTRY_POOL_BILL = "talp_entrypoolbill";

    private static final String EXIT_POOL_BILL = "talp_exitpoolbill";

    private static final String POOL_TYPE = "tdcs_talentpooltype";

    private static final String POOL_AUTH = "tdcs_talentpoolauth";

    private TalentPoolQueryHelper() {
    }

    /**
     * 根据单据编号查询入池单或出池单，都找不到时返回 null
     *
     * @param selectFields 查询字段
     * @param billNo 单据编号
     * @return 入池单或出池单
     */
    public static DynamicObject queryOriginalOneByBillNo(String selectFields, String billNo) {
        // One filter array serves both bill entities.
        QFilter[] filters = {new QFilter("billno", "=", billNo)};
        DynamicObject entryBill = QueryServiceHelper.queryOne(ENTRY_POOL_BILL, selectFields, filters);
        // The entry pool bill is tried first. When both entities hold the same bill number, the
        // entry bill is returned and the exit bill query is skipped.
        if (entryBill != null) {
            return entryBill;
        }
        return QueryServiceHelper.queryOne(EXIT_POOL_BILL, selectFields, filters);
    }

    /**
     * 根据 id 查询人才池
     *
     * @param selectFields 查询字段
     * @param poolId 人才池 id
     * @return 人才池，找不到时返回 null
     */
    public static DynamicObject queryTalentPoolById(String selectFields, Long poolId) {
        // A null id returns null without running a query.
        if (poolId == null) {
            return null;
        }
        return QueryServiceHelper.queryOne(TALENT_POOL, selectFields, new QFilter[] {new QFilter("id", "=", poolId)});
    }

    /**
     * 根据主键查询一个储备人才
     *
     * @param selectFields 查询字段
     * @param pkId 主键
     * @return 储备人才，找不到时返回 null
     */
    public static DynamicObject queryOneReserveTalentById(String selectFields, Object pkId) {
        if (pkId == null) {
            return null;
        }
        // The key is converted through its string form, so a Long, an Integer or a numeric String
        // all match the long id; a non-numeric value throws NumberFormatException.
        return QueryServiceHelper.queryOne(RESERVE_TALENT, selectFields,
                new QFilter[] {new QFilter("id", "=", Long.valueOf(pkId.toString()))});
    }

    /**
     * 根据主键集合查询储备人才
     *
     * @param selectFields 查询字段
     * @param pkValues 主键集合
     * @return 储备人才
     */
    public static DynamicObject[] queryReserveTalentByPkValue(String selectFields, List<Object> pkValues) {
        // QueryServiceHelper.query returns a DynamicObjectCollection, which is copied here into an
        // array.
        return QueryServiceHelper.query(RESERVE_TALENT, selectFields, new QFilter[] {new QFilter("id", "in", pkValues)})
                .toArray(new DynamicObject[0]);
    }

    /**
     * 根据 id 集合查询人才池
     *
     * @param selectFields 查询字段
     * @param ids 人才池 id
     * @return 人才池
     */
    public static DynamicObject[] queryTalentPoolInfoByIds(String selectFields, List<Long> ids) {
        return QueryServiceHelper.query(TALENT_POOL, selectFields, new QFilter[] {new QFilter("id", "in", ids)})
                .toArray(new DynamicObject[0]);
    }

    /**
     * 查询使用了这些储备池类型的人才池
     *
     * @param selectFields 查询字段
     * @param typeIds 储备池类型 id
     * @param otherFilter 其他条件，可为 null
     * @return 人才池
     */
    public static DynamicObject[] queryPoolByTypeIds(String selectFields, List<Long> typeIds, QFilter otherFilter) {
        // The type condition and otherFilter sit side by side in one array and are applied
        // together.
        QFilter[] filters = {new QFilter("group", "in", typeIds), otherFilter};
        return QueryServiceHelper.query(TALENT_POOL, selectFields, filters).toArray(new DynamicObject[0]);
    }

    /**
     * 根据 id 查询储备池类型
     *
     * @param selectFields 查询字段
     * @param id 储备池类型 id
     * @return 储备池类型，找不到时返回 null
     */
    public static DynamicObject queryPoolTypeById(String selectFields, long id) {
        // The id is a primitive long, so unlike the lookups above there is no null check.
        return QueryServiceHelper.queryOne(POOL_TYPE, selectFields, new QFilter[] {new QFilter("id", "=", id)});
    }

    /**
     * 组织的基础数据权限变更后，为这些组织使用的人才池补上缺少的授权数据
     *
     * @param orgList 组织 id
     */
    public static void poolPermChange(List<Long> orgList) {
        // A null or empty list returns before any query or save.
        if (orgList == null || orgList.isEmpty()) {
            return;
        }
        QFilter[] authFilters = {new QFilter("org", "in", orgList)};
        // Existing authorizations are keyed as "poolId_orgId". For example, pool 101 in org 7
        // becomes "101_7", so a pair can be checked with one set lookup.
        Set<String> authorized = QueryServiceHelper.query(POOL_AUTH, "talentpool,org", authFilters).stream()
                .map(auth -> auth.getLong("talentpool") + "_" + auth.getLong("org")).collect(Collectors.toSet());
        // Full objects are loaded rather than flat rows because the new records take the pool and
        // its useorg as objects.
        DynamicObject[] pools = BusinessDataServiceHelper.load(TALENT_POOL, "id,useorg",
                new QFilter[] {new QFilter("useorg", "in", orgList)});
        DynamicObject[] auths = Arrays.stream(pools)
                .filter(pool -> !authorized.contains(pool.getLong("id") + "_" + pool.getLong("useorg.id")))
                .map(pool -> {
                    DynamicObject auth = BusinessDataServiceHelper.newDynamicObject(POOL_AUTH);
                    auth.set("talentpool", pool);
                    auth.set("org", pool.getDynamicObject("useorg"));
                    return auth;
                }).toArray(DynamicObject[]::new);
        // All missing records are saved in one call; when every pair is already authorized, the
        // array is empty.
        SaveServiceHelper.save(auths);
    }
}
