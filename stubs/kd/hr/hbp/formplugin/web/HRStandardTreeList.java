/* Stand-in for the HR layer's tree-list plugin base. */
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.StandardTreeListPlugin;

public class HRStandardTreeList extends StandardTreeListPlugin {
}
