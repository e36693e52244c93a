/*
 * Answers frame permission questions by comparing ids against the set of frame ids that
 * CommOrgApplicationService.queryAllCommFrame returns for the current user. Each call queries
 * afresh; nothing is cached here.
 */
package kd.tdc.tdcs.bussiness.application.formservice.comm;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.tdc.tdcs.bussiness.application.service.CommOrgApplicationService;

/**
 * 专委会组织表单服务：专委会架构的功能权限
 */
public class CommOrgService {
    private static final CommOrgApplicationService COMM_ORG_APPLICATION_SERVICE = new CommOrgApplicationService();

    /**
     * 当前用户能否在该业务对象上使用此专委会架构
     */
    public boolean canUserCommFrame(Long commFrameId, String bizObjNumber) {
        // Membership test against the freshly queried permitted ids.
        return permFrameIds(bizObjNumber).contains(commFrameId);
    }

    /**
     * 缓存的架构 id 集合（Base64）是否与当前有权的架构一致
     */
    public boolean isSameCommFrameId(String cachedFrameIdsBase64, String billFormId) {
        Set<Long> cached = new HashSet<>(8);
        // A null or empty cache value counts as an empty set. It then matches only when the user
        // has no permitted frames.
        if (cachedFrameIdsBase64 != null && !cachedFrameIdsBase64.isEmpty()) {
            cached = (Set<Long>) SerializationUtils.deSerializeFromBase64(cachedFrameIdsBase64);
        }
        // Set equality ignores order, so the serialized order of the cached ids does not matter.
        return cached.equals(permFrameIds(billFormId));
    }

    private Set<Long> permFrameIds(String billFormId) {
        // Collecting into a set drops the number ordering that queryAllCommFrame applies.
        return Arrays.stream(COMM_ORG_APPLICATION_SERVICE.queryAllCommFrame(billFormId))
                .map(frame -> frame.getLong("id")).collect(Collectors.toSet());
    }
}
