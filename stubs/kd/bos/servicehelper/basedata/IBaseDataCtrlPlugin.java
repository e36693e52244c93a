/* Stand-in for the platform's base-data control plugin: told after a base-data permission change of orgs. */
package kd.bos.servicehelper.basedata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IBaseDataCtrlPlugin {

    /** 基础数据权限变更后的处理，返回各组织的失败信息（无失败为空） */
    default Map<Long, String> afterPermChangeCheck(List<Long> orgIds) {
        return new HashMap<>();
    }
}
