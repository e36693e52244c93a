/*
 * Builds the left tree of the committee-structure list from committee frames and their committee
 * orgs, and keeps the result in the page cache for later clicks and filters.
 * refreshCommOrgLeftTree runs when the tree is initialised and on the refresh operation. It loads
 * the frames through getCommFrameIdMap and queries their org records. parseDynamicObjects then
 * fills the shared node list and the parent-to-children map, and TreeViewHelper rebuilds the view
 * from them. The cached entries treeNodeString, treeListMap and commFrameIdList are read back by
 * afterCreateNewData, treeNodeClick and subclasses, so they hold data only after a refresh. A
 * click first checks that the cached frame id set still matches the current one, then stores the
 * chosen frame id under id in both the page cache and the show parameters.
 */
package kd.tdc.tdcs.formplugin.web.comm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.tdc.tdcs.bussiness.application.formservice.comm.CommOrgService;
import kd.tdc.tdcs.bussiness.application.service.CommFrameApplicationService;
import kd.tdc.tdcs.bussiness.application.service.CommOrgApplicationService;
import kd.tdc.tdcs.common.bo.NodeBo;
import kd.tdc.tdcs.common.util.CommUtils;
import kd.tdc.tdcs.common.util.TreeViewHelper;

/**
 * 描述: 专委会架构树形列表
 *
 */
public class CommOrgStdTreeListPlugin extends StandardTreeListPlugin implements TreeNodeClickListener {
    /**
     * 已存在的专委会ID
     */
    private Map<String, String> existsOrgCommFrameIdMap = new NullableConcurrentHashMap<>(16);

    /**
     * 整个树要展示的所有节点列表
     */
    private List<NodeBo> commFrameBolist = new ArrayList<>(16);

    /**
     * 父节点与子节点的对应关系
     *  key:父节点ID
     *  value:父节点下的子节点集合
     */
    private Map<String, List<NodeBo>> fatherNodeListMap = new NullableConcurrentHashMap<>(16);


    /**
     * Builds the tree on first display; beforeDoOperation runs the same routine again for the
     * refresh operation.
     */
    @Override
    public void initializeTree(EventObject args) {
        refreshCommOrgLeftTree();
    }

    /**
     * 刷新操作时重建左侧树
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only the refresh operation rebuilds the tree; every other operation gets just the base
        // handling.
        if ("refresh".equals(operateKey)) {
            refreshCommOrgLeftTree();
            if (this.getTreeListView().getTreeModel().getRoot() != null) {
                // The root id is set to null after the rebuild; treeNodeClick compares clicked ids
                // with this root id.
                this.getTreeListView().getTreeModel().getRoot().setId(null);
            }
        }
    }

    /**
     * 判断缓存的专委会架构是否与当前一致
     *
     * @return
     */
    public boolean isSameCommFrameId() {
        // CommOrgService compares the frame id set that the last refresh serialized into the cache
        // with the frames now available for this list's bill form.
        CommOrgService commOrgService = new CommOrgService();
        IPageCache pageCache = this.getView().getPageCache();
        String cacheFrameIdList = pageCache.get("commFrameIdList");
        IFormView view = this.getView();
        String billFormId = "";
        // billFormId stays empty when the view is not a ListView, and the empty id is passed on
        // unchanged.
        if (view instanceof ListView) {
            billFormId = ((ListView) this.getView()).getBillFormId();
        }
        return commOrgService.isSameCommFrameId(cacheFrameIdList, billFormId);
    }

