/*
 * Narrows the tree list to the clicked node and every node below it. buildNodeClickFilter picks
 * the starting id. For an empty id, the text null or the fixed id constant, it uses the frame id
 * cached under id; otherwise it uses the clicked id. getSubtreeFilter and getNeedFilterIds walk the
 * cached treeListMap depth-first, and the ids collected become an in filter on parentcomm.
 */
package kd.tdc.tdcs.formplugin.web.comm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * <p>专委会穿透列表插件类
 *
 * @see CommOrgStdTreeListPlugin
 */
public final class CommOrgTreeClickPlugin extends CommOrgStdTreeListPlugin {
    /**
     * <p>点击树节点时添加过滤条件，并取消默认的树节点过滤
     */
    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent buildTreeListFilterEvent) {
        // When a filter is built it replaces the default tree-node filter through setCancel; with
        // no filter the default behaviour stays.
        QFilter filter = buildNodeClickFilter(buildTreeListFilterEvent);
        if (filter != null) {
            buildTreeListFilterEvent.addQFilter(filter);
            buildTreeListFilterEvent.setCancel(true);
        }
    }

    /**
     * <p>基于树节点点击事件建立过滤条件
     *
     * @return 树节点过滤条件
     */

    protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent buildTreeListFilterEvent) {
        //选中树节点ID
        String focusNodeId = buildTreeListFilterEvent.getNodeId().toString();
        QFilter nodeClickFilter = null;
        // If no frame id is cached, null is returned and the default filtering applies.
        if ("8609760E-EF83-4775-A9FF-CCDEC7C0B689".equals(focusNodeId) || "null".equalsIgnoreCase(focusNodeId) || HRStringUtils.isEmpty(focusNodeId)) {
            IPageCache pageCache = this.getView().getPageCache();
            String commFrameId = pageCache.get("id");
            if (commFrameId != null) {
                nodeClickFilter = getSubtreeFilter(commFrameId);
            }
        } else {
            //按选中的树节点过滤
            if (HRStringUtils.isNotEmpty(focusNodeId)) {
                nodeClickFilter = getSubtreeFilter(focusNodeId);
            }
        }
        return nodeClickFilter;
    }

    /**
     * 获取过滤条件列表
     * @param focusNodeId
     * @return
     */
    private QFilter getSubtreeFilter(String focusNodeId) {
        List<String> filterIds = new ArrayList<>();
        IPageCache pageCache = this.getView().getPageCache();
        String treeMapString = pageCache.get("treeListMap");
        // A tree that has not been cached yet gives null, which again leaves the default filter in
        // place.
        if (HRStringUtils.isEmpty(treeMapString)) {
            return null;
        }
        // Parsing into Map.class yields plain nested maps, so each child list is read as
        // LinkedHashMap entries below.
        Map<String, List> treeListMap = SerializationUtils.fromJsonString(treeMapString, Map.class);
        getNeedFilterIds(treeListMap, filterIds, focusNodeId);
        // Every collected id must parse as a long. For example, the map
        // {"1":[{id:"2"}],"2":[{id:"3"}]} started at node 1 gives [1, 2, 3].
        List<Long> parentCommIds = filterIds.stream().map(Long::parseLong).collect(Collectors.toList());
        return new QFilter("parentcomm", "in", parentCommIds);
    }

    /**
     * 递归获得节点及其全部下级节点的ID
     *
     * @param treeListMap
     * @param filterIds
     * @param nodeId
     */
    private void getNeedFilterIds(Map<String, List> treeListMap, List<String> filterIds, String nodeId) {
        // The node is added before its children, so ids come out in pre-order. There is no visited
        // check, so the map must be free of cycles.
        filterIds.add(nodeId);
        if (treeListMap.get(nodeId) == null) {
            return;
        }
        List<LinkedHashMap> children = treeListMap.get(nodeId);
        for (LinkedHashMap child : children) {
            getNeedFilterIds(treeListMap, filterIds, child.get("id").toString());
        }
    }
}
