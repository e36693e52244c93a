/*
 * Drives a selection list of echelon records, with a tree of readiness levels beside it. Before
 * binding, it derives succession target ids from the posjob parameter and caches them, along with
 * a readiness id of "0". The tree is a root with id 0 plus one child per readiness record with
 * enable 1 and status C. setFilter and buildTreeListFilter both build the same filter from the
 * cached targets and a readiness id. A tree click first writes the node id to the cache, so later
 * refreshes reuse it. Row clicks fill in employee number and name on the selected rows.
 */
package kd.tdc.tdcs.formplugin.web.sucp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRStandardTreeList;
import kd.tdc.tdcs.bussiness.application.service.SucpEchelonApplicationService;
import kd.tdc.tdcs.bussiness.application.service.SucpReadyApplicationService;
import kd.tdc.tdcs.bussiness.application.service.SucpTargetApplicationService;

/**
 * <h1> 梯队F7带树列表插件</h1>
 *
 */
public final class EchelonF7TreeListPlugin extends HRStandardTreeList implements ListRowClickListener {
    /**
     * 日志对象
     */
    private static final Log LOGGER = LogFactory.getLog(EchelonF7TreeListPlugin.class);
    /**
     * 树实体标识
     */
    private static final String TREE_ENTRY = "tdcs_sucpready";
    /**
     * 列表与父页面缓存的key值
     */
    private static final String LIST_NAME_NUMBER_CACHE = "listnamenumberkey";

    /**
     * 缓存继任目标的key
     */
    private static final String CACHE_SUCPTARGET = "cache_sucptarget";

    /**
     * 设置树标识与是否使用缓存
     */
    public EchelonF7TreeListPlugin() {
        super(TREE_ENTRY, false);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object posjob = formShowParameter.getCustomParam("posjob");
        List<Long> targetIdList = new ArrayList<>();
        // Without posjob the empty list is still cached, and getEchelonFilter then adds no target
        // condition. A non-numeric posjob throws NumberFormatException.
        if (posjob != null) {
            long posjobId = Long.parseLong(posjob.toString());
            //根据岗位或者职务反算继任目标,数据过滤使用
            targetIdList = getTargetIdByPosJob(posjobId);
        }
        //继任目标缓存起来
        this.getView().getPageCache().put(CACHE_SUCPTARGET, SerializationUtils.serializeToBase64(targetIdList));
        //就绪缓存起来
        this.getView().getPageCache().put("ready","0");
    }

    /**
     * 根据岗位或者职务反算继任目标
     */
    private List<Long> getTargetIdByPosJob(long posjobId) {
        SucpTargetApplicationService targetService = new SucpTargetApplicationService();
        //在岗位中找到相关目标的数据
        QFilter posFilter = new QFilter("mulpos.fbasedataid", QCP.in, posjobId);
        // Positions take priority: job fields are searched only when no target lists posjobId
        // among its positions. So one id yields position matches or job matches, never both. No
        // match at all yields an empty list.
        DynamicObject[] posTargets = targetService.query("id", new QFilter[]{posFilter}, "");
        //如果岗位中不存在就在职务中找到相关目标的数据
        if (posTargets == null || posTargets.length == 0) {
            //在职务中找到相关目标的数据
            QFilter jobFilter = new QFilter("muljob.fbasedataid", QCP.in, posjobId);
            DynamicObject[] jobTargets = targetService.query("id", new QFilter[]{jobFilter}, "");
            if (jobTargets == null || jobTargets.length == 0) {
                return new ArrayList<>();
            }else{
                return Arrays.stream(jobTargets).map(target -> target.getLong("id"))
                        .collect(Collectors.toList());
            }
        }else{
            return Arrays.stream(posTargets).map(target -> target.getLong("id"))
                    .collect(Collectors.toList());
        }
    }


    @Override
    public void listRowClick(ListRowClickEvent evt) {
        SucpEchelonApplicationService echelonService = new SucpEchelonApplicationService();
        ListSelectedRowCollection selectedRows = evt.getListSelectedRowCollection();
        Set<Object> rowPkSet = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
        for (ListSelectedRow selectedRow : selectedRows) {
            Object primaryKeyValue = selectedRow.getPrimaryKeyValue();
            QFilter qFilter = new QFilter("id", QCP.equals, primaryKeyValue);
            // Each selected row is looked up by its key. Rows with no echelon record keep their
            // number and name unchanged.
            DynamicObject[] echelons = echelonService.query("id,employee", new QFilter[]{qFilter}, "");
            if (echelons == null || echelons.length == 0) {
                continue;
            }
            // Number and name come from the linked employee, not from the echelon record itself.
            selectedRow.setNumber(echelons[0].getString("employee.empnumber"));
            selectedRow.setName(echelons[0].getString("employee.name"));
            rowPkSet.remove(primaryKeyValue);
        }
    }