    /**
     * 刷新左侧树
     *
     * @return
     */
    private TreeNode refreshCommOrgLeftTree() {
        CommOrgApplicationService commOrgApplicationService = new CommOrgApplicationService();
        IPageCache pageCache = this.getView().getPageCache();
        Map<String, NodeBo> commFrameIdMaps = getCommFrameIdMap();
        // With no frames the view is emptied, the cached frame id set is set to null and an empty
        // TreeNode is returned, so nothing below runs.
        if (CollectionUtils.isEmpty(commFrameIdMaps)) {
            TreeView treeview = this.getControl("treeview");
            treeview.deleteAllNodes();
            pageCache.put("commFrameIdList", null);
            return new TreeNode();
        }
        // Frame ids arrive as strings and are parsed to Long. For example, keys "101" and "102"
        // give {101L, 102L}; a non-numeric id would throw NumberFormatException.
        Set<Long> commFrameIdSet = commFrameIdMaps.keySet().stream().map(Long::parseLong).collect(Collectors.toSet());
        // The set is cached as Base64 so that isSameCommFrameId can later notice a change in
        // permissions or data.
        pageCache.put("commFrameIdList", SerializationUtils.serializeToBase64(commFrameIdSet));
        DynamicObject[] dynamicObjects = commOrgApplicationService.queryCommFramJobData(commFrameIdSet);
        // CommUtils is called only while the cache has no minCommOrgTypeId entry;
        // parseDynamicObjects compares each org's type with that entry.
        if (pageCache.get("minCommOrgTypeId") == null) {
            CommUtils.getMinCommOrtTypeIdAndNum(this.getView());
        }

        // This must run before the loop below, because it records in existsOrgCommFrameIdMap the
        // frames that already entered commFrameBolist through one of their orgs.
        parseDynamicObjects(dynamicObjects,pageCache);

        // Adds the frames that no org of the minimal type referred to. For example, with frames A
        // and B where only A has such an org, A entered the list during parsing and B is added
        // here.
        for (Map.Entry<String, NodeBo> frame : commFrameIdMaps.entrySet()) {
            if (existsOrgCommFrameIdMap.get(frame.getKey()) == null) {
                commFrameBolist.add(frame.getValue());
            }
        }

        // Orders the nodes by parent number before TreeViewHelper builds the tree from this list
        // and the parent-to-children map.
        commFrameBolist = commFrameBolist.stream().sorted(Comparator.comparing(NodeBo::getParentNumber)).collect(Collectors.toList());
        TreeViewHelper treeViewHelper = new TreeViewHelper(this.getTreeModel(), commFrameBolist, fatherNodeListMap);
        TreeNode treeNode;
        TreeView treeview = this.getControl("treeview");
        // Deletes the current top-level nodes from the view before the rebuilt ones are added, so
        // a refresh does not show them twice.
        if (this.getTreeModel().getRoot() != null) {
            List<TreeNode> treeNodeList = this.getTreeModel().getRoot().getChildren();
            List<String> nodeIds = new ArrayList<>(16);

            if (!CollectionUtils.isEmpty(treeNodeList)) {
                for (TreeNode node : treeNodeList) {
                    nodeIds.add(node.getId());
                }

                treeview.deleteNodes(nodeIds);
            }
        }
        // Only the children of the built node go into the view; the built node itself is not
        // added.
        treeNode = treeViewHelper.initTreeView();
        treeview.addNodes(treeNode.getChildren());
        // The parent-to-children map is cached as JSON under treeListMap; CommOrgTreeClickPlugin
        // walks it to collect a node and all nodes below it.
        String mapString = SerializationUtils.toJsonString(fatherNodeListMap);
        //设置树形列表结构
        pageCache.put("treeListMap", mapString);
        // treeNodeString holds only the top-level nodes; afterCreateNewData and treeNodeClick look
        // up ids in this list.
        String treeNodeStr = SerializationUtils.toJsonString(treeNode.getChildren());
        pageCache.put("treeNodeString", treeNodeStr);
        String allTreeNodeStr = SerializationUtils.toJsonString(treeNode);
        pageCache.put("allTreeNodeString", allTreeNodeStr);

        return treeNode;
    }

