/*
 * Drives the committee organization bill page, mainly letting a user choose which job sequences,
 * families and classes the committee covers. The jobscmtree control lists the candidates: the
 * whole job catalogue for the lowest committee type, otherwise only jobs shared by every selected
 * parent. The jobviewtree control holds the choice, and both trees are rebuilt from JSON cached
 * under initLeftRoot and rightTreeCache. Each add or remove click rebuilds the right tree from
 * those caches and rewrites the jobscmentry rows, while view mode shows saved rows as a flattened
 * list in treeentryentity. Event handlers also check dates and frame permission, confirm or undo
 * type and frame switches, and embed member and group lists in tabs.
 */
package kd.tdc.tdcs.formplugin.web.comm;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.application.external.HbjmJobApplicationService;
import kd.tdc.tdcs.bussiness.application.formservice.comm.CommOrgService;
import kd.tdc.tdcs.bussiness.application.service.CommOrgApplicationService;
import kd.tdc.tdcs.common.bo.NodeBo;
import kd.tdc.tdcs.common.util.CommUtils;

/**
 * 专委会组织表单界面插件
 */
public final class CommOrgFormPlugin extends AbstractFormPlugin
        implements SearchEnterListener, BeforeF7SelectListener, TabSelectListener {
    /**
     * 日志对象
     */
    private static final Log logger = LogFactory.getLog(CommOrgFormPlugin.class);

    /**
     * 需要校验所属架构功能权限的操作
     */
    private final List<String> opNameList = Lists.newArrayList("save", "saveandnew", "submit", "unsubmit", "audit",
            "unaudit", "disable", "enable", "insertdata_his", "confirmchange", "confirmchangenoaudit");

    /**
     * Routes every interactive control to this plugin. Both search boxes go to search(), the add
     * and remove buttons and the two labels go to click(), and the parentcomm and commframe F7
     * fields go to beforeF7Select. The tabapmsg tab control goes to tabSelected. This must run
     * before any of those handlers can fire.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Search leftSearch = getControl("jobsearchap");
        leftSearch.addEnterListener(this);

        Search rightSearch = getView().getControl("viewsearchap");
        rightSearch.addEnterListener(this);

        // The add and remove buttons move nodes between the two trees. memberlab and grouplab open
        // the member and certification group lists in a new main tab.
        addClickListeners("btn_addjobscm", "btn_removejobscm", "memberlab",
                "grouplab");

        MulBasedataEdit parentCommEdit = getControl("parentcomm");
        parentCommEdit.addBeforeF7SelectListener(this);

        BasedataEdit commFrame = getControl("commframe");
        commFrame.addBeforeF7SelectListener(this);

        this.addClickListeners("certificationgroup", "commmember");

        Tab tabapmsg = getControl("tabapmsg");
        tabapmsg.addTabSelectListener(this);

    }

    /**
     * Runs for a new record. setModelValue runs first so that commframe is on the model before any
     * tree is built.
     */
    @Override
    public void afterCreateNewData(EventObject eve) {
        IPageCache pageCache = this.getPageCache();
        setModelValue();
        // The lookup of the lowest committee type runs only while the page cache has no
        // minCommOrgTypeId. initChangeCsk and setCommOrgControlVisible compare against that key.
        if (StringUtils.isEmpty(pageCache.get("minCommOrgTypeId"))) {
            CommUtils.getMinCommOrtTypeIdAndNum(getView());
        }

        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The "change" option means the page was opened to change an existing committee. In that
        // case the left and right trees are loaded from stored data instead of starting empty.
        if ("change".equals(customParams.get("option"))) {

            this.initChangeCsk(pageCache);
            // registerdate is locked when HRDateTimeUtils.dayAfter(now, bsed) holds for the
            // model's bsed.
            if (HRDateTimeUtils.dayAfter(new Date(), (Date) this.getModel().getValue("bsed"))) {
                this.getView().setEnable(false, "registerdate");
            }

        } else {
            this.initNewCsk();
        }
    }

    /**
     * 新增时初始化
     */
    private void initNewCsk() {
        // Sets up a blank selection. The left tree gets the full job catalogue, and the right tree
        // and its cache are emptied so the first add click starts from nothing.
        this.initCskLeftTreeFromDb();
        TreeView rightTree = getControl("jobviewtree");
        rightTree.deleteAllNodes();
        // Putting null makes the rightTreeCache read as empty. refreshRightTreeFromCache then
        // skips merging old right nodes, and treeSeach clears the right tree.
        this.getPageCache().put("rightTreeCache", null);
        // Also clears parentcomm, adminorg, area and both search boxes, so no stale parent or
        // filter survives a reset.
        this.cleanControlValue();
        this.getView().setVisible(false, "flexpanelap1");
    }

    /**
     * 变更操作专委会的组织类型的初始化
     *
     * @param pageCache
     */
    private void initChangeCsk(IPageCache pageCache) {
        // Picks the left tree source from the committee type. The type comes from the model when
        // present, otherwise from the currentCommOrgTypeId custom parameter that showJobView
        // stores.
        DynamicObject commOrgTypeObj = this.getModel().getDataEntity().getDynamicObject("commorgtype");
        String currentCommOrgTypeId;
        if (commOrgTypeObj == null) {
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            currentCommOrgTypeId = customParams.get("currentCommOrgTypeId").toString();
        } else {
            currentCommOrgTypeId = commOrgTypeObj.getPkValue().toString();
        }
        String minCommOrgTypeId = pageCache.get("minCommOrgTypeId");
        // The lowest type has no parent committee, so it may choose from the whole catalogue. Any
        // other type is limited to the jobs its parents share, through
        // initOrSearchJjLeftTreeFromDb.
        if (currentCommOrgTypeId.equals(minCommOrgTypeId)) {
            this.initCskLeftTreeFromDb();
        } else {
            this.initOrSearchJjLeftTreeFromDb(null, "CreateNewData", "initLeftRoot");
        }
        // The right tree always reflects the jobs already saved on this committee.
        this.initCskRightTreeFromDb();
        this.getView().setVisible(false, "flexpanelap1");
    }

    /**
     * 设置专委会架构的值
     */
    private void setModelValue() {
        // Resolves the committee frame in order of precedence. The frame already on the model
        // comes first, then an "id" custom parameter, and with neither the management panel stays
        // hidden.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        DynamicObject commFrameObj = this.getModel().getDataEntity().getDynamicObject("commframe");
        if (commFrameObj != null) {
            Long frameId = commFrameObj.getLong("id");
            this.setFrameId(frameId);
        } else if (customParams.get("id") != null) {
            // The "id" parameter is parsed with Long.parseLong. A non-numeric value therefore
            // throws here rather than being ignored.
            Long id = Long.parseLong(customParams.get("id").toString());
            this.setFrameId(id);
        } else {
            this.getView().setVisible(false, "manageflexpanelap");
        }
        IPageCache pageCache = this.getView().getPageCache();
        this.getView().setVisible(true, "tabap");
        // The full custom parameter map is cached as JSON under customParamMap. showJobView
        // rewrites this entry after adding currentCommOrgTypeId.
        pageCache.put("customParamMap", SerializationUtils.toJsonString(customParams));
    }

    /**
     * Sets commframe by primary key and reveals the management panel that depends on a frame.
     */
    private void setFrameId(Long id) {
        this.getModel().setValue("commframe", id);
        this.getView().setVisible(true, "manageflexpanelap");
    }

    /**
     * 从数据库中读取数据填充cask左侧树结点
     */
    private void initCskLeftTreeFromDb() {
        // Switches to the edit tab before rebuilding, so the rebuilt left tree is the visible one.
        Tab tab = this.getView().getControl("tabap");
        tab.activeTab("edittabpage");
        constructCskLeftTree();
    }

    /**
     * 填充每个树
     *
     * @param treeCache
     * @param controlName
     */
    private void initTreeView(String treeCache, String controlName) {
        // Rebuilds the tree only when the given cache string is empty. The tree is then reset to a
        // single opened root labelled with the localized text for "all", with the root shown. A
        // non-empty cache leaves the control untouched.
        if (StringUtils.isEmpty(treeCache)) {
            TreeView treeView = getControl(controlName);
            treeView.deleteAllNodes();
            treeView.addNode(getRootTreeNode());
            treeView.setRootVisible(true);
        }
    }

    /**
     * 获取根节点
     *
     * @return
     */
    private TreeNode getRootTreeNode() {
        // Builds a bare opened root node with no id. Its text comes from the tdc-tdcs-formplugin
        // resource key CommOrgFormPlugin_9.
        TreeNode rootTree = new TreeNode();
        rootTree.setText(
                ResManager.loadKDString("全部", "CommOrgFormPlugin_9", "tdc-tdcs-formplugin", new Object[0]));
        rootTree.setIsOpened(true);
        return rootTree;
    }

    /**
     * 构造左侧树
     */
    private void constructCskLeftTree() {
        // Builds the full catalogue tree in three passes: sequences, then families under
        // sequences, then classes level by level under families. rootTree only collects the
        // sequence nodes; its children go into jobscmtree and into the initLeftRoot cache.
        TreeNode rootTree = new TreeNode();
        DynamicObject[] jobSeqDys = requireJobSeq();
        // With no job sequences the method returns early. The existing left tree and the
        // initLeftRoot cache are kept as they were.
        if (HRArrayUtils.isEmpty(jobSeqDys)) {
            return;
        }
        List<Long> jobSeqIdList = Arrays.stream(jobSeqDys).map(jobSeqDy -> jobSeqDy.getLong("id"))
                .collect(Collectors.toList());
        Map<String, TreeNode> familyTreeNodeMap = this.setSeqAndFamilyTreeNode(jobSeqIdList, rootTree);
        this.setFamilyAndClassTreeNode(jobSeqIdList, familyTreeNodeMap);
        TreeView leftTreeView = getControl("jobscmtree");
        leftTreeView.deleteAllNodes();
        leftTreeView.setRootVisible(true);
        leftTreeView.addNodes(rootTree.getChildren());
        IPageCache pageCache = this.getPageCache();
        // initLeftRoot is the source for the add button and for searching the left tree, so it
        // must hold the same nodes as the control.
        pageCache.put("initLeftRoot", SerializationUtils.toJsonString(rootTree.getChildren()));

    }

    /**
     * Loads all job sequences through HbjmJobApplicationService. Their ids bound the family and
     * class queries that follow.
     */
    private DynamicObject[] requireJobSeq() {
        HbjmJobApplicationService hbjmJobApplicationService = new HbjmJobApplicationService();
        return hbjmJobApplicationService.getJobSeq();
    }

    /**
     * 设置族和分的树结点
     *
     * @param jobSeqLongList
     * @param familyTreeNodeMap
     */
    private void setFamilyAndClassTreeNode(List<Long> jobSeqLongList, Map<String, TreeNode> familyTreeNodeMap) {
        // Attaches job classes below the family nodes one level at a time. Records are grouped by
        // their jobclasslevel string. Level "1" hangs under families, and each later level hangs
        // under the node map of the level before it. For example, with levels "1", "2" and "3",
        // level-1 nodes go under families, level-2 nodes under level-1 nodes, and level-3 nodes
        // under level-2 nodes.
        HbjmJobApplicationService hbjmJobApplicationService = new HbjmJobApplicationService();
        DynamicObject[] classAndSubClassArr = hbjmJobApplicationService.getFamilyAndClassByJobSeq(jobSeqLongList);
        Map<String, List<DynamicObject>> classAndSubClassMap = new HashMap<>(16);
        for (DynamicObject dynamicObject : classAndSubClassArr) {
            // Empty records are skipped so that the grouping below never reads a field from them.
            if (HRObjectUtils.isEmpty(dynamicObject)) {
                continue;
            }
            String jobclasslevel = dynamicObject.getString("jobclasslevel");
            // The first record of a level starts a new list; later records with the same level are
            // appended to it.
            if (classAndSubClassMap.get(jobclasslevel) == null) {
                classAndSubClassMap.put(jobclasslevel, Lists.newArrayList(dynamicObject));
            } else {
                classAndSubClassMap.get(jobclasslevel).add(dynamicObject);
            }
        }

        // The level keys are sorted as strings. This fixes the order in which levels are attached,
        // and each level needs its parent level's map filled first.
        List<String> sortJobclasslevelList =
                classAndSubClassMap.keySet().stream().sorted().collect(Collectors.toList());
        // classTreeNodeMap holds the parent candidates for the next level. It is replaced by each
        // non-first level's map after that level has been attached.
        Map<String, TreeNode> classTreeNodeMap = new HashMap<>(16);
        for (String jobclasslevel : sortJobclasslevelList) {
            if ("1".equals(jobclasslevel)) {
                Map<String, List<TreeNode>> familyAndClassNodeListMap = new HashMap<>(16);
                List<DynamicObject> classObjects = classAndSubClassMap.get(jobclasslevel);
                for (DynamicObject object : classObjects) {
                    String seqId = CommUtils.parseId(object, "jobseq");
                    // A record whose sequence or family parses as "0" cannot be placed under a
                    // family node, so it is dropped.
                    if ("0".equals(seqId)) {
                        continue;
                    }
                    String familyId = CommUtils.parseId(object, "jobfamily");
                    if ("0".equals(familyId)) {
                        continue;
                    }
                    // The parent key is built with the same appendStr arguments that
                    // parseDataToMap used for family nodes. Because of that, doTreeNodeRelation
                    // finds the matching family node by this key.
                    String familyUniqueId =
                            CommUtils.appendStr(seqId, ":", "jobfamily", familyId);
                    this.parseDataToMap("jobclass", classTreeNodeMap, familyAndClassNodeListMap, object, seqId,
                            familyUniqueId);
                }
                this.doTreeNodeRelation(familyTreeNodeMap, familyAndClassNodeListMap);
            } else {
                // Each deeper level gets fresh maps. This keeps its own nodes apart from the
                // parent map it is attached to.
                Map<String, TreeNode> sonClassTreeNodeMap = new HashMap<>(16);
                Map<String, List<TreeNode>> sonClassAndParentClassNodeListMap = new HashMap<>(16);
                List<DynamicObject> subClassObjects = classAndSubClassMap.get(jobclasslevel);
                for (DynamicObject object : subClassObjects) {
                    String seqId = CommUtils.parseId(object, "jobseq");
                    if ("0".equals(seqId)) {
                        continue;
                    }
                    // Sub-classes without a parent class, or whose parent id is "0", have no node
                    // to hang under and are skipped.
                    DynamicObject parentClassObject = ((DynamicObject) object.get("parent"));
                    if (parentClassObject == null) {
                        continue;
                    }
                    String parentClassId = parentClassObject.getString("id");
                    if ("0".equals(parentClassId)) {
                        continue;
                    }
                    // The parent key uses "jobclass" as the control name, because the parent nodes
                    // were created through parseDataToMap with "jobclass".
                    String parentClassUniqueId =
                            CommUtils.appendStr(seqId, ":", "jobclass", parentClassId);
                    this.parseDataToMap("jobclass", sonClassTreeNodeMap, sonClassAndParentClassNodeListMap, object,
                            seqId, parentClassUniqueId);
                }
                this.doTreeNodeRelation(classTreeNodeMap, sonClassAndParentClassNodeListMap);
                // The level just attached becomes the parent map for the next, deeper level.
                classTreeNodeMap = sonClassTreeNodeMap;
            }

        }
    }

    /**
     * 设置序列和族的树结点
     *
     * @param jobSeqIdList
     * @param rootTree
     * @return
     */
    private Map<String, TreeNode> setSeqAndFamilyTreeNode(List<Long> jobSeqIdList, TreeNode rootTree) {
        // Makes one node per distinct sequence under rootTree and one node per family under its
        // sequence. It returns the family nodes, keyed by their prefixed ids, so that classes can
        // be attached to them.
        HbjmJobApplicationService hbjmJobApplicationService = new HbjmJobApplicationService();
        DynamicObject[] familyArr = hbjmJobApplicationService.getJobFimalysByJobSeq(jobSeqIdList);
        Map<String, TreeNode> seqTreeNodeMap = new HashMap<>(16);
        Map<String, TreeNode> familyTreeNodeMap = new HashMap<>(16);
        Map<String, List<TreeNode>> seqAndfamilyNodeListMap = new HashMap<>(16);
        for (DynamicObject object : familyArr) {
            String seqId = CommUtils.parseId(object, "jobseq");
            if (!"0".equals(seqId)) {
                String seqName = CommUtils.parseName(object, "jobseq");
                // A candidate sequence node is built for every record. Only the first one for a
                // given seqId is added to the tree and the map; later duplicates are discarded.
                TreeNode seqTreeNode = new TreeNode(rootTree.getId(), seqId, seqName);
                if (seqTreeNodeMap.get(seqId) == null) {
                    rootTree.addChild(seqTreeNode);
                    seqTreeNode.setIsOpened(true);
                    seqTreeNodeMap.put(seqId, seqTreeNode);
                }
                // The family's parent id is the raw seqId, which is exactly the id of the sequence
                // node. The family's own id is prefixed with that seqId.
                this.parseDataToMap("jobfamily", familyTreeNodeMap, seqAndfamilyNodeListMap, object, seqId, seqId);
            }
        }
        // Families are attached only after all records are read, so every sequence node exists
        // before its children are added.
        this.doTreeNodeRelation(seqTreeNodeMap, seqAndfamilyNodeListMap);
        return familyTreeNodeMap;
    }

    /**
     * 解析数据并填充map
     *
     * @param controlName
     * @param treeNodeMap
     * @param dynamicObject
     * @param seqId
     * @param uniqueParentId
     */
    private void parseDataToMap(String controlName, Map<String, TreeNode> treeNodeMap,
                                Map<String, List<TreeNode>> relationNodeListMap,
                                DynamicObject dynamicObject, String seqId, String uniqueParentId) {
        // Records with id "0" produce no node. Otherwise the node id combines seqId, the control
        // name and the record id, so the same family or class under two sequences still gets two
        // distinct nodes.
        String id = dynamicObject.getString("id");
        if ("0".equals(id)) {
            return;
        }
        String uniqueTreeId = CommUtils.appendStr(seqId, ":", controlName, id);
        String name = dynamicObject.getString("name");
        TreeNode treeNode = new TreeNode(uniqueParentId, uniqueTreeId, name);
        // The node is registered in relationNodeListMap, which doTreeNodeRelation reads by the
        // parent's id to attach children.
        CommUtils.setTreeNodeListMap(treeNode, relationNodeListMap);
        // putIfAbsent keeps the first node made for a duplicate id. Any later node with that id is
        // still in relationNodeListMap but not in treeNodeMap.
        treeNodeMap.putIfAbsent(uniqueTreeId, treeNode);
    }

    /**
     * 处理树结点关系
     *
     * @param fatherTreeNodeMap
     * @param relationNodeListMap
     */
    private void doTreeNodeRelation(Map<String, TreeNode> fatherTreeNodeMap,
                                    Map<String, List<TreeNode>> relationNodeListMap) {
        // Father ids are sorted so that children are attached in a stable order. Fathers with no
        // children are skipped. Child lists whose parent id matches no father are never attached,
        // so those nodes drop out of the tree.
        List<String> sortUniqueId =
                fatherTreeNodeMap.keySet().stream()
                        .sorted().collect(
                                Collectors.toList());
        for (String id : sortUniqueId) {
            List<TreeNode> treeNodes = relationNodeListMap.get(id);
            if (treeNodes != null && treeNodes.size() != 0) {
                TreeNode fatherNode = fatherTreeNodeMap.get(id);
                fatherNode.addChildren(treeNodes);
            }
        }
    }

    /**
     * 填充树
     *
     * @param jobClassNodeBoMap
     * @param jobArr
     * @param treeView
     * @param pageCacheKey
     */
    private void treeviewLoad(Map<String, NodeBo> jobClassNodeBoMap, List<DynamicObject> jobArr, TreeView treeView,
                              String pageCacheKey) {
        // Builds a tree from job entry rows, each row naming a sequence, family and class.
        // Sequence nodes are top-level nodes. fatherTreeNodeMap holds family and class nodes by
        // prefixed id, so rows that share a family or class reuse the same node. The resulting
        // list is shown in treeView and, when pageCacheKey is non-empty, cached under that key.
        Map<String, TreeNode> jobSeqTreeNodeMap = new HashMap<>(8);
        Map<String, TreeNode> fatherTreeNodeMap = new HashMap<>(8);
        for (DynamicObject dynamicObject : jobArr) {
            String jobSeqId = CommUtils.parseId(dynamicObject, "jobseq");
            TreeNode jobSeqTreeNode;
            if (jobSeqTreeNodeMap.get(jobSeqId) == null) {
                // A sequence node is made only for an unseen jobSeqId; rows that follow for the
                // same sequence reuse the stored one.
                jobSeqTreeNode = new TreeNode(null, jobSeqId, CommUtils.parseName(dynamicObject, "jobseq"), false);
                jobSeqTreeNode.setIsOpened(true);
            } else {
                jobSeqTreeNode = jobSeqTreeNodeMap.get(jobSeqId);
            }

            // Every descendant id of this sequence starts with this prefix. parseTreeAndSetEntry
            // later removes it again when turning paths into rows.
            String treeIdPrefix = CommUtils.appendStr(jobSeqId, ":");
            String jobFamilyKey = this.doTreeLoad(fatherTreeNodeMap, dynamicObject, jobSeqTreeNode, "jobfamily",
                    treeIdPrefix);
            // The class node is attached to the family node returned by doTreeLoad, or to a class
            // chain under that family node.
            this.doJobClassTreeLoad(jobClassNodeBoMap, fatherTreeNodeMap, dynamicObject,
                    fatherTreeNodeMap.get(jobFamilyKey), "jobclass", treeIdPrefix);
            jobSeqTreeNodeMap.put(jobSeqId, jobSeqTreeNode);
        }
        List<TreeNode> treeNodeList = new ArrayList<>(jobSeqTreeNodeMap.values());
        treeView.deleteAllNodes();
        treeView.addNodes(treeNodeList);
        // A null or empty pageCacheKey means the tree is shown but not cached.
        if (!StringUtils.isNotEmpty(pageCacheKey)) {
            return;
        }
        IPageCache pageCache = this.getPageCache();
        // Only the sequence-level list is serialized, and each node carries its own children.
        pageCache.put(pageCacheKey, SerializationUtils.toJsonString(treeNodeList));
    }

    /**
     * 填充除序列外的树结点
     *
     * @param fatherTreeNodeMap
     * @param dynamicObject
     * @param fatherNode
     * @param controlName
     * @return
     */
    private String doTreeLoad(Map<String, TreeNode> fatherTreeNodeMap, DynamicObject dynamicObject, TreeNode fatherNode,
                              String controlName, String prefix) {

        // Adds one family-level node under fatherNode unless the id is "0" or a node with the same
        // unique id exists. The unique id is returned in every case so the caller can look up the
        // node.
        String jobId = CommUtils.parseId(dynamicObject, controlName);
        String uniqueId = CommUtils.appendStr(prefix, controlName, jobId);
        if (!"0".equals(jobId)) {
            String jobName = CommUtils.parseName(dynamicObject, controlName);
            if (fatherTreeNodeMap.get(uniqueId) == null) {
                TreeNode tn = new TreeNode(fatherNode.getId(), uniqueId, jobName, false);
                fatherTreeNodeMap.put(uniqueId, tn);
                fatherNode.addChild(tn);
            }
        }
        return uniqueId;
    }

    /**
     * 填充族分树结点
     *
     * @param fatherTreeNodeMap
     * @param dynamicObject
     * @param fatherNode
     * @param controlName
     * @return
     */
    private String doJobClassTreeLoad(Map<String, NodeBo> jobClassNodeBoMap,
                                      Map<String, TreeNode> fatherTreeNodeMap, DynamicObject dynamicObject,
                                      TreeNode fatherNode, String controlName, String prefix) {
        // Adds the row's class node. A class without a parent class goes straight under the family
        // node, and a class with a parent goes through addLoseTreeNode. A "0" class id adds
        // nothing.
        String jobId = CommUtils.parseId(dynamicObject, controlName);
        if (!"0".equals(jobId)) {

            String uniqueId = CommUtils.appendStr(prefix, controlName, jobId);
            // 没有上级分类时直接挂在族结点下，否则补齐上级分类结点
            DynamicObject parentDynamicObject =
                    dynamicObject.getDynamicObject("jobclass").getDynamicObject("parent");
            String jobName = CommUtils.parseName(dynamicObject, controlName);

            if (parentDynamicObject == null) {
                if (fatherTreeNodeMap.get(uniqueId) == null) {
                    TreeNode tn = new TreeNode(fatherNode.getId(), uniqueId, jobName, false);
                    fatherTreeNodeMap.put(uniqueId, tn);
                    fatherNode.addChild(tn);
                }

            } else {
                this.addLoseTreeNode(jobClassNodeBoMap, fatherTreeNodeMap, fatherNode, prefix, jobId, jobName,
                        controlName);

            }
        }
        return CommUtils.appendStr(prefix, jobId);
    }

    private String addLoseTreeNode(Map<String, NodeBo> jobClassNodeBoMap,
                                   Map<String, TreeNode> fatherTreeNodeMap, TreeNode fatherNode, String prefix,
                                   String jobId, String name, String controlName) {

        // Recursively makes sure the whole parent chain of a class exists before the class itself
        // is added. A class missing from jobClassNodeBoMap is the top of its chain and hangs under
        // the family node. Otherwise its parent is placed first and the class hangs under the
        // parent's node. For example, if C's parent is B, B's parent is A, and A is not in the
        // map, the result is family → A → B → C. Existing nodes are reused, and the class's unique
        // id is returned.
        if (jobClassNodeBoMap.get(jobId) == null) {
            String uniqueJobId = CommUtils.appendStr(prefix, controlName, jobId);
            if (fatherTreeNodeMap.get(uniqueJobId) == null) {
                TreeNode tn = new TreeNode(fatherNode.getId(),
                        CommUtils.appendStr(prefix, controlName, jobId), name, false);
                fatherTreeNodeMap.put(uniqueJobId, tn);
                fatherNode.addChild(tn);
            }
            return uniqueJobId;
        } else {
            NodeBo nodeBo = jobClassNodeBoMap.get(jobId);
            String parentId = nodeBo.getParentId();
            String parentName = nodeBo.getParentName();
            String parentUniqueJobId = this.addLoseTreeNode(jobClassNodeBoMap, fatherTreeNodeMap, fatherNode, prefix,
                    parentId, parentName, controlName);
            String uniqueJobId =
                    CommUtils.appendStr(prefix, controlName, jobId);
            // After the recursive call the parent node is in fatherTreeNodeMap, since the call
            // either created it or found it there.
            TreeNode fatherTreeNode = fatherTreeNodeMap.get(parentUniqueJobId);
            if (fatherTreeNodeMap.get(uniqueJobId) == null) {
                TreeNode tn =
                        new TreeNode(fatherTreeNode.getId(), uniqueJobId,
                                name, false);
                fatherTreeNodeMap.put(uniqueJobId, tn);
                fatherTreeNode.addChild(tn);
            }
            return uniqueJobId;
        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        IPageCache pageCache = this.getPageCache();
        // setModelValue runs here while the page cache has no "framejobscmId" entry, so the frame
        // and customParamMap are set before binding.
        if (pageCache.get("framejobscmId") == null) {
            setModelValue();
        }
        // The page cache may not yet hold the lowest type id when binding happens without
        // afterCreateNewData, so it is loaded here too.
        if (StringUtils.isEmpty(pageCache.get("minCommOrgTypeId"))) {
            CommUtils.getMinCommOrtTypeIdAndNum(getView());
        }

        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        String dataStatus = (String) this.getModel().getValue("status");
        String enable = (String) this.getModel().getValue("enable");
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (!(OperationStatus.EDIT.equals(operationStatus) || OperationStatus.VIEW.equals(operationStatus)) ||
                HRStringUtils.equals("A", dataStatus) || HRStringUtils.equals("10", enable)) {

            if (operationStatus.equals(OperationStatus.EDIT)
                    && HRStringUtils.equals("10", enable)) {
                if (customParams.get("skipCheckFieldRule") == null) {
                    this.initChangeCsk(this.getPageCache());
                }
            }
        } else {
            this.showJobView(pageCache, customParams);
        }

    }

    /**
     * Switches to the view tab, opens the member list in the message tab, and copies the saved
     * jobscmentry rows into treeentryentity as pid, id and job columns. It requires commorgtype to
     * be filled on the model, because its primary key is read unconditionally.
     */
    private void showJobView(IPageCache pageCache, Map<String, Object> customParams) {
        // 显示对应的数据
        Tab tab = this.getView().getControl("tabap");
        tab.activeTab("viewtabpage");
        this.getView().setVisible(true, "tabap");
        this.getView().setVisible(true, "manageflexpanelap");
        this.getView().setVisible(true, "flexpanelap1");

        Tab msgTab = this.getView().getControl("tabapmsg");
        msgTab.activeTab("commmember");
        this.showRelaMsg("commmember");

        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection jobEntries =
                dataEntity.getDynamicObjectCollection("jobscmentry");
        this.setEntryValue(jobEntries, "pid", "id", "job");

        DynamicObject commOrgTypeObj = this.getModel().getDataEntity().getDynamicObject("commorgtype");
        String currentCommOrgTypeId = commOrgTypeObj.getPkValue().toString();
        // The current type id is put into the custom parameters and the map is re-cached.
        // initChangeCsk falls back to this value when the model has no commorgtype.
        customParams.put("currentCommOrgTypeId", currentCommOrgTypeId);
        pageCache.put("customParamMap", SerializationUtils.toJsonString(customParams));
    }

    /**
     * 根据字段设置分录值
     *
     * @param jobEntries
     * @param fields
     */
    private void setEntryValue(DynamicObjectCollection jobEntries, String... fields) {
        // Replaces every treeentryentity row. The old rows are deleted, then one column is
        // declared per field name and filled by setTableValueSetter. The rows are created in one
        // batch between beginInit and endInit, and updateView shows them. The order of fields must
        // match the addRow argument order in setSetter: parent id, own id, then name.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.deleteEntryData("treeentryentity");
        model.beginInit();
        TableValueSetter setter = new TableValueSetter();
        for (String field : fields) {
            setter.addField(field, new Object[0]);
        }

        this.setTableValueSetter(setter, jobEntries);

        model.batchCreateNewEntryRow("treeentryentity", setter);
        model.endInit();
        this.getView().updateView("treeentryentity");
    }

    /**
     * 解析实体中的id值并将设置到setter上
     *
     * @param setter
     * @param jobEntries
     */
    private void setTableValueSetter(TableValueSetter setter, DynamicObjectCollection jobEntries) {
        // Flattens each job row into up to three parent/child rows: the sequence with no parent,
        // the family under the sequence, and the class under the family or under its parent-class
        // chain. idsMap gives each distinct id and flag pair a single generated row id, so a
        // sequence or family shared by many rows appears once and its children point to that one
        // id. setterSet stops the same generated id from being added twice.
        Map<String, String> idsMap = new HashMap<>(jobEntries.size());
        Map<String, NodeBo> jobClassNodeBoMap = this.getParentJobClass(jobEntries);
        Set<String> setterSet = new HashSet<>();
        for (DynamicObject dynamicObject : jobEntries) {
            String jobSeqId = CommUtils.parseId(dynamicObject, "jobseq");
            if (!"0".equals(jobSeqId)) {
                // parseLocalName returns "" for a missing sequence object, and setSetter skips
                // rows with an empty name.
                String jobSeqName = this.parseLocalName(dynamicObject.getDynamicObject("jobseq"));
                this.setSetter(setter, null, this.getJobId(idsMap, jobSeqId, "jobseq"), jobSeqName, setterSet);
            }
            String jobFamilyId = CommUtils.parseId(dynamicObject, "jobfamily");

            if (!"0".equals(jobFamilyId)) {
                String jobFamilyName = this.parseLocalName(dynamicObject.getDynamicObject("jobfamily"));
                this.setSetter(setter, this.getJobId(idsMap, jobSeqId, "jobseq"),
                        this.getJobId(idsMap, jobFamilyId, "jobfamily"), jobFamilyName, setterSet);
            }

            String jobClassId = CommUtils.parseId(dynamicObject, "jobclass");
            if (!"0".equals(jobClassId)) {
                String jobClassName = this.parseLocalName(dynamicObject.getDynamicObject("jobclass"));
                // An empty chain map means no row has a class with a parent, so each class is
                // placed directly under its family.
                if (jobClassNodeBoMap.size() == 0) {
                    this.setSetter(setter, this.getJobId(idsMap, jobFamilyId, "jobfamily"),
                            this.getJobId(idsMap, jobClassId, "jobclass"), jobClassName, setterSet);
                } else {
                    this.addLoseJobClass(jobClassNodeBoMap, setter, idsMap, jobFamilyId, jobClassId, jobClassName,
                            "jobfamily", setterSet);
                }

            }
        }
    }

    /**
     * 上级职位分类不存在时需要先递归补齐
     *
     * @param jobClassNodeBoMap
     * @param setter
     * @param idsMap
     * @param parentJobClassId
     * @param jobClassId
     * @param jobClassName
     * @param flag
     * @return
     */
    private String addLoseJobClass(Map<String, NodeBo> jobClassNodeBoMap,
                                   TableValueSetter setter,
                                   Map<String, String> idsMap, String parentJobClassId, String jobClassId,
                                   String jobClassName, String flag, Set<String> setterSet) {

        // Mirrors addLoseTreeNode for the flattened rows. A class with no entry in
        // jobClassNodeBoMap is written under the row id of parentJobClassId (looked up with flag,
        // here "jobfamily"). Otherwise its parent chain is written first and the class row points
        // to the parent's generated id. The returned class id becomes the parent key for the
        // caller's level.
        if (jobClassNodeBoMap.get(jobClassId) == null) {
            this.setSetter(setter, this.getJobId(idsMap, parentJobClassId, flag),
                    this.getJobId(idsMap, jobClassId, "jobclass"),
                    jobClassName, setterSet);
            return jobClassId;
        } else {
            NodeBo nodeBo = jobClassNodeBoMap.get(jobClassId);
            String id = nodeBo.getId();
            String name = nodeBo.getName();
            String parentId = nodeBo.getParentId();
            String parentName = nodeBo.getParentName();
            // The recursion passes the parent's own id and name. At the top of the chain the
            // parent is written under the family, and deeper classes then link to it.
            String fatherJobClassId = this.addLoseJobClass(jobClassNodeBoMap, setter, idsMap, parentJobClassId,
                    parentId, parentName, flag, setterSet);
            this.setSetter(setter, this.getJobId(idsMap, fatherJobClassId, "jobclass"),
                    this.getJobId(idsMap, id, "jobclass"),
                    name, setterSet);
            return id;
        }
    }

    /**
     * 获取合并后的id
     *
     * @param idsMap
     * @param jobId
     * @param flag
     * @return
     */
    private String getJobId(Map<String, String> idsMap, String jobId, String flag) {
        // Maps a source id and flag to a stable generated id for the display rows. For example,
        // the first call for sequence "5" with flag "jobseq" generates a new id through ORM
        // genLongId on tdcs_commorg and stores it; every later call with "5" and "jobseq" returns
        // that same id. The flag keeps a sequence and a family with the same raw id apart.
        String uniqueId = CommUtils.appendStr(jobId, flag);
        if (idsMap.get(uniqueId) != null) {
            return idsMap.get(uniqueId);
        }
        String id = Long.valueOf(ORM.create().genLongId("tdcs_commorg")).toString();
        idsMap.put(uniqueId, id);
        return id;
    }

    /**
     * 解析数据中的名称
     *
     * @param dynamicObject
     * @return
     */
    private String parseLocalName(DynamicObject dynamicObject) {
        // A null object yields "". setSetter treats that as "no name" and writes no row.
        if (dynamicObject == null) {
            return "";
        }
        return dynamicObject.getString("name");
    }

    /**
     * 设置实体对象
     *
     * @param setter
     * @param parentId
     * @param id
     */
    private void setSetter(TableValueSetter setter, String parentId, String id, String job, Set<String> setterSet) {
        // The id is marked as seen before the other checks. If a first call for an id is skipped
        // for an empty name, a later call with the same id is skipped as well.
        if (!setterSet.add(id)) {
            return;
        }
        if (!"0".equals(id)) {
            if (StringUtils.isNotEmpty(job)) {
                setter.addRow(parentId, id, job);
            }
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        // Sets field visibility from the committee type. It then hides bar_save when the page was
        // opened with fromPage "fromHisAction" and his_action "open_insert_data_page"; both
        // parameters must be present.
        super.afterBindData(eventObject);
        this.setCommOrgControlVisible();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object fromPage = customParams.get("fromPage");
        Object hisAction = customParams.get("his_action");
        if (fromPage != null && hisAction != null) {
            if (fromPage.toString().equals("fromHisAction") && hisAction.toString().equals("open_insert_data_page")) {
                this.getView().setVisible(false, "bar_save");
            }
        }
    }

    /**
     * 父专委会控制
     */
    private void setCommOrgControlVisible() {
        // Chooses between frame-based and parent-based input. With no type, or the lowest type
        // (compared with the cached minCommOrgTypeId), commframe is shown and parentcomm hidden.
        // Any higher type shows parentcomm as mandatory, editable only once a frame is chosen.
        // hisversionbtn is hidden in all cases.
        IPageCache pageCache = this.getView().getPageCache();
        DynamicObject commOrgTypeObj = this.getModel().getDataEntity().getDynamicObject("commorgtype");
        if (commOrgTypeObj == null) {
            this.getView().setVisible(true, "commframe");
            this.getView().setVisible(false, "parentcomm");
        } else {
            String currentCommOrgTypeId = commOrgTypeObj.getPkValue().toString();
            String minCommOrgTypeId = pageCache.get("minCommOrgTypeId");
            if (minCommOrgTypeId.equals(currentCommOrgTypeId)) {
                this.getView().setVisible(true, "commframe");
                this.getView().setVisible(false, "parentcomm");
            } else {
                this.setParentCommEnable();
                this.getView().setVisible(true, "parentcomm");
                BasedataEdit control = getControl("parentcomm");
                control.setMustInput(true);
            }
        }
        this.getView().setVisible(false, "hisversionbtn");
    }

    /**
     * 设置父组织的可操作性
     */
    private void setParentCommEnable() {
        // parentcomm stays disabled until commframe has a value, because beforeF7Select filters
        // the parent choices by that frame.
        DynamicObject commFrameObj =
                this.getModel().getDataEntity().getDynamicObject("commframe");
        if (commFrameObj == null) {
            this.getView().setEnable(false, "parentcomm");
        } else {
            this.getView().setEnable(true, "parentcomm");
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        CommOrgService commOrgService = new CommOrgService();
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        logger.info(MessageFormat.format("当前触发的按钮的key为：{0}", formOperate.getOperateKey()));
        if ("save".equals(operateKey) || this.isConfireChangeBtn(operateKey)) {
            Boolean registerDateflag = this.compareRegisterDateAndBsed();

            if (!registerDateflag) {
                args.setCancel(true);
            }
            if (!this.compareBesdAndFirstbsed()) {
                args.setCancel(true);
            }
        }

        // Only the operation keys listed in opNameList trigger the frame permission check.
        // Operations outside the list, such as "change", skip it.
        boolean needCheckCommFrame = opNameList.stream()
                .anyMatch(e -> e.equals(operateKey));
        Long commframeId = this.getModel().getDataEntity().getLong("commframe.id");
        String bizObjName = this.getView().getEntityId();
        if (needCheckCommFrame && !commOrgService.canUserCommFrame(commframeId, bizObjName)) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("{0}的功能权限发生变化，请重新选择所属架构。",
                            "CommOrgFormPlugin_13", "tdc-tdcs-formplugin", this.getModel().getDataEntity().getString("commframe.name")));
            args.setCancel(true);
        }

        if ("change".equals(operateKey)) {
            IPageCache pageCache = this.getPageCache();
            this.initChangeCsk(pageCache);
            if (HRDateTimeUtils.dayAfter(new Date(), (Date) this.getModel().getValue("bsed"))) {
                this.getView().setEnable(false, "registerdate");
            }

        }
    }

    /**
     * 判断是否是变更按钮
     *
     * @param opKey
     * @return
     */
    private boolean isConfireChangeBtn(String opKey) {
        // True for the three confirm-change operation keys. These are handled like save for date
        // checks and like submit for refreshing the view afterwards.
        if ("confirmchange".equals(opKey) || "auditconfirmchange".equals(opKey)
                || "confirmchangenoaudit".equals(opKey)) {
            return true;
        }
        return false;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Reacts only to successful results, in three independent blocks. Submit, audit and
        // confirm-change switch to the read-only job view. Unsubmit, unaudit and revise return to
        // the editable trees. Save, submit, audit and confirm-change pass the frame to
        // updateCommOrgSize. One operation can match more than one block.
        super.afterDoOperation(args);
        CommOrgApplicationService commOrgApplicationService = new CommOrgApplicationService();
        if ((this.isConfireChangeBtn(args.getOperateKey())
                || "submit".equals(args.getOperateKey()) || "audit".equals(args.getOperateKey()))
                && args.getOperationResult().isSuccess()) {
            this.showJobView(this.getPageCache(), this.getView().getFormShowParameter().getCustomParams());
            this.setCommOrgControlVisible();
        }
        if (("unsubmit".equals(args.getOperateKey())
                || "unaudit".equals(args.getOperateKey()) || "revise".equals(args.getOperateKey()))
                && args.getOperationResult().isSuccess()) {
            this.setCommOrgControlVisible();
            this.initChangeCsk(this.getPageCache());
        }

        if ((this.isConfireChangeBtn(args.getOperateKey())
                || "submit".equals(args.getOperateKey())
                || "audit".equals(args.getOperateKey()) || "save".equals(args.getOperateKey())) && args.getOperationResult().isSuccess()) {
            // Reads commframe from the model and uses its id for updateCommOrgSize, so a frame
            // must be set whenever one of these operations succeeds.
            DynamicObject commFrameObj = (DynamicObject) this.getModel().getValue("commframe");
            Long frameId = commFrameObj.getLong("id");
            commOrgApplicationService.updateCommOrgSize(frameId, commFrameObj);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent args) {
        // A record with status "B" is marked unchanged, so closing does not count as leaving edits
        // behind. The frame id is always returned to the parent page under "id", the same key
        // setModelValue reads from custom parameters; the map is empty when no frame is set.
        super.beforeClosed(args);
        String status = (String) getModel().getValue("status");
        if (HRStringUtils.equals("B", status)) {
            this.getModel().setDataChanged(false);
        }
        Map<String, Object> returnDataMap = new HashMap<>(8);
        DynamicObject commFrameObj = this.getModel().getDataEntity().getDynamicObject("commframe");
        if (commFrameObj != null) {
            Long frameId = commFrameObj.getLong("id");
            returnDataMap.put("id", frameId);
        }

        this.getView().returnDataToParent(returnDataMap);
    }

    /**
     * 解析树结点
     */
    private void parseTreeAndSetEntry() {
        // Turns the cached right tree into jobscmentry rows. Each sequence node starts a path with
        // its own id, and getTreePath adds one ";"-joined path per leaf. An empty cache leaves the
        // entry rows unchanged.
        IPageCache pageCache = this.getView().getPageCache();
        String rightRootString = pageCache.get("rightTreeCache");
        if (StringUtils.isEmpty(rightRootString)) {
            return;
        }
        List<TreeNode> rightTreeNodeList = SerializationUtils.fromJsonStringToList(rightRootString, TreeNode.class);

        List<String> pathStrList = new ArrayList<>(8);
        for (TreeNode treeNode : rightTreeNodeList) {
            // The replace string is built from the sequence id and ":", the same arguments
            // treeviewLoad used for its child-id prefix. That prefix is therefore stripped from
            // every descendant id in the path.
            this.getTreePath(treeNode, treeNode.getId(), pathStrList, CommUtils.appendStr(treeNode.getId(), ":"));

        }
        this.setDataEntity(pathStrList);
    }

    /**
     * 解析树结点
     *
     * @param fatherTreeNode
     * @param pathStr
     * @param pathStrList
     */
    private void getTreePath(TreeNode fatherTreeNode, String pathStr, List<String> pathStrList, String replaceStr) {
        // Depth-first walk that records one path per leaf. A node with a null or empty child list
        // counts as a leaf. Before each recursive call the child's id, without the sequence
        // prefix, is appended after ";". Afterwards only that tail piece is cut off again, so
        // the next sibling starts from the parent's path.
        if (CollectionUtils.isEmpty(fatherTreeNode.getChildren())) {
            pathStrList.add(pathStr);
            return;
        }
        for (TreeNode treeNode : fatherTreeNode.getChildren()) {
            String appendStr = CommUtils.appendStr(";", treeNode.getId()).replace(replaceStr, "");
            pathStr = pathStr + appendStr;
            this.getTreePath(treeNode, pathStr, pathStrList, replaceStr);
            pathStr = pathStr.substring(0, pathStr.length() - appendStr.length());
        }
    }

    /**
     * Rewrites jobscmentry from the leaf paths, one row per path with jobseq, jobfamily and
     * jobclass. Paths of up to three parts map part by part. For longer paths the last part is
     * used as the class. For example, seq;family;classA;classB stores classB and drops classA, so
     * only the deepest class of each chain is saved.
     */
    private void setDataEntity(List<String> pathStrList) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.deleteEntryData("jobscmentry");
        model.beginInit();
        TableValueSetter setter = new TableValueSetter();
        setter.addField("jobseq", new Object[0]);
        setter.addField("jobfamily", new Object[0]);
        setter.addField("jobclass", new Object[0]);

        for (String pathStr : pathStrList) {
            String[] jobIdArr = pathStr.split(";");
            // A two-part path (sequence and family) has no index 2. getJobId catches that and
            // stores 0 for the class. A one-part path stores 0 for both family and class.
            if (jobIdArr.length <= 3) {
                setter.addRow(this.getJobId(jobIdArr, 0), this.getJobId(jobIdArr, 1), this.getJobId(jobIdArr, 2));
                continue;
            }
            setter.addRow(this.getJobId(jobIdArr, 0), this.getJobId(jobIdArr, 1), this.getJobId(jobIdArr, jobIdArr.length - 1));
        }
        model.batchCreateNewEntryRow("jobscmentry", setter);
        model.endInit();
        this.getView().updateView("jobscmentry");
    }

    /**
     * Turns one path part into a number by removing the literal control names and parsing the
     * rest. For example, "jobclass30" becomes 30. An index past the array end is logged and gives
     * 0. A remainder that is not a number still throws from Long.parseLong.
     */
    private Long getJobId(String[] jobIdArr, int index) {
        String value;
        try {
            value = jobIdArr[index].replaceAll("jobseq", "").replaceAll("jobfamily", "")
                    .replaceAll("jobclass", "");
        } catch (ArrayIndexOutOfBoundsException e) {
            value = "0";
            logger.error("getJobId-error", e);
        }

        return Long.parseLong(value);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Dispatches field changes; one change can trigger several actions. bsed runs both date
        // checks, and registerdate and parentcomm each run one. A non-empty parentcomm rebuilds
        // the left tree from the parents' shared jobs. The "change" flag then also clears the
        // right tree, its cache and jobscmentry.
        String changeProperty = args.getProperty().getName();
        if ("commorgtype".equals(changeProperty)) {
            this.setControlVisibleByCommOrgType(args);
        }
        if ("commframe".equals(changeProperty)) {
            this.changeCommFrame(args);
        }
        if ("bsed".equals(changeProperty) || "registerdate".equals(changeProperty)) {
            this.compareRegisterDateAndBsed();
        }
        if ("bsed".equals(changeProperty) || "parentcomm".equals(changeProperty)) {
            this.compareBesdAndFirstbsed();
        }
        if ("parentcomm".equals(changeProperty)) {
            if (((DynamicObjectCollection) this.getModel().getValue("parentcomm")).size()
                    > 0) {
                this.initOrSearchJjLeftTreeFromDb(null, "change", "initLeftRoot");
            }
        }
    }

    /**
     * Clears a search box and its cache entry, then lets initTreeView, which now sees an empty
     * cache, reset the tree to a bare root.
     */
    private void resetCsk(String searchControlName, String cacheKey,
                          String treeControlName) {
        Search search = getControl(searchControlName);
        search.setSearchKey("");
        IPageCache pageCache = this.getView().getPageCache();
        pageCache.put(cacheKey, null);
        this.initTreeView(pageCache.get(cacheKey), treeControlName);
    }

    private void setControlVisibleByCommOrgType(PropertyChangedArgs args) {
        // A first choice of type (old value null) only switches fields, comparing the type number
        // with the cached minCommOrgTypeNumber. Changing an existing type asks for confirmation
        // instead; the old id is kept under oldCommOrgTypeId so the "No" answer in confirmCallBack
        // can put it back.
        ChangeData[] changeSet = args.getChangeSet();
        if (changeSet != null && changeSet.length > 0) {
            if (changeSet[0].getOldValue() == null) {
                IPageCache pageCache = this.getView().getPageCache();
                DynamicObject commorgtypeDyObj =
                        (DynamicObject) this.getView().getModel().getValue("commorgtype");
                String number = commorgtypeDyObj.getString("number");
                if (number != null && number.equals(pageCache.get("minCommOrgTypeNumber"))) {
                    this.getView().setVisible(true, "commframe");
                    this.getView().setVisible(false, "parentcomm");
                } else {
                    this.setParentCommEnable();
                    this.getView().setVisible(true, "parentcomm");
                    MulBasedataEdit control = getControl("parentcomm");
                    control.setMustInput(true);
                }
            } else {
                this.getPageCache().put("oldCommOrgTypeId",
                        ((DynamicObject) changeSet[0].getOldValue()).getString("id"));
                this.getView().showConfirm(ResManager.loadKDString("切换专委会组织类型后，将清除页面信息，是否确认切换？",
                                "CommOrgFormPlugin_7", "tdc-tdcs-formplugin"),
                        MessageBoxOptions.YesNo,
                        new ConfirmCallBackListener("commorgTypeSureChange", this));
            }

        }
    }

    /**
     * Reacts to a frame change. The management panel appears once a frame is set and parentcomm
     * editability follows the frame. Replacing an earlier frame asks for confirmation, storing the
     * old id under oldcommframe for the "No" branch. A first choice rebuilds the trees at once.
     */
    private void changeCommFrame(PropertyChangedArgs args) {
        DynamicObject commFrameObj =
                this.getModel().getDataEntity().getDynamicObject("commframe");
        if (commFrameObj != null) {
            this.getView().setVisible(true, "manageflexpanelap");
        }
        this.setParentCommEnable();
        ChangeData[] changeSet = args.getChangeSet();
        if (changeSet != null && changeSet.length > 0) {
            if (changeSet[0].getOldValue() != null) {
                this.getPageCache().put("oldcommframe",
                        ((DynamicObject) changeSet[0].getOldValue()).getString("id"));
                this.getView().showConfirm(
                        ResManager.loadKDString("所属架构切换后，将清除管理职位体系数据，是否确认切换？",
                                "CommOrgFormPlugin_11", "tdc-tdcs-formplugin"),
                        MessageBoxOptions.YesNo,
                        new ConfirmCallBackListener("commFrameSureChange", this));
            } else {
                this.commFramChangeInit();
            }
        }
    }

    /**
     * Rebuilds only when a frame is actually set, so clearing commframe leaves the trees as they
     * are.
     */
    private void commFramChangeInit() {
        DynamicObject commFrameObj =
                this.getModel().getDataEntity().getDynamicObject("commframe");
        if (commFrameObj != null) {
            this.doCommFramChangeInit();
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        if ("commorgTypeSureChange".equals(event.getCallBackId()) && "Yes".equals(event.getResultValue())) {
            this.cleanControlValue();
            this.initCskLeftTreeFromDb();
            TreeView rightTree = getControl("jobviewtree");
            rightTree.deleteAllNodes();
            this.setCommOrgControlVisible();
            this.getPageCache().put("rightTreeCache", null);
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            model.deleteEntryData("jobscmentry");
        } else if ("commorgTypeSureChange".equals(event.getCallBackId()) && "No".equals(event.getResultValue())) {
            // The stored old id is parsed back into a Long before it is written, so the value must
            // still be in the page cache when the prompt closes.
            Long oldCommOrgTypeId =
                    Long.parseLong(this.getPageCache().get("oldCommOrgTypeId"));
            this.getModel().beginInit();
            this.getModel().setValue("commorgtype", oldCommOrgTypeId);
            this.getView().updateView();
            this.getModel().endInit();
        }

        if ("commFrameSureChange".equals(event.getCallBackId()) && "Yes".equals(event.getResultValue())) {
            this.commFramChangeInit();
        } else if ("commFrameSureChange".equals(event.getCallBackId())
                && "No".equals(event.getResultValue())) {
            Long oldCommFrameId =
                    Long.parseLong(this.getPageCache().get("oldcommframe"));
            this.getModel().beginInit();
            this.getModel().setValue("commframe", oldCommFrameId);
            this.getView().updateView();
            this.getModel().endInit();
        }
        DynamicObject commFrameObj =
                this.getModel().getDataEntity().getDynamicObject("commframe");
        if (commFrameObj == null) {
            this.getView().setVisible(false, "manageflexpanelap");
        } else {
            this.getView().setVisible(true, "manageflexpanelap");
        }
    }

    /**
     * Resets all job selection for a new frame. The entry rows are cleared and the tab is shown.
     * initNewCsk then also clears parentcomm, adminorg, area and both search boxes, and hides
     * flexpanelap1.
     */
    private void doCommFramChangeInit() {
        this.initCskLeftTreeFromDb();
        TreeView rightTree = getControl("jobviewtree");
        rightTree.deleteAllNodes();
        this.getPageCache().put("rightTreeCache", null);
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.deleteEntryData("jobscmentry");
        this.getView().setVisible(true, "tabap");
        this.initNewCsk();
    }

    /**
     * parentcomm is a multi-select base data field. Clearing it also matters to
     * compareBesdAndFirstbsed and initOrSearchJjLeftTreeFromDb, which read its rows.
     */
    private void cleanControlValue() {
        this.getModel().setValue("parentcomm", null);
        this.getModel().setValue("adminorg", (Object) null);
        this.getModel().setValue("area", (Object) null);
        Search leftSearch = getControl("jobsearchap");
        leftSearch.setSearchKey("");
        Search rightSearch = getControl("viewsearchap");
        rightSearch.setSearchKey("");
    }

    /**
     * Returns false and shows a tip only when both dates are set and bsed is strictly earlier than
     * registerdate. For example, bsed one day before registerdate fails, while equal dates pass. A
     * missing date never fails this check.
     */
    private Boolean compareRegisterDateAndBsed() {
        Date registerDateValue = (Date) this.getModel().getValue("registerdate");
        Date bsedValue = (Date) this.getModel().getValue("bsed");
        if (registerDateValue != null && bsedValue != null) {
            if (bsedValue.before(registerDateValue)) {
                this.getView().showTipNotification(ResManager.loadKDString("生效日期不能早于成立日期。",
                        "CommOrgFormPlugin_1", "tdc-tdcs-formplugin"));
                return false;
            }
        }
        return true;
    }

    /**
     * Finds the earliest bsed among the selected parents, starting from
     * HRDateTimeUtils.getSysMaxDate() and lowering it for each earlier parent date. For example,
     * with parents effective on P1 earlier than P2, the bound is P1. A bsed one day before P1
     * shows a tip and returns false, while P1 itself passes. With no parents or no bsed it returns
     * true.
     */
    private Boolean compareBesdAndFirstbsed() {
        DynamicObjectCollection parentComms =
                (DynamicObjectCollection) this.getView().getModel().getValue("parentcomm");
        Date bsedValue = (Date) this.getModel().getValue("bsed");
        if (parentComms.size() > 0 && bsedValue != null) {
            Date earliestParentBsed = HRDateTimeUtils.getSysMaxDate();
            for (int i = 0; i < parentComms.size(); i++) {
                Date parentBesdDate =
                        (Date) parentComms.get(i)
                                .getDynamicObject("fbasedataid").get("bsed");
                if (parentBesdDate.before(earliestParentBsed)) {
                    earliestParentBsed = parentBesdDate;
                }
            }
            if (bsedValue.before(earliestParentBsed)) {

                this.getView()
                        .showTipNotification(ResManager.loadKDString("生效日期不能早于上级专委会的最早生效日期。",
                                "CommOrgFormPlugin_2", "tdc-tdcs-formplugin"));
                return false;
            }

        }
        return true;

    }

    /**
     * 初始化或者查询架构左侧的树
     *
     * @param searchText
     * @param methodFlag
     */
    private void initOrSearchJjLeftTreeFromDb(String searchText, String methodFlag, String cacheKey) {
        // Builds the left tree from the jobs every selected parent committee shares. All parents'
        // jobscmentry rows are loaded, optionally filtered by a search text on the ";"-joined
        // names, and grouped by sequence, family and class ids. A group is kept when its size
        // equals the number of parents. For example, with two parents, a job listed by both gives
        // a group of two and is kept; a job listed by one is dropped.
        CommOrgApplicationService commOrgApplicationService = new CommOrgApplicationService();
        Tab tab = this.getView().getControl("tabap");
        tab.activeTab("edittabpage");
        this.getView().setVisible(true, "tabap");
        this.getView().setVisible(true, "manageflexpanelap");

        DynamicObjectCollection parentComms = (DynamicObjectCollection) this.getModel().getValue("parentcomm");
        List<Long> parentCommIdList = new ArrayList<>(8);
        // Rows whose fbasedataid is empty are skipped. They are not counted in parentCommIdList,
        // which is the size each group must reach.
        for (DynamicObject parentComm : parentComms) {
            if (parentComm.getDynamicObject("fbasedataid") != null) {
                parentCommIdList.add(parentComm.getDynamicObject("fbasedataid").getLong("id"));
            }

        }

        DynamicObject[] commOrgDynamicObjs =
                commOrgApplicationService.queryParentCommOrgJobData(parentCommIdList);
        TreeView rightTree = getControl("jobviewtree");
        // With no parent data both trees are emptied and the method stops. The initLeftRoot and
        // rightTreeCache entries are not touched here.
        if (commOrgDynamicObjs.length == 0) {
            TreeView leftTree = getControl("jobscmtree");
            leftTree.deleteAllNodes();
            rightTree.deleteAllNodes();
            return;
        }
        Map<String, List<DynamicObject>> jobRowGroupMap = new HashMap<>(commOrgDynamicObjs.length);

        for (DynamicObject commOrgObj : commOrgDynamicObjs) {
            DynamicObjectCollection jobCollection = (DynamicObjectCollection) commOrgObj.get("jobscmentry");
            for (DynamicObject jobObj : jobCollection) {
                if (StringUtils.isNotEmpty(searchText)) {
                    String jobseqName = CommUtils.parseName(jobObj, "jobseq");
                    String jobFamilyName = CommUtils.parseName(jobObj, "jobfamily");
                    String jobclassName = CommUtils.parseName(jobObj, "jobclass");
                    String uniqueName =
                            CommUtils.appendStr(jobseqName, ";",
                                    jobFamilyName, ";", jobclassName);
                    if (!uniqueName.contains(searchText)) {
                        continue;
                    }
                }
                String jobseqId = CommUtils.parseId(jobObj, "jobseq");
                String jobFamilyId = CommUtils.parseId(jobObj, "jobfamily");
                String jobclassId =
                        CommUtils.parseId(jobObj, "jobclass");
                String uniqueId =
                        CommUtils.appendStr(jobseqId, jobFamilyId, jobclassId);
                if (jobRowGroupMap.get(uniqueId) == null) {
                    List<DynamicObject> list = new ArrayList<>(8);
                    list.add(jobObj);
                    jobRowGroupMap.put(uniqueId, list);
                } else {
                    jobRowGroupMap.get(uniqueId).add(jobObj);
                }
            }
        }

        List<DynamicObject> dynamicObjectList = new ArrayList<>(8);
        for (List<DynamicObject> objList : jobRowGroupMap.values()) {
            if (parentCommIdList.size() == objList.size()) {
                // Only the first row of each kept group is used, because all rows in a group name
                // the same sequence, family and class.
                dynamicObjectList.add(objList.get(0));
            }
        }

        Map<String, NodeBo> jobClassNodeBoMap = this.getParentJobClass(dynamicObjectList);
        this.treeviewLoad(jobClassNodeBoMap, dynamicObjectList, getControl("jobscmtree"), cacheKey);
        // "change" means the parents were edited. Earlier choices may no longer be shared by them,
        // so the right tree, its cache and jobscmentry are cleared.
        if ("change".equals(methodFlag)) {
            rightTree.deleteAllNodes();
            this.getPageCache().put("rightTreeCache", null);
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            model.deleteEntryData("jobscmentry");
        }

    }

    /**
     * 初始化cask右侧的树
     */
    private void initCskRightTreeFromDb() {
        // Loads the right tree from the jobs saved on this committee. The id comes from the
        // currentDataId custom parameter (cast straight to Long) or else from the model's primary
        // key. The tree is cached under rightTreeCache so the remove button and search work on it.
        CommOrgApplicationService commOrgApplicationService = new CommOrgApplicationService();
        Tab tab = this.getView().getControl("tabap");
        tab.activeTab("edittabpage");
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Long currentCommOrgId = (Long) customParams.get("currentDataId");
        if (currentCommOrgId == null) {
            currentCommOrgId = (Long) this.getModel().getDataEntity().getPkValue();
        }

        DynamicObject[] commOrgDynamicObjs = commOrgApplicationService.queryParentCommOrgJobData(Lists.newArrayList(currentCommOrgId));
        List<DynamicObject> dynamicObjectList = new ArrayList<>(8);
        for (DynamicObject commOrgObj : commOrgDynamicObjs) {
            DynamicObjectCollection jobCollection = (DynamicObjectCollection) commOrgObj.get("jobscmentry");
            dynamicObjectList.addAll(jobCollection);
        }

        Map<String, NodeBo> jobClassNodeBoMap = this.getParentJobClass(dynamicObjectList);
        this.treeviewLoad(jobClassNodeBoMap, dynamicObjectList, getControl("jobviewtree"), "rightTreeCache");

    }

    /**
     * 获取有上级分类的职位分类与其上级的对应关系
     *
     * @param dynamicObjectList
     * @return
     */
    private Map<String, NodeBo> getParentJobClass(List<DynamicObject> dynamicObjectList) {
        // Gathers the parent chains needed to place sub-classes. For each row whose class has a
        // parent, the class's family id is collected. getClassHrData then loads the classes for
        // those families, and every class with a parent is mapped by its id to a NodeBo with
        // parent id, parent name, id and name. With no such rows the map is empty, and callers use
        // the flat family-to-class layout.
        HbjmJobApplicationService hbjmJobApplicationService = new HbjmJobApplicationService();
        List<Long> subClassFamilyIdList = new ArrayList<>(8);
        for (DynamicObject dynamicObject : dynamicObjectList) {
            DynamicObject jobClassObj = dynamicObject.getDynamicObject("jobclass");
            if (jobClassObj == null) {
                continue;
            }
            DynamicObject parentJobClassObj = jobClassObj.getDynamicObject("parent");
            if (parentJobClassObj != null) {
                Long jobFamilyId = jobClassObj.getDynamicObject("jobfamily").getLong("id");
                subClassFamilyIdList.add(jobFamilyId);
            }
        }
        Map<String, NodeBo> subClassAndClassMap = new HashMap<>(16);
        if (subClassFamilyIdList.size() > 0) {
            DynamicObject[] jobClassHrObjs = hbjmJobApplicationService.getClassHrData(subClassFamilyIdList);
            for (DynamicObject jobClassObj : jobClassHrObjs) {
                DynamicObject parentJobClassObj = jobClassObj.getDynamicObject("parent");
                if (parentJobClassObj != null) {
                    String parentId = parentJobClassObj.getString("id");
                    String parentName = parentJobClassObj.getString("name");
                    String id = jobClassObj.getString("id");
                    String name = jobClassObj.getString("name");
                    subClassAndClassMap.put(id, new NodeBo(parentId, parentName, id, name));
                }
            }
        }
        return subClassAndClassMap;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        IPageCache pageCache = this.getPageCache();
        if ("btn_addjobscm".equals(source.getKey())) {
            this.refreshRightTreeFromCache(pageCache, "initLeftRoot", "jobscmtree");
        }
        if ("btn_removejobscm".equals(source.getKey())) {
            this.refreshRightTreeFromCache(pageCache, "rightTreeCache", "jobviewtree");
        }
        Long commOrgId =
                (Long) ((BillShowParameter) this.getView().getFormShowParameter()).getPkId();
        if (commOrgId == null) {
            commOrgId = this.getModel().getDataEntity().getLong("boid");
        }
        String commOrgName = this.getModel().getDataEntity().getString("name");
        // The list is opened only when a committee id is known, and the QFilter restricts it to
        // that committee.
        if (commOrgId != null && "memberlab".equals(source.getKey())) {
            this.setParameter(commOrgId, commOrgName, "tdcs_commorguser",
                    new QFilter("comm", "=", commOrgId));
        } else if (commOrgId != null && "grouplab".equals(source.getKey())) {
            this.setParameter(commOrgId, commOrgName, "tdcs_certificationgroup",
                    new QFilter("commorg", "=", commOrgId));
        }
    }

    /**
     * Opens the given list in a new main tab. It passes the committee id and name as custom
     * parameters and applies the single filter.
     */
    private void setParameter(Long commOrgId, String commOrgName, String billFormId, QFilter filter) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setBillFormId(billFormId);
        showParameter.setCustomParam("commOrgId", commOrgId);
        showParameter.setCustomParam("commOrgName", commOrgName);
        showParameter.getListFilterParameter().setFilter(filter);
        this.getView().showForm(showParameter);
    }

    /**
     * 从现有缓存刷新右侧树
     *
     * @param pageCache
     */
    private void refreshRightTreeFromCache(IPageCache pageCache, String cacheTreeNodeKey, String treeControlName) {
        // Rebuilds the right tree from a cached tree and the current selection. For add, the full
        // left catalogue is pruned to the selected nodes, their ancestors and every node already
        // on the right, which yields the union. For remove, the right tree loses the selected
        // nodes. The result is fully expanded, shown under a hidden root, cached as
        // rightTreeCache, and written to jobscmentry.
        TreeNode rightRoot = new TreeNode();
        String cacheRootJsonString = pageCache.get(cacheTreeNodeKey);
        // Only a null cache stops here; initNewCsk stores null when it clears the right tree.
        if (cacheRootJsonString == null) {
            return;
        }
        List<TreeNode> cacheNodeList = SerializationUtils.fromJsonStringToList(cacheRootJsonString, TreeNode.class);
        TreeView treeView = getControl(treeControlName);
        List<String> selectedNodeId = treeView.getTreeState().getSelectedNodeId();

        // With nothing ticked, a tip is shown and neither the tree nor the rows change.
        if (selectedNodeId.size() == 0) {
            this.getView()
                    .showTipNotification(ResManager.loadKDString("请勾选数据后再进行操作。",
                            "CommOrgFormPlugin_5", "tdc-tdcs-formplugin"));
            return;
        }
        Set<String> selectedSet = new HashSet<>(selectedNodeId);
        if ("jobscmtree".equals(treeControlName)) {
            String leftRootJsonString = pageCache.get("initLeftRoot");
            // Ticked ids alone would leave their parent nodes pruned away, so ancestors are added
            // to the kept set first.
            this.addLoseId(selectedSet, selectedNodeId, leftRootJsonString);
            String rightRootJsonString = pageCache.get("rightTreeCache");
            if (StringUtils.isNotEmpty(rightRootJsonString)) {
                List<TreeNode> rightNodeList =
                        SerializationUtils.fromJsonStringToList(rightRootJsonString, TreeNode.class);
                List<String> rightTreeIds = CommUtils.getAllTreeIdFromTreeNode(rightNodeList);
                // Every node already on the right stays in the kept set, so adding never drops
                // earlier choices.
                selectedSet.addAll(rightTreeIds);
            }

        }
        rightRoot.addChildren(cacheNodeList);
        Predicate<TreeNode> predicate;
        if ("initLeftRoot".equals(cacheTreeNodeKey)) {
            // For add, the predicate marks nodes outside the kept set for deletion. For remove, it
            // marks the selected nodes.
            predicate = (treeNode) -> !selectedSet.contains(treeNode.getId());
        } else {
            predicate = (treeNode) -> selectedSet.contains(treeNode.getId());
        }
        List<String> deleteIdList = new ArrayList<>(8);
        this.getDeleteIdList(cacheNodeList, deleteIdList, predicate);
        for (String id : deleteIdList) {
            rightRoot.deleteChildNode(id);
        }
        TreeView rightTreeView = getControl("jobviewtree");
        rightTreeView.deleteAllNodes();
        rightRoot.setIsOpened(true);
        this.openCskRightTree(rightRoot);
        rightTreeView.addNode(rightRoot);
        rightTreeView.setRootVisible(false);
        List<TreeNode> children = rightRoot.getChildren();
        pageCache.put("rightTreeCache", SerializationUtils.toJsonString(children));
        // The entry rows are rewritten from the new cache each time, so jobscmentry always matches
        // the right tree.
        this.parseTreeAndSetEntry();
    }

    /**
     * 填充缺失id
     *
     * @param keptIdSet
     * @param selectedNodeIds
     * @param leftRootJsonString
     */
    private void addLoseId(Set<String> keptIdSet, List<String> selectedNodeIds, String leftRootJsonString) {
        // Adds each selected id's part before the first ":" to the set. Descendant ids begin with
        // their sequence id and ":", so this keeps the sequence of every selected node. The map
        // values are never used; the merge function only stops duplicate keys from throwing. Each
        // sequence root in the set is then searched for selected leaves whose path must be kept.
        Map<String, String> rootKeyMap = keptIdSet.stream().collect(Collectors.toMap(nodeId -> nodeId.split(":")[0], nodeId -> nodeId, (oldValue, newValue) -> newValue));
        keptIdSet.addAll(rootKeyMap.keySet());

        List<TreeNode> leftNodeList = SerializationUtils.fromJsonStringToList(leftRootJsonString, TreeNode.class);
        for (TreeNode treeNode : leftNodeList) {
            if (keptIdSet.contains(treeNode.getId())) {
                List<String> maybeNeedAddIdList = new ArrayList<>(8);
                this.getLostPartId(maybeNeedAddIdList, treeNode, keptIdSet, selectedNodeIds);
            }
        }
    }

    /**
     * 填充缺失id
     *
     * @param maybeNeedAddIdList
     * @param parentTreeNode
     * @param keptIdSet
     * @param selectedNodeIds
     */
    private void getLostPartId(List<String> maybeNeedAddIdList, TreeNode parentTreeNode, Set<String> keptIdSet,
                               List<String> selectedNodeIds) {

        // Depth-first walk that keeps the current path below the sequence root in
        // maybeNeedAddIdList. When it reaches a leaf (null children) that the user ticked, every
        // id on that path is added to the set. Each child id is removed after its subtree is
        // visited, so siblings do not inherit it.
        if (parentTreeNode.getChildren() == null) {
            if (selectedNodeIds.contains(parentTreeNode.getId())) {
                keptIdSet.addAll(maybeNeedAddIdList);
            }
            return;
        }
        for (TreeNode treeNode : parentTreeNode.getChildren()) {
            String id = treeNode.getId();
            maybeNeedAddIdList.add(id);
            this.getLostPartId(maybeNeedAddIdList, treeNode, keptIdSet, selectedNodeIds);
            maybeNeedAddIdList.remove(id);
        }
    }

    /**
     * Marks every node below parentTree as opened, so the rebuilt right tree shows all levels.
     */
    private void openCskRightTree(TreeNode parentTree) {
        if (parentTree.getChildren() == null) {
            return;
        }
        for (TreeNode treeNode : parentTree.getChildren()) {
            treeNode.setIsOpened(true);
            this.openCskRightTree(treeNode);
        }
    }

    /**
     * 获取需要删除的节点
     *
     * @param rightChildren
     * @param deleteidList
     * @param predicate
     */
    private void getDeleteIdList(List<TreeNode> rightChildren, List<String> deleteidList,
                                 Predicate<TreeNode> predicate) {
        // Collects the ids matching the predicate in pre-order. Children of a matched node are
        // still visited, so nested matches are collected as well.
        if (rightChildren == null || rightChildren.size() == 0) {
            return;
        }

        for (TreeNode treeNode : rightChildren) {
            if (predicate.test(treeNode)) {
                deleteidList.add(treeNode.getId());
            }
            this.getDeleteIdList(treeNode.getChildren(), deleteidList, predicate);
        }
    }

    /**
     * 搜索功能
     *
     * @param searchEnterEvent
     */
    @Override
    public void search(SearchEnterEvent searchEnterEvent) {
        // The text is trimmed before dispatch, so a search of only spaces behaves like an empty
        // search and restores the full tree.
        Search search = (Search) searchEnterEvent.getSource();

        String searchText = searchEnterEvent.getText().trim();

        if (StringUtils.equals("jobsearchap", search.getKey())) {
            this.treeSeach(searchText, "initLeftRoot", "jobscmtree");
        }
        if (StringUtils.equals("viewsearchap", search.getKey())) {
            this.treeSeach(searchText, "rightTreeCache", "jobviewtree");
        }
    }

    /**
     * 对树进行搜索
     *
     * @param searchText
     * @param cacheTreeNodeKey
     * @param controlName
     */
    private void treeSeach(String searchText, String cacheTreeNodeKey, String controlName) {
        // Searches a tree using its cached nodes, never the control's current content, and never
        // writes to the cache. Because of that, clearing the search text can always restore the
        // full tree. An empty cache clears the control.
        TreeView treeView = getControl(controlName);
        IPageCache pageCache = this.getPageCache();
        // 从缓存中获取数据
        String rootString = pageCache.get(cacheTreeNodeKey);
        if (StringUtils.isEmpty(rootString)) {
            treeView.deleteAllNodes();
            return;
        }
        List<TreeNode> treeNodeList = SerializationUtils.fromJsonStringToList(rootString, TreeNode.class);
        TreeNode rootTreeNode = new TreeNode();
        if ("".equals(searchText)) {
            treeView.deleteAllNodes();
            rootTreeNode.setIsOpened(true);
            rootTreeNode.addChildren(treeNodeList);
            treeView.addNode(rootTreeNode);
            treeView.setRootVisible(false);
        } else {
            this.doSearch(searchText, treeView, treeNodeList, rootTreeNode);
        }

    }

    /**
     * 搜索树结点
     *
     * @param searchText
     * @param treeView
     * @param treeNodeList
     * @param rootTreeNode
     */
    private void doSearch(String searchText, TreeView treeView, List<TreeNode> treeNodeList,
                          TreeNode rootTreeNode) {

        // Keeps every node on a root-to-leaf path whose ";"-joined names contain the text. A match
        // on an ancestor's name keeps all leaves under that ancestor. For example, if a sequence
        // name matches, its whole subtree stays. Ids on no matching path are deleted from the
        // root. Top-level nodes whose subtree contains the text, according to
        // CommUtils.unfoldTreeContainKey, are opened.
        List<String> containsTextIdPathList = new ArrayList<>(8);
        List<String> allTreeIdList = new ArrayList<>(8);
        for (TreeNode treeNode : treeNodeList) {
            allTreeIdList.add(treeNode.getId());
            this.getContainsSearchTextPathIds(treeNode, treeNode.getId(), treeNode.getText(), containsTextIdPathList,
                    allTreeIdList, searchText);
        }

        // 没有包含搜索文本的路径时显示空树并提示
        if (CollectionUtils.isEmpty(containsTextIdPathList)) {
            treeView.deleteAllNodes();
            rootTreeNode.setIsOpened(true);
            treeView.addNode(rootTreeNode);
            treeView.setRootVisible(false);
            this.getView()
                    .showTipNotification(ResManager.loadKDString("未找到符合条件的数据。",
                            "CommOrgFormPlugin_6", "tdc-tdcs-formplugin"));
            return;
        }
        // The nodes are attached only after a match is found, so the no-match branch shows an
        // empty tree under an opened, hidden root.
        rootTreeNode.addChildren(treeNodeList);

        Set<String> containsTextIdSet = new HashSet<>(16);

        for (String idPath : containsTextIdPathList) {
            // Each matching path holds ids joined by ";". Splitting them gives every id that must
            // survive the pruning.
            String[] ids = idPath.split(";");
            containsTextIdSet.addAll(Arrays.asList(ids));
        }
        for (String id : allTreeIdList) {
            if (!containsTextIdSet.contains(id)) {

                rootTreeNode.deleteChildNode(id);
            }
        }
        for (TreeNode treeNode : rootTreeNode.getChildren()) {
            boolean containSearchTextFlag = CommUtils.unfoldTreeContainKey(treeNode, searchText, false);
            if (containSearchTextFlag) {
                treeNode.setIsOpened(containSearchTextFlag);
            }
        }
        treeView.deleteAllNodes();
        rootTreeNode.setIsOpened(true);
        treeView.addNode(rootTreeNode);
        treeView.setRootVisible(false);

    }

    /**
     * 获取包含搜索的树结点路径
     *
     * @param fatherTreeNode
     * @param idStr
     * @param textStr
     * @param containsTextIdPathList
     * @param searchText
     */
    private void getContainsSearchTextPathIds(TreeNode fatherTreeNode, String idStr, String textStr,
                                              List<String> containsTextIdPathList,
                                              List<String> allTreeIdList, String searchText) {

        // Like getTreePath, but it builds an id path and a name path side by side and tests only
        // at leaves. It also records every visited id in allTreeIdList so doSearch knows which ids
        // may be deleted. Each appended piece is cut off the tail again after the child's
        // subtree is visited.
        if (CollectionUtils.isEmpty(fatherTreeNode.getChildren())) {
            if (textStr.contains(searchText)) {

                containsTextIdPathList.add(idStr);
            }

            return;
        }
        for (TreeNode treeNode : fatherTreeNode.getChildren()) {
            allTreeIdList.add(treeNode.getId());
            String appendIdStr = CommUtils.appendStr(";", treeNode.getId());
            String appendTextStr = CommUtils.appendStr(";", treeNode.getText());
            idStr = idStr + appendIdStr;
            textStr = textStr + appendTextStr;
            this.getContainsSearchTextPathIds(treeNode, idStr, textStr, containsTextIdPathList, allTreeIdList,
                    searchText);
            idStr = idStr.substring(0, idStr.length() - appendIdStr.length());
            textStr = textStr.substring(0, textStr.length() - appendTextStr.length());
        }

    }

    /**
     * F7前置事件
     *
     * @param beforeF7SelectEvent
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Restricts the parentcomm picker once a type is chosen. Only committees in the same
        // commframe (when one is set) and of the type directly above the current one are offered.
        // Without a type, the picker is cancelled and an error asks for the type first. commframe
        // selections get no filter here.
        Object commOrgType = this.getModel().getValue("commorgtype");
        String name = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        ListFilterParameter listFilterParameter = showParameter.getListFilterParameter();

        if (commOrgType != null && HRStringUtils.equals(name, "parentcomm")) {
            List<QFilter> qFilters = new ArrayList<>(4);
            if (this.getModel().getValue("commframe") != null) {
                DynamicObject commFrameObj =
                        (DynamicObject) this.getModel().getValue("commframe");
                qFilters
                        .add(new QFilter("commframe", "=", commFrameObj.getLong("id")));
            }

            Long parentCommOrgTypeId = this.getParentCommOrgTypeId();
            qFilters.add(new QFilter("commorgtype", "=", parentCommOrgTypeId));
            listFilterParameter.getQFilters().addAll(qFilters);

        }

        if (HRStringUtils.equals(name, "parentcomm") && commOrgType == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("请先输入“专委会组织类型”。",
                    "CommOrgFormPlugin_4", "tdc-tdcs-formplugin"));
            beforeF7SelectEvent.setCancel(true);
        }

    }

    /**
     * 获取父专委会的组织类型的id
     *
     * @return
     */
    private Long getParentCommOrgTypeId() {
        // Finds the type just above the current one by index. The indexIdMap cache maps index
        // strings to type ids, and the method picks the key with the smallest positive gap below
        // the current index. For example, with current index 30 and keys 10, 20 and 40, the gaps
        // are 20, 10 and -10, so "20" wins. With no lower key it falls back to key "10".
        IPageCache pageCache = this.getView().getPageCache();
        DynamicObject currentCommOrgTypeObj = (DynamicObject) this.getModel().getValue("commorgtype");
        int currentCommOrgIndex = currentCommOrgTypeObj.getInt("index");
        String commOrtTypeMapStr = pageCache.get("indexIdMap");
        HashMap<String, Long> commOrtTypeMap =
                SerializationUtils.fromJsonString(commOrtTypeMapStr, HashMap.class);
        int minDeviationValue = Integer.MAX_VALUE;
        String beforeIndex = "10";
        for (String indexStr : commOrtTypeMap.keySet()) {
            int deviationValue = currentCommOrgIndex - Integer.parseInt(indexStr);
            if (deviationValue > 0) {
                if (deviationValue < minDeviationValue) {
                    beforeIndex = indexStr;
                    minDeviationValue = deviationValue;
                }
            }
        }
        return commOrtTypeMap.get(beforeIndex);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        // Sets the tab caption to the committee name before the page opens. The id comes from the
        // bill primary key or else the currentDataId custom parameter. With neither, the caption
        // is left unchanged. The name is loaded by queryOneCommOrg, and the caption is set only
        // when the form id is tdcs_commorg.
        super.preOpenForm(args);
        CommOrgApplicationService commOrgApplicationService = new CommOrgApplicationService();
        BillShowParameter showParameter = (BillShowParameter) args.getFormShowParameter();
        Object objPkId = showParameter.getPkId();
        if (Objects.isNull(objPkId)) {
            Map<String, Object> customParams =
                    showParameter.getCustomParams();
            objPkId = customParams.get("currentDataId");
            if (Objects.isNull(objPkId)) {
                return;
            }

        }

        Long pkId = Long.parseLong(String.valueOf(objPkId));
        DynamicObject commOrgObj = commOrgApplicationService.queryOneCommOrg(pkId);
        if ("tdcs_commorg".equals(showParameter.getFormId())) {
            showParameter.setCaption(
                    ResManager.loadKDString("专委会组织-{0}",
                            "CommOrgFormPlugin_8", "tdc-tdcs-formplugin", commOrgObj.getString("name")));
        }

    }

    /**
     * Tab切换事件
     *
     * @param tabSelectEvent
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        // Switching tabs reloads the embedded list for the chosen tab.
        String tabKey = tabSelectEvent.getTabKey();
        this.showRelaMsg(tabKey);
    }

    /**
     * 点击Tab后页面显示的消息
     *
     * @param tabKey
     */
    private void showRelaMsg(String tabKey) {
        // Shows the link area and the label that matches the tab, then embeds a list filtered to
        // this committee, whose id comes from "boid". Members with userstatus "10" and groups with
        // enable "10" are left out. Any other tab key only shows the link area.
        this.getView().setVisible(true, "linkflex");
        Long commOrgId = this.getModel().getDataEntity().getLong("boid");
        String commOrgName = this.getModel().getDataEntity().getString("name");
        if ("commmember".equals(tabKey)) {
            this.getView().setVisible(false, "grouplab");
            this.getView().setVisible(true, "memberlab");
            this.setParameter(commOrgId, commOrgName, "tdcs_commorguser",
                    Lists.newArrayList(new QFilter("comm", "=", commOrgId), new QFilter("userstatus", "!=", "10")),
                    "commmember");
        } else if ("certificationgroup".equals(tabKey)) {
            this.getView().setVisible(true, "grouplab");
            this.getView().setVisible(false, "memberlab");
            this.setParameter(commOrgId, commOrgName, "tdcs_certificationgroup", Lists
                            .newArrayList(new QFilter("commorg", "=", commOrgId), new QFilter("enable", "!=", "10")),
                    "certificationgroup");
        }

    }

    /**
     * Tab设置消息
     *
     * @param commOrgId
     * @param commOrgName
     * @param billFormId
     * @param filters
     * @param targetKey
     */
    private void setParameter(Long commOrgId, String commOrgName, String billFormId, List<QFilter> filters, String targetKey) {
        // Embeds the list inside the container whose key is targetKey, which callers set to the
        // tab key. setQFilters replaces any filters on the list parameter. The hiddenflexpanelap
        // "Yes" parameter is passed to the opened list.
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setBillFormId(billFormId);
        showParameter.setCustomParam("commOrgId", commOrgId);
        showParameter.setCustomParam("commOrgName", commOrgName);
        showParameter.setCustomParam("hiddenflexpanelap", "Yes");
        showParameter.getListFilterParameter().setQFilters(filters);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent args) {
        super.closedCallBack(args);

    }

}
