/*
 * Static helpers for committee pages. They cache the top-level committee org type in a view's page
 * cache and read reference fields off DynamicObjects. They group TreeNode or NodeBo records into
 * caller-owned maps keyed by parent id, and walk TreeNode trees for ids or keyword matches.
 * setFatherNodeListMap fills a map of the shape TreeViewHelper takes as its children map. The role
 * entry sort rewrites a model entry collection in place and then refreshes that entry on the view.
 */
package kd.tdc.tdcs.common.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.common.bo.NodeBo;

/**
 * 专委会通用工具类
 */
public final class CommUtils {
    private static final HRBaseServiceHelper COMM_ORG_TYPE_HELPER = new HRBaseServiceHelper("tdcs_commorgtype");

    private CommUtils() {
    }

    /**
     * 缓存最高层级的专委会组织类型（index 最小）的 id 和编码，以及 index 到类型 id 的映射
     *
     * @param view 页面
     */
    public static void getMinCommOrtTypeIdAndNum(IFormView view) {
        // Every committee org type row is loaded with no filter. When the result is null or empty,
        // the page cache is left untouched, so readers of these keys must handle their absence.
        DynamicObject[] types = COMM_ORG_TYPE_HELPER.loadDynamicObjectArray(new QFilter[0]);
        if (types == null || types.length == 0) {
            return;
        }
        Map<String, Long> indexIdMap = new LinkedHashMap<>(types.length);
        // The search starts from the first row, and only a strictly smaller index replaces it. On
        // ties the earliest loaded row wins: indexes 2, 1, 1 pick the second row.
        DynamicObject minType = types[0];
        for (DynamicObject type : types) {
            // Keys are the index as text. For a duplicate index, the last id put wins, while the
            // LinkedHashMap keeps the key at its first insertion position.
            indexIdMap.put(String.valueOf(type.getInt("index")), type.getLong("id"));
            if (type.getInt("index") < minType.getInt("index")) {
                minType = type;
            }
        }
        IPageCache pageCache = view.getPageCache();
        pageCache.put("minCommOrgTypeId", minType.getString("id"));
        pageCache.put("minCommOrgTypeNumber", minType.getString("number"));
        // The index map is stored as JSON text next to the two string values. Readers must parse
        // it back, and its keys come back as strings.
        pageCache.put("indexIdMap", SerializationUtils.toJsonString(indexIdMap));
    }

    /**
     * 引用字段的 id，未填时为 "0"
     */
    public static String parseId(DynamicObject obj, String refField) {
        return String.valueOf(obj.getLong(refField + ".id"));
    }

    /**
     * 引用字段的名称，未填时为 ""
     */
    public static String parseName(DynamicObject obj, String refField) {
        DynamicObject ref = obj.getDynamicObject(refField);
        // A missing reference and a reference with a null name both give the empty string, so
        // callers cannot tell them apart.
        if (ref == null || ref.getString("name") == null) {
            return "";
        }
        return ref.getString("name");
    }

    /**
     * 依次拼接字符串，不加分隔符
     */
    public static String appendStr(String... parts) {
        StringBuilder builder = new StringBuilder();
        // Null parts are skipped, so appendStr("a", null, "b") gives "ab", and a call with no
        // parts gives an empty string.
        for (String part : parts) {
            if (part != null) {
                builder.append(part);
            }
        }
        return builder.toString();
    }

    /**
     * 把树节点放入其父节点 id 对应的列表
     */
    public static void setTreeNodeListMap(TreeNode node, Map<String, List<TreeNode>> map) {
        // Each list is created on first use and keeps the order of the calls. Adding the same node
        // twice stores it twice, unlike setFatherNodeListMap.
        List<TreeNode> nodes = map.get(node.getParentid());
        if (nodes == null) {
            nodes = new ArrayList<>(8);
            map.put(node.getParentid(), nodes);
        }
        nodes.add(node);
    }

    /**
     * 把节点的副本放入其父节点 id 对应的列表，同一父节点下的同一节点只放一次
     */
    public static void setFatherNodeListMap(NodeBo bo, Map<String, List<NodeBo>> map) {
        List<NodeBo> nodes = map.get(bo.getParentId());
        if (nodes == null) {
            nodes = new ArrayList<>(8);
            map.put(bo.getParentId(), nodes);
        }
        // Duplicates are detected by id only. A bo with a null id never matches, so each such call
        // adds another copy.
        if (nodes.stream().anyMatch(node -> bo.getId() != null && bo.getId().equals(node.getId()))) {
            return;
        }
        // A new NodeBo is stored instead of the caller's object. It carries over the parent id,
        // parent name, id, name and parent number.
        NodeBo copy = new NodeBo(bo.getParentId(), bo.getParentName(), bo.getId(), bo.getName());
        copy.setParentNumber(bo.getParentNumber());
        nodes.add(copy);
    }

    /**
     * 节点及其全部下级节点的 id
     */
    public static List<String> getAllTreeIdFromTreeNode(List<TreeNode> nodes) {
        List<String> ids = new ArrayList<>(16);
        if (nodes == null) {
            return ids;
        }
        // The walk is depth-first pre-order, with each id placed before its descendants. A with
        // children B (which has C) and D gives A, B, C, D. Null children contribute nothing.
        for (TreeNode node : nodes) {
            ids.add(node.getId());
            ids.addAll(getAllTreeIdFromTreeNode(node.getChildren()));
        }
        return ids;
    }

    /**
     * 节点或其下级的名称包含关键字时返回 true，并展开含关键字的下级节点
     *
     * @param flag 已找到时传 true
     */
    public static boolean unfoldTreeContainKey(TreeNode node, String key, boolean flag) {
        // The flag carries an earlier match into this call. Children are always searched with
        // false, so each child reports only its own subtree.
        boolean found = flag || (node.getText() != null && node.getText().contains(key));
        if (node.getChildren() == null) {
            return found;
        }
        for (TreeNode child : node.getChildren()) {
            // The loop never breaks, so every matching branch is expanded. Only matching children
            // are opened, not the node passed in, so a caller wanting the top expanded must open
            // it itself.
            if (unfoldTreeContainKey(child, key, false)) {
                child.setIsOpened(true);
                found = true;
            }
        }
        return found;
    }

    /**
     * 角色分配分录按生效日期倒序排列（无生效日期的排在最后），并刷新分录
     */
    public static void sortRoleEntryByEffectDateDesc(IDataModel model, IFormView view) {
        DynamicObjectCollection roleEntry = model.getEntryEntity("roleentry");
        List<DynamicObject> rows = new ArrayList<>(roleEntry);
        // Rows with the newest date come first and rows without a date go last. List.sort is
        // stable, so equal dates keep their current order: days 3, null, 7 become 7, 3, null.
        rows.sort(Comparator.comparing((DynamicObject row) -> row.getDate("roleeffectdate"),
            Comparator.nullsLast(Comparator.<Date>reverseOrder())));
        // The entry collection is cleared and refilled from the sorted copy. updateView then sends
        // the new row order to the client.
        roleEntry.clear();
        roleEntry.addAll(rows);
        view.updateView("roleentry");
    }

    /**
     * 节点的全部下级节点id，末级节点为空列表
     */
    public static List<String> getChildIdFromTreeNode(TreeNode node) {
        return getAllTreeIdFromTreeNode(node.getChildren());
    }
}