    /**
     * 新建数据后，定位选中的树节点
     *
     * @param eventObject
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // Without a cached tree the method returns early, so no node is focused and the id
        // parameter is not copied into the cache.
        String treeNodeStr = getView().getPageCache().get("treeNodeString");
        if (StringUtils.isEmpty(treeNodeStr)) {
            return;
        }
        List<TreeNode> treeNodes = SerializationUtils.fromJsonStringToList(treeNodeStr, TreeNode.class);
        TreeView treeView = this.getControl("treeview");
        // Focusing applies only to tdcs_commorgtreelist. The id show parameter is matched
        // case-insensitively against the top-level nodes, and an unknown or absent id shows and
        // focuses the root instead.
        if ("tdcs_commorgtreelist".equals(this.getView().getEntityId()) && treeNodes.size() > 0) {
            Object id = getView().getFormShowParameter().getCustomParams().get("id");
            if (id != null) {
                List<TreeNode> matchingNodes = treeNodes.stream().filter(treeNode -> treeNode.getId()
                        .equalsIgnoreCase(id.toString())).collect(Collectors.toList());
                if (CollectionUtils.isEmpty(matchingNodes)) {
                    treeView.setRootVisible(true);
                    treeView.focusNode(this.getTreeModel().getRoot());
                } else {
                    treeView.focusNode(matchingNodes.get(0));
                }
            } else {
                treeView.setRootVisible(true);
                treeView.focusNode(this.getTreeModel().getRoot());
            }
        }
        IPageCache pageCache = this.getView().getPageCache();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The id parameter is copied into the cache only when the cache holds no id yet, so an id
        // set by an earlier click is kept.
        if (StringUtils.isEmpty(pageCache.get("id")) && customParams.get("id") != null) {
            pageCache.put("id", customParams.get("id").toString());
        }
    }

    /**
     * 封装专委会信息
     *
     * @return 专委会信息
     */
    private Map<String, NodeBo> getCommFrameIdMap() {
        CommOrgApplicationService commOrgApplicationService = new CommOrgApplicationService();
        Map<String, NodeBo> commFrameIdMaps = new HashMap<>(16);

        IFormView view = this.getView();
        String billFormId = "";
        if(view instanceof ListView){
            billFormId = ((ListView) this.getView()).getBillFormId();
        }

        // Frames are queried for the bill form. Each record becomes a NodeBo keyed by its id
        // string, and a repeated id keeps only the last record.
        DynamicObject[] dynamicObjects = commOrgApplicationService.queryAllCommFrame(billFormId);
        for (DynamicObject dynamicObject : dynamicObjects) {
            String frameId = dynamicObject.getString("id");
            NodeBo nodeBo = new NodeBo(frameId, dynamicObject.getString("name"), dynamicObject.getString("number"));
            commFrameIdMaps.put(frameId, nodeBo);
        }
        return commFrameIdMaps;
    }

    /**
     * 解析专委会信息
     *
     * @param dynamicObjects 专委会信息
     * @param pageCache
     */
    private void parseDynamicObjects(DynamicObject[] dynamicObjects, IPageCache pageCache) {
        for (DynamicObject dynamicObject : dynamicObjects) {
            String commOrgTypeId = CommUtils.parseId(dynamicObject, "commorgtype");
            NodeBo bo = new NodeBo();
            // Only orgs of the minimal type hang directly under their frame. Such orgs need a
            // commframe reference, because its number is read from it directly.
            if (commOrgTypeId.equals(pageCache.get("minCommOrgTypeId"))) {
                bo.setParentId(String.valueOf(CommUtils.parseId(dynamicObject, "commframe")));
                bo.setParentName(CommUtils.parseName(dynamicObject, "commframe"));
                bo.setParentNumber(dynamicObject.getDynamicObject("commframe").getString("number"));
                bo.setName(dynamicObject.getString("name"));
                bo.setId(String.valueOf(dynamicObject.getString("id")));
                // The node goes into commFrameBolist, and the frame is marked in
                // existsOrgCommFrameIdMap, only while fatherNodeListMap has no entry for that
                // frame id.
                if (fatherNodeListMap.get(bo.getParentId()) == null) {
                    commFrameBolist.add(bo);
                    existsOrgCommFrameIdMap.put(bo.getParentId(), bo.getParentId());
                }
                CommUtils.setFatherNodeListMap(bo, fatherNodeListMap);
            }

            // An org may also list parent orgs in the multi-valued parentcomm field. For each
            // non-null reference, a new node takes that parent's id, name and number, and is
            // registered under it.
            DynamicObjectCollection parentComms = dynamicObject.getDynamicObjectCollection("parentcomm");
            if (parentComms == null || parentComms.size() < 1) {
                continue;
            }
            for (DynamicObject parentCommEntry : parentComms) {
                DynamicObject parentComm = (DynamicObject) parentCommEntry.get("fbasedataid");
                if (parentComm != null) {
                    bo = new NodeBo();
                    bo.setParentId(parentComm.getString("id"));
                    bo.setParentName(parentComm.getString("name"));
                    bo.setParentNumber(parentComm.getString("number"));
                    bo.setName(dynamicObject.getString("name"));
                    bo.setId(String.valueOf(dynamicObject.getString("id")));
                    CommUtils.setFatherNodeListMap(bo, fatherNodeListMap);
                }
            }
        }
    }

