/* Stand-in for the platform's permission service: answers from the grants held in the store (entity perm_grant:
   user, app, entity, permitem, dataid). */
package kd.bos.servicehelper.permission;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    /** 用户在应用的业务对象上是否有该权限项 */
    public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        return !DataStore.query("perm_grant", new QFilter("user", "=", userId), new QFilter("app", "=", appId),
            new QFilter("entity", "=", entityNumber), new QFilter("permitem", "=", permItemId)).isEmpty();
    }

    /** 用户在应用的业务对象上被授权的数据（如专委会架构）的 id */
    public static Set<Long> getPermDataIds(long userId, String appId, String entityNumber) {
        return DataStore.query("perm_grant", new QFilter("user", "=", userId), new QFilter("app", "=", appId),
            new QFilter("entity", "=", entityNumber), new QFilter("dataid", ">", 0L)).stream()
            .map(g -> g.getLong("dataid")).collect(Collectors.toSet());
    }
}
