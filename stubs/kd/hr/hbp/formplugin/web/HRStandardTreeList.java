/* Stand-in for the HR layer's tree-list plugin base. */
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.StandardTreeListPlugin;

public class HRStandardTreeList extends StandardTreeListPlugin {

    public HRStandardTreeList() {
    }

    /** 树实体与是否缓存树节点：替身里左树由插件的 initializeTree 构建，不另取树实体，也不缓存 */
    public HRStandardTreeList(String treeEntityNumber, boolean useCache) {
    }
}