    /**
     * 点击左侧树形列表刷新右侧页面
     *
     * @param evt
     */
    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        CommOrgApplicationService commOrgApplicationService = new CommOrgApplicationService();
        // A changed frame set cancels the click and asks the user to refresh the page, so the
        // cached tree is not used with outdated data.
        if (!isSameCommFrameId()) {
            evt.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("您的“专委会架构”权限或数据发生变化，请刷新页面。", "CommOrgStdTreeListPlugin_0", "tdc-tdcs-formplugin",new Object[0]));
            return;
        }
        String nodeId = evt.getNodeId().toString();
        String parentId = evt.getParentNodeId().toString();
        if (StringUtils.isEmpty(nodeId)) {
            return;
        }

        String treeNodeStr = getView().getPageCache().get("treeNodeString");
        if (StringUtils.isEmpty(treeNodeStr)) {
            return;
        }
        List<TreeNode> treeNodes = SerializationUtils.fromJsonStringToList(treeNodeStr, TreeNode.class);
        Set<String> frameIdSet = treeNodes.stream().map(TreeNode::getId).collect(Collectors.toSet());
        // A top-level id is taken as a frame. It becomes the selected id, and any cached org type
        // is cleared.
        if (frameIdSet.contains(nodeId)){
            setFrameId(nodeId);
            this.getView().getPageCache().put("orgTypeId", null);
        } else if (!nodeId.equals(this.getTreeModel().getRoot().getId()) && !"null".equalsIgnoreCase(nodeId)&& !"8609760E-EF83-4775-A9FF-CCDEC7C0B689".equals(nodeId)) {
            DynamicObject dynamicObject = commOrgApplicationService.queryOneCommOrg((Long.parseLong(nodeId)));
            if (dynamicObject != null) {
                String orgTypeId = dynamicObject.getString("commorgtype_id");
                this.getView().getPageCache().put("orgTypeId", orgTypeId);
                setFrameId(dynamicObject.getString("commframe_id"));
            }
        }else if(nodeId.equals(this.getTreeModel().getRoot().getId())||"8609760E-EF83-4775-A9FF-CCDEC7C0B689".equals(nodeId)){
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            customParams.put("id" , null);
            IPageCache pageCache = this.getView().getPageCache();
            pageCache.put("id",null);
        }
        //将选中树节点的id 放入缓存
        this.getView().getPageCache().put("clickId", nodeId);
        // clickId and treeParentId are written after every click that passes the early checks,
        // whichever branch ran.
        this.getView().getPageCache().put("treeParentId", parentId);
    }

    /**
     * 将专委会架构ID放入页面参数和缓存
     *
     * @param frameId
     */
    private void setFrameId(String frameId) {
        new CommFrameApplicationService();
        // Writes the same frame id to the show parameters and to the cache key id, where
        // afterCreateNewData and CommOrgTreeClickPlugin read it.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();

        customParams.put("id" , frameId);
        IPageCache pageCache = this.getView().getPageCache();

        pageCache.put("id",frameId);
    }

}