    @Override
    public void initializeTree(EventObject eventObject) {
        initReadyTree();
    }

    @Override
    public ITreeListView getTreeListView() {
        // The tree view is fetched lazily and kept in the inherited field. If the view is not an
        // IListView, the field stays as it was, which may be null.
        if (treeListView == null && getView() instanceof IListView) {
            treeListView = ((IListView) getView()).getTreeListView();
        }
        return treeListView;
    }


    private void initReadyTree() {
        TreeNode rootNode = new TreeNode();
        String allReady = ResManager.loadKDString("全部就绪程度", "EchelonF7TreeListPlugin_0", "tdc-tdcs-formplugin", new Object[0]);
        rootNode.setText(allReady);
        // Root id "0" matches the initial cached readiness value, and getEchelonFilter treats 0 as
        // no readiness condition. Selecting the root therefore shows every readiness level.
        rootNode.setId("0");
        rootNode.setChildren(getReadyNodes());
        ITreeModel treeModel = getTreeModel();
        treeModel.setRoot(rootNode);
    }


    private List<TreeNode> getReadyNodes() {
        SucpReadyApplicationService readyService = new SucpReadyApplicationService();
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        QFilter statusFilter = new QFilter("status", QCP.equals, "C");
        // Nodes follow the index order of the readiness records. Each node id is the record id as
        // a string, which buildTreeListFilter parses back to a long.
        DynamicObject[] readyLevels = readyService.query("id,number,name", new QFilter[]{enableFilter,statusFilter}, "index asc");
        List<TreeNode> treeNodes = new ArrayList<TreeNode>();
        Arrays.stream(readyLevels).forEach(readyLevel -> {
            TreeNode treeNode = new TreeNode();
            treeNode.setText(readyLevel.getString("name"));
            treeNode.setId(readyLevel.getString("id"));
            treeNodes.add(treeNode);
        });
        return treeNodes;
    }

    @Override
    public void treeNodeClick(TreeNodeEvent treeNodeEvent) {

    }


    /**
     * 列表过滤,按继任目标和就绪程度过滤梯队数据
     *
     * @param setFilterEvent  事件对象
     */

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // The cached readiness id is "0" until a tree node is clicked, and after that it is the
        // last clicked node's id. Refreshes therefore keep the chosen level.
        long readyId = Long.parseLong(this.getPageCache().get("ready"));
        setFilterEvent.getQFilters().add(getEchelonFilter(readyId));
    }

    /**
     * The returned filter always requires isprocess 1. It adds an in-condition on the cached
     * target ids and an equality on readiness only when those are present. For example, targets
     * [11, 12] with readiness 5 give isprocess=1 AND sucptarget in (11,12) AND ready=5, while
     * readiness 0 with no targets gives isprocess=1 alone.
     */
    private QFilter getEchelonFilter(long readyId) {
        //基础过滤
        QFilter processFilter = new QFilter("isprocess", QCP.equals, "1");
        //继任目标过滤
        String sucpTargetString = this.getView().getPageCache().get(CACHE_SUCPTARGET);
        if (!HRStringUtils.isEmpty(sucpTargetString)) {
            List<Long> sucpTargetIdList = (List<Long>) SerializationUtils.deSerializeFromBase64(sucpTargetString);
            if (sucpTargetIdList != null && !sucpTargetIdList.isEmpty()) {
                QFilter targetFilter = new QFilter("sucptarget", QCP.in, sucpTargetIdList);
                processFilter.and(targetFilter);
            }
        }
        //就绪过滤
        if (readyId != 0) {
            QFilter readyFilter = new QFilter("ready", QCP.equals, readyId);
            processFilter.and(readyFilter);
        }
        return processFilter;
    }


    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent buildTreeListFilterEvent) {
        // The current node id must parse as a long, which holds for the root "0" and for the
        // readiness ids set by getReadyNodes.
        long currentNodeId = Long.parseLong(this.getTreeListView().getTreeModel().getCurrentNodeId().toString());
        // The node id is cached before the filter is built so that later setFilter calls apply the
        // same readiness condition.
        this.getPageCache().put("ready", currentNodeId + "");
        QFilter echelonFilter = getEchelonFilter(currentNodeId);
        buildTreeListFilterEvent.addQFilter(echelonFilter);
        buildTreeListFilterEvent.setCancel(true);
    }

    @Override
    protected ListSelectedRowCollection getCurrentListAllRowCollection() {
        return super.getCurrentListAllRowCollection();
    }
}
