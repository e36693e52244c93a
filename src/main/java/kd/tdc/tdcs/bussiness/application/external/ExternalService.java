/*
 * Builds a one-element filter list: an id-in filter over the data ids that the current request
 * user is permitted to see for the given app and entity.
 */
package kd.tdc.tdcs.bussiness.application.external;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 外部服务：权限
 */
public final class ExternalService {

    private ExternalService() {
    }

    /**
     * 当前用户在该应用下对业务对象的数据权限过滤条件
     */
    public static List<QFilter> buildDataPermFilters(String appNumber, String entityNumber) {
        List<QFilter> filters = new ArrayList<>(1);
        // The permitted id set is placed in the filter as returned, and the filter targets the id
        // field.
        filters.add(new QFilter("id", "in",
            PermissionServiceHelper.getPermDataIds(RequestContext.get().getCurrUserId(), appNumber, entityNumber)));
        return filters;
    }
}
