/*
 * Committee-member F7 picker that uses the inherited committee tree to narrow the member list.
 * When the tree is initialised it also caches, as JSON, the ids of the committee orgs the user
 * holds data permission on. setFilter combines that set with the selected node to filter members
 * by comm, and always restricts them to userstatus 1. afterCreateNewData focuses the node named by
 * the commorg show parameter and falls back to the root. Changing the effect date clears the items
 * already picked.
 */
package kd.tdc.tdcs.formplugin.web.comm;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.F7SelectedList;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;
import kd.tdc.tdcs.bussiness.application.service.BizObjApplycationService;
import kd.tdc.tdcs.bussiness.domain.commorg.service.CommOrgDomainService;
import kd.tdc.tdcs.common.util.CommUtils;

/**
 * 描述: 专委会成员F7选择列表
 *
 */
public final class CommOrgUserF7Edit extends CommOrgStdTreeListPlugin {
    /**
     * comm = -1 filter used when the selected leaf is outside the permitted set.
     */
    private static final QFilter NO_PERM_FILTER = new QFilter("comm", "=", -1L);

    private static final String HAS_PERM_ORG_SET = "hasPermOrgSet";

    private static final String EFFECT_DATE = "effectdate";
    private static final String F7_SELECTEDLISTAP = "f7selectedlistap";

    @Override
    public void initializeTree(EventObject args) {
        super.initializeTree(args);
        // 获取当前用户有权限的专委会组织
        CommOrgDomainService commOrgDomainService = new CommOrgDomainService();
        // Data-permission filters are built for the app that owns tdcs_commorg, and only the ids
        // of matching orgs are kept.
        String appNum = BizObjApplycationService.queryBizAppNumberByBizObj("tdcs_commorg", "tdcs");
        List<QFilter> qFilterList = ExternalService.buildDataPermFilters(appNum, "tdcs_commorg");
        DynamicObject[] commOrgs = commOrgDomainService.queryOriginalArray("id", qFilterList.toArray(new QFilter[0]), null);
        Set<Long> hasPermOrgSet = Stream.of(commOrgs)
                .filter(Objects::nonNull)
                .map(item -> item.getLong("id"))
                .collect(Collectors.toSet());
        // setFilter reads this entry back, so it depends on initializeTree having run first.
        this.getView().getPageCache().put(HAS_PERM_ORG_SET, SerializationUtils.toJsonString(hasPermOrgSet));
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        Object id = this.getView().getFormShowParameter().getCustomParams().get("commorg");
        TreeView treeView = this.getControl("treeview");
        // The root is always made visible after the parent plugin's own focusing; a commorg
        // parameter then moves the focus to its node if that node is found.
        treeView.setRootVisible(true);
        if (id == null) {
            treeView.focusNode(this.getTreeModel().getRoot());
        } else {
            String treeNodeStr = getView().getPageCache().get("treeNodeString");
            if (HRStringUtils.isBlank(treeNodeStr)) {
                // Without a cached tree the method returns and keeps whatever focus the parent
                // plugin set.
                return;
            }
            List<TreeNode> treeNodes = SerializationUtils.fromJsonStringToList(treeNodeStr, TreeNode.class);
            TreeNode focusNode = getFocusNode(treeNodes, id.toString());
            if (focusNode != null) {
                treeView.focusNode(focusNode);
                // The current node id is set as well, because setFilter reads getCurrentNodeId to
                // choose the committee filter.
                this.getTreeModel().setCurrentNodeId(String.valueOf(id));
            } else {
                treeView.focusNode(this.getTreeModel().getRoot());
            }
        }

    }

    /**
     * Case-insensitive depth-first search that returns the first match or null. For example,
     * searching C in [A(children B, C), D] checks A, then B, finds C and never visits D.
     */
    private TreeNode getFocusNode(List<TreeNode> treeNodes, String id) {
        TreeNode focusNode = null;
        for (TreeNode treeNode : treeNodes) {
            if (treeNode.getId().equalsIgnoreCase(id)) {
                return treeNode;
            }
            if (treeNode.getChildren() != null) {
                focusNode = getFocusNode(treeNode.getChildren(), id);
            }
            if (focusNode != null) {
                return focusNode;
            }
        }
        return focusNode;
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        getView().setVisible(Boolean.FALSE, new String[] {"creator_name", "creator_number", "createtime", "modifier_name", "modifier_number", "modifytime"});
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // A new effect date clears every item already picked in the selected-list control.
        if (EFFECT_DATE.equals(args.getProperty().getName())) {
            F7SelectedList f7SelectedListAp = this.getControl(F7_SELECTEDLISTAP);
            f7SelectedListAp.removeAllItemsByClient();
        }
    }

    @Override
    public void setFilter(SetFilterEvent evt) {
        // 当前选中树节点id
        String nodeIdStr = String.valueOf(treeListView.getTreeModel().getCurrentNodeId());
        // 当前有权限的专委会组织
        Set<Long> hasPermOrgSet = SerializationUtils.fromJsonString(this.getView().getPageCache().get(HAS_PERM_ORG_SET), Set.class);
        QFilter commFilter;
        QFilter userFilter;
        // 节点id为null时不按专委会过滤；根节点时按全部有权限的专委会过滤
        if (StringUtils.equals("null", nodeIdStr) || "8609760E-EF83-4775-A9FF-CCDEC7C0B689".equals(nodeIdStr)) {
            // Only the fixed id constant adds a filter, covering all permitted orgs; the text null
            // adds none.
            if ("8609760E-EF83-4775-A9FF-CCDEC7C0B689".equals(nodeIdStr)) {
                commFilter = new QFilter("comm", "in", hasPermOrgSet);
                evt.getQFilters().add(commFilter);
            }

        } else {
            // Any other node id must parse as a long.
            Long nodeId = Long.valueOf(nodeIdStr);
            // 全部树节点
            String treeNodeStr = getView().getPageCache().get("treeNodeString");
            // The selected node is looked up at any depth of the tree, so a sub-committee with
            // its own sub-committees takes all of them.
            List<TreeNode> treeNodes = SerializationUtils.fromJsonStringToList(treeNodeStr, TreeNode.class);
            TreeNode currentNode = getFocusNode(treeNodes, nodeIdStr);
            // 当前选中节点的子节点
            List<String> childIdList = currentNode == null ? null : CommUtils.getChildIdFromTreeNode(currentNode);
            // 如果此节点为末级节点则只查询此节点
            if (CollectionUtils.isEmpty(childIdList)) {
                if (!hasPermOrgSet.contains(nodeId)) {
                    // 没有权限，此filter将始终得到0条结果
                    commFilter = NO_PERM_FILTER;
                } else {
                    commFilter = new QFilter("comm", "=", nodeId);
                }
            } else {
                // For a node with children the node itself and the nodes below it are kept when
                // permitted; a frame node is never a permitted committee. For example, node 10 with
                // children 11, 12 and 13 and permitted {10, 11, 13} gives comm in [11, 13, 10].
                childIdList.add(nodeIdStr);
                List<Long> hasPermChildId = childIdList.stream()
                        .filter(item -> hasPermOrgSet.contains(Long.valueOf(item)))
                        .map(Long::valueOf)
                        .collect(Collectors.toList());
                commFilter = new QFilter("comm", "in", hasPermChildId);
            }
            evt.getQFilters().add(commFilter);
        }
        // 过滤掉禁用用户
        userFilter = new QFilter("userstatus", "=", "1");
        // This filter is added in every branch, including the text-null case where no comm filter
        // is set.
        evt.getQFilters().add(userFilter);
    }
}
