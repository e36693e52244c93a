/* Stand-in runtime: plays the platform's part. It opens forms, bills and lists from a show parameter, creates
   their registered plugins and fires the open events in the platform's order, and passes user actions on as
   the same events the platform sends. */
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.base.AbstractBasedataController;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BasedataControllerSourceEnum;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.F7SelectedList;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.basedata.IBaseDataCtrlPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public final class Driver {

    /** 当前请求的序号：用户的每个动作是一个请求，平台为每个请求重新创建页面的插件 */
    private static int request;

    private Driver() {
    }

    public static int currentRequest() {
        return request;
    }

    /** 开始用户的一个请求：该页面换上新的插件实例 */
    private static void begin(FormView view) {
        request++;
        view.renewPlugins();
    }

    /** 打开表单、单据或列表：读元数据、建插件、按平台顺序触发打开事件 */
    public static FormView open(FormShowParameter param) {
        request++;
        if (param.getParentPageId() != null) {
            // 页面显示的子页面参数经 JSON 传递：自定义参数按 JSON 值到达（集合成为列表，日期成为文本）
            Map<String, Object> sent = JSON.parseObject(
                JSON.toJSONStringWithDateFormat(param.getCustomParams(), "yyyy-MM-dd HH:mm:ss"));
            param.getCustomParams().clear();
            param.getCustomParams().putAll(sent);
        }
        FormMeta formMeta = FormMeta.of(param.getFormId());
        FormView view;
        List<String> pluginNames = new ArrayList<>();
        if (param instanceof ListShowParameter) {
            ListShowParameter lsp = (ListShowParameter) param;
            String billFormId = lsp.getBillFormId() == null ? lsp.getFormId() : lsp.getBillFormId();
            FormMeta billMeta = FormMeta.of(billFormId);
            view = new ListView(lsp, billMeta);
            if (!billFormId.equals(param.getFormId())) {
                pluginNames.addAll(formMeta.getPlugins());
            }
            pluginNames.addAll(billMeta.getListPlugins());
        } else {
            view = new FormView(param, formMeta);
            pluginNames.addAll(formMeta.getPlugins());
        }
        for (String name : pluginNames) {
            view.getPlugins().add(create(name));
        }
        FormView v = view;
        view.firePlugins(p -> p.setView(v));
        if (param.getCheckRightAppId() == null) {
            // 从应用菜单打开：校验权限的应用为实体所属的应用
            param.setAppId(appOf(view.getMeta().getEntity()));
        }
        if (param instanceof BillShowParameter && ((BillShowParameter) param).getPkId() != null) {
            // the platform hands the opened record's key to the form as its "id" parameter
            param.getCustomParams().putIfAbsent("id", ((BillShowParameter) param).getPkId());
        }
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(param, param);
        view.firePlugins(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            if (pre.getCancelMessage() != null) {
                view.getNotifications().add(pre.getCancelMessage());
            }
            return view;
        }
        EventObject event = new EventObject(view);
        view.firePlugins(AbstractFormPlugin::initialize);
        view.firePlugins(p -> p.registerListener(event));
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            String billFormId = list.getBillFormId();
            list.firePlugins(p -> {
                if (p instanceof StandardTreeListPlugin) {
                    ((StandardTreeListPlugin) p).initializeTree(event);
                }
            });
            if (!billFormId.equals(param.getFormId()) && !formMeta.getFields().isEmpty()) {
                list.createModel(formMeta).createNewData();
            }
            list.firePlugins(p -> p.afterCreateNewData(event));
            list.initFilterContainer();
            BeforeCreateListColumnsArgs columnArgs = new BeforeCreateListColumnsArgs(view);
            list.getMeta().getMap("listColumns").keySet().forEach(k -> columnArgs.addListColumn(new ListColumn(k)));
            list.fireList(p -> p.beforeCreateListColumns(columnArgs));
            list.getListColumns().addAll(columnArgs.getListColumns());
        } else {
            AbstractFormDataModel model = view.createModel();
            Object pk = param instanceof BillShowParameter ? ((BillShowParameter) param).getPkId() : null;
            if (pk != null && !DataStore.isEmptyId(pk)) {
                model.load(pk);
                view.firePlugins(p -> p.afterLoadData(event));
            } else {
                model.createNewData();
                presetGroup(model, param);
                view.firePlugins(p -> p.afterCreateNewData(event));
            }
            model.setDataChanged(false);
        }
        view.firePlugins(p -> p.beforeBindData(event));
        view.firePlugins(p -> p.afterBindData(event));
        return view;
    }

    /** 新增基础资料时带入列表所选的分组（参数 group） */
    private static void presetGroup(AbstractFormDataModel model, FormShowParameter param) {
        Object group = param.getCustomParam("group");
        if (group != null && model.getDataEntityType().getProperty("group") != null) {
            model.beginInit();
            model.setValue("group", group);
            model.endInit();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }

    /** 调度器按请求执行一个调度任务类 */
    public static void runTask(String taskClassName, Map<String, Object> params) {
        AbstractTask task = create(taskClassName);
        task.execute(RequestContext.get(), params);
    }

    /** 若干组织的基础数据权限变更：交给实体元数据 ctrlPlugins 中登记的控制插件，返回各组织的失败信息 */
    public static Map<Long, String> permChange(String entity, List<Long> orgIds) {
        Map<Long, String> failures = new HashMap<>();
        for (String name : FormMeta.of(entity).getStrings("ctrlPlugins")) {
            failures.putAll(((IBaseDataCtrlPlugin) create(name)).afterPermChangeCheck(orgIds));
        }
        return failures;
    }

    /** 用户在列表的过滤容器中改选某列的值（不给值即清除），随后刷新生效 */
    public static void filter(ListView view, String field, Object... values) {
        view.setFilterValues(field, values);
    }

    /** 用户点击按钮、标签等控件 */
    public static void click(FormView view, String key) {
        begin(view);
        Control control = view.getControl(key);
        BeforeClickEvent before = new BeforeClickEvent(control);
        List<ClickListener> listeners = control.getListeners(ClickListener.class);
        listeners.forEach(l -> l.beforeClick(before));
        if (before.isCancel()) {
            return;
        }
        listeners.forEach(l -> l.click(new EventObject(control)));
        // 选择列表自己的确定、关闭按钮：平台在同一请求中返回所选行（确定时）并关闭列表
        if (view instanceof ListView && ((ListShowParameter) view.getFormShowParameter()).isLookUp()
            && ("btnok".equalsIgnoreCase(key) || "btnclose".equalsIgnoreCase(key))) {
            if ("btnok".equalsIgnoreCase(key)) {
                view.returnDataToParent(((ListView) view).getSelectedRows());
            }
            view.close();
        }
    }

    /** 用户点击工具栏的菜单项 */
    public static void itemClick(FormView view, String toolbarKey, String itemKey) {
        begin(view);
        Control toolbar = view.getControl(toolbarKey);
        BeforeItemClickEvent before = new BeforeItemClickEvent(toolbar, itemKey, itemKey);
        List<ItemClickListener> listeners = toolbar.getListeners(ItemClickListener.class);
        listeners.forEach(l -> l.beforeItemClick(before));
        if (!before.isCancel()) {
            listeners.forEach(l -> l.itemClick(new ItemClickEvent(toolbar, itemKey, itemKey)));
        }
    }

    /** 用户修改字段值 */
    public static void setValue(FormView view, String key, Object value) {
        begin(view);
        view.getModel().setValue(key, value);
    }

    /** 用户在分录上新增一行 */
    public static int addRow(FormView view, String entryKey) {
        begin(view);
        return view.getModel().createNewEntryRow(entryKey);
    }

    public static void setValue(FormView view, String key, Object value, int row) {
        begin(view);
        view.getModel().setValue(key, value, row);
    }

    /** 执行操作：操作前事件（可取消），操作本身，操作后事件 */
    public static OperationResult operate(FormView view, String operateKey) {
        return operate(view, operateKey, null);
    }

    /** 带操作参数执行操作（插件 invokeOperation 传入的变量在操作前后事件中可读） */
    public static OperationResult operate(FormView view, String operateKey, OperateOption option) {
        begin(view);
        return invoke(view, operateKey, option);
    }

    /** 插件在当前请求中执行操作（invokeOperation） */
    public static OperationResult invoke(FormView view, String operateKey, OperateOption option) {
        ListSelectedRowCollection selected = view instanceof ListView ? ((ListView) view).getSelectedRows() : null;
        FormOperate operate = new FormOperate(operateKey, view, option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, selected);
        view.firePlugins(p -> p.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.setSuccess(false);
            result.setMessage(before.getCancelMessage());
            if (before.getCancelMessage() != null && !before.getCancelMessage().isEmpty()) {
                view.getNotifications().add(before.getCancelMessage());
            }
            return result;
        }
        String permItem = view.getMeta().getMap("permItems").get(operateKey);
        String entity = view.getMeta().getEntity();
        String missing = missingField(view, operateKey);
        if (permItem != null && !PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
            appOf(entity), entity, permItem)) {
            fail(result, "没有“" + operateKey + "”操作的权限。");
        } else if (missing != null) {
            fail(result, missing);
            view.showErrorNotification(missing);
        } else if (view instanceof ListView) {
            doListOperation((ListView) view, operateKey, result);
        } else {
            doFormOperation(view, operateKey, result);
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result, selected);
        view.firePlugins(p -> p.afterDoOperation(after));
        return result;
    }

    /** 实体所属的应用：实体编码的前缀 */
    private static String appOf(String entity) {
        return entity.substring(0, Math.max(0, entity.indexOf('_')));
    }

    private static void fail(OperationResult result, String message) {
        result.setSuccess(false);
        ValidateResult error = new ValidateResult();
        error.addErrorInfo(new OperateErrorInfo(message, null));
        result.getValidateResult().addValidateError(error);
    }

    /** 保存、提交及元数据 mustInputOps 中的操作校验必录：必录（元数据 mustInput 或插件所设）的表头字段为空时的提示 */
    private static String missingField(FormView view, String key) {
        FormMeta meta = view.getMeta();
        if (view instanceof ListView || view.getModel() == null
            || !("save".equals(key) || "submit".equals(key) || meta.getStrings("mustInputOps").contains(key))) {
            return null;
        }
        for (String field : meta.getFields().keySet()) {
            Object value = view.getModel().getValue(field);
            if (view.isMustInput(field) && (value == null || value.toString().trim().isEmpty()
                || value instanceof Collection && ((Collection<?>) value).isEmpty())) {
                return "请填写“" + meta.getMap("captions").getOrDefault(field, field) + "”。";
            }
        }
        return null;
    }

    /** 分录操作（newentry、deleteentry）作用的分录：表单的第一个分录 */
    private static String firstEntry(FormView view) {
        return view.getMeta().getEntries().keySet().stream().findFirst().orElse(null);
    }

    private static void doFormOperation(FormView view, String key, OperationResult result) {
        DynamicObject data = view.getModel() == null ? null : view.getModel().getDataEntity();
        if (data == null || !view.getMeta().exists()) {
            return;
        }
        boolean hasStatus = view.getMeta().getFields().containsKey("status");
        switch (key) {
            case "save":
            case "submit":
            case "audit":
                if (hasStatus) {
                    String status = "audit".equals(key) ? "C" : "submit".equals(key) ? "B" : "A";
                    if (!"save".equals(key) || data.getString("status") == null) {
                        data.set("status", status);
                    }
                }
                result.getSuccessPkIds().add(DataStore.save(data));
                view.getModel().setDataChanged(false);
                break;
            case "delete":
                DataStore.delete(data.getDynamicObjectType().getName(), new QFilter("id", "=", data.getPkValue()));
                result.getSuccessPkIds().add(data.getPkValue());
                break;
            case "deleteentry":
                // 删除分录上所选的行（自下而上），每行先经 beforeDeleteRow
                String rowsEntry = firstEntry(view);
                int[] rows = rowsEntry == null ? new int[0] : ((EntryGrid) view.getControl(rowsEntry)).getSelectRows().clone();
                Arrays.sort(rows);
                for (int i = rows.length - 1; i >= 0; i--) {
                    view.getModel().deleteEntryRow(rowsEntry, rows[i]);
                }
                break;
            case "newentry":
                String entry = firstEntry(view);
                if (entry != null) {
                    view.getModel().setEntryCurrentRowIndex(entry, view.getModel().createNewEntryRow(entry));
                }
                break;
            case "refresh":
                // 刷新：重新载入已存的记录，再绑定页面
                if (!DataStore.isEmptyId(data.getPkValue())) {
                    ((AbstractFormDataModel) view.getModel()).load(data.getPkValue());
                    EventObject event = new EventObject(view);
                    view.firePlugins(p -> p.afterLoadData(event));
                    view.firePlugins(p -> p.beforeBindData(event));
                    view.firePlugins(p -> p.afterBindData(event));
                }
                break;
            default:
                break;
        }
    }

    private static void doListOperation(ListView view, String key, OperationResult result) {
        String entity = view.getMeta().getEntity();
        Object[] pks = view.getSelectedRows().getPrimaryKeyValues();
        switch (key) {
            case "new":
                showBill(view, null, OperationStatus.ADDNEW);
                break;
            case "delete":
                DataStore.delete(entity, new QFilter("id", "in", pks));
                break;
            case "enable":
            case "disable":
                for (Object pk : pks) {
                    DynamicObject rec = DataStore.load(entity, pk);
                    rec.set("enable", "enable".equals(key) ? "1" : "0");
                    DataStore.save(rec);
                }
                break;
            case "refresh":
                view.refresh();
                return;
            case "exportlistbyselectfields":
                view.exportFile();
                return;
            // An operation key this stub doesn't handle does nothing and reports every selected
            // row as a success, whereas the platform runs the operation configured for that key in
            // the metadata, with its checks and services.
            default:
                result.getSuccessPkIds().addAll(List.of(pks));
                return;
        }
        for (Object pk : pks) {
            result.getSuccessPkIds().add(pk);
        }
        view.refresh();
    }

    /** 列表打开单据（元数据 basedata 为真时是基础资料）：先触发 beforeShowBill，未取消则显示 */
    public static BillShowParameter showBill(ListView view, Object pk, OperationStatus status) {
        BillShowParameter param = "true".equals(view.getMeta().getString("basedata")) ? new BaseShowParameter()
            : new BillShowParameter();
        param.setFormId(view.getBillFormId());
        param.setPkId(pk);
        param.setStatus(status);
        BeforeShowBillFormEvent event = new BeforeShowBillFormEvent(view, param);
        view.fireList(p -> p.beforeShowBill(event));
        if (event.isCancel()) {
            return null;
        }
        view.showForm(param);
        return param;
    }

    /** 用户点击列表某行某字段的超链接；未被取消时打开该行单据 */
    public static void hyperLink(ListView view, String fieldName, int rowIndex) {
        begin(view);
        Object pk = view.getRows().get(rowIndex).getPkValue();
        view.selectRows(pk);
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(view, fieldName, rowIndex));
        view.fireList(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            showBill(view, pk, OperationStatus.EDIT);
        }
    }

    /** 用户单击列表行；F7 选择列表还把选中的行（插件改过的编码、名称）放进已选面板 */
    public static void rowClick(ListView view, int rowIndex) {
        begin(view);
        Object pk = view.getRows().get(rowIndex).getPkValue();
        view.selectRows(pk);
        ListRowClickEvent event = new ListRowClickEvent(view, view.getCurrentSelectedRowInfo(), view.getSelectedRows());
        Set<ListRowClickListener> listeners = new LinkedHashSet<>();
        view.fireList(listeners::add);
        listeners.addAll(((BillList) view.getControl("billlistap")).getListeners(ListRowClickListener.class));
        listeners.forEach(l -> l.listRowClick(event));
        Control panel = view.getControl("f7selectedlistap");
        if (((ListShowParameter) view.getFormShowParameter()).isLookUp() && panel instanceof F7SelectedList) {
            List<Object> items = ((F7SelectedList) panel).getItems();
            view.getSelectedRows().stream().filter(r -> items.stream()
                .noneMatch(i -> ((ListSelectedRow) i).getPrimaryKeyValue().equals(r.getPrimaryKeyValue())))
                .forEach(items::add);
        }
    }

    /** 用户点击树节点；树形列表还按插件给出的过滤重取列表 */
    public static void treeNodeClick(FormView view, String treeKey, String nodeId) {
        begin(view);
        Control tree = view.getControl(treeKey);
        TreeNode node = tree instanceof TreeView ? ((TreeView) tree).findNode(nodeId) : null;
        TreeNodeEvent event = new TreeNodeEvent(tree, node == null || node.getParentid() == null ? "" : node.getParentid(),
            nodeId);
        Set<TreeNodeClickListener> listeners = new LinkedHashSet<>(tree.getListeners(TreeNodeClickListener.class));
        if (view instanceof ListView && tree == ((ListView) view).getTreeView()) {
            ListView list = (ListView) view;
            list.getTreeModel().setCurrentNodeId(nodeId);
            list.firePlugins(p -> {
                if (p instanceof StandardTreeListPlugin) {
                    listeners.add((StandardTreeListPlugin) p);
                }
            });
            listeners.forEach(l -> l.treeNodeClick(event));
            if (event.isCancel()) {
                return;
            }
            BuildTreeListFilterEvent filterEvent = new BuildTreeListFilterEvent(list, nodeId);
            listeners.stream().filter(StandardTreeListPlugin.class::isInstance)
                .forEach(l -> ((StandardTreeListPlugin) l).buildTreeListFilter(filterEvent));
            // 取消只去掉平台默认的节点过滤（替身没有），插件加的过滤总是生效
            list.getTreeFilters().clear();
            list.getTreeFilters().addAll(filterEvent.getFilters());
            list.refresh();
            return;
        }
        listeners.forEach(l -> l.treeNodeClick(event));
    }

    /** 用户勾选树的节点（替换原来的勾选） */
    public static void checkTreeNodes(FormView view, String treeKey, String... nodeIds) {
        TreeView tree = view.getControl(treeKey);
        tree.getCheckedNodeIds().clear();
        tree.getCheckedNodeIds().addAll(List.of(nodeIds));
    }

    /** 用户切换页签 */
    public static void selectTab(FormView view, String tabKey, String pageKey) {
        begin(view);
        Tab tab = view.getControl(tabKey);
        tab.activeTab(pageKey);
        TabSelectEvent event = new TabSelectEvent(tab, pageKey);
        tab.getListeners(TabSelectListener.class).forEach(l -> l.tabSelected(event));
    }

    /** 用户在搜索框输入文本并回车 */
    public static void search(FormView view, String searchKey, String text) {
        begin(view);
        Search search = view.getControl(searchKey);
        search.setSearchKey(text);
        SearchEnterEvent event = new SearchEnterEvent(search, text);
        search.getListeners(SearchEnterListener.class).forEach(l -> l.search(event));
    }

    /** 用户点开基础资料字段的 F7：返回带插件过滤的选择列表参数，被取消时返回 null */
    public static ListShowParameter f7(FormView view, String fieldKey, int row) {
        begin(view);
        Control edit = view.getControl(fieldKey);
        String type = view.getMeta().fieldType(fieldKey);
        String entity = type == null ? fieldKey : type.startsWith("mul:") ? type.substring(4) : type;
        ListShowParameter param = ShowFormHelper.createShowListForm(entity, type != null && type.startsWith("mul:"));
        // 元数据 f7Forms 为字段指定的选择列表表单
        String f7Form = view.getMeta().getMap("f7Forms").get(fieldKey);
        if (f7Form != null) {
            param.setFormId(f7Form);
        }
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, param, row);
        edit.getListeners(BeforeF7SelectListener.class).forEach(l -> l.beforeF7Select(event));
        if (event.isCancel()) {
            return null;
        }
        param.getListFilterParameter().getQFilters().addAll(event.getCustomQFilters());
        view.showForm(param);
        return param;
    }

    /** 用户在选择列表中勾选行并确定：选中的行返回给打开它的表单，列表关闭 */
    public static void pick(ListView view, Object... pks) {
        begin(view);
        view.selectRows(pks);
        view.returnDataToParent(view.getSelectedRows());
        view.close();
    }

    /** 用户点关闭按钮：有未保存修改时先弹确认框 */
    public static void close(FormView view) {
        begin(view);
        view.close(true);
    }

    /** 用户点分录行某字段的超链接 */
    public static void entryHyperLink(FormView view, String entryKey, String fieldName, int row) {
        begin(view);
        view.getModel().setEntryCurrentRowIndex(entryKey, row);
        HyperLinkClickEvent event = new HyperLinkClickEvent(view.getControl(entryKey), fieldName, row);
        ((Control) view.getControl(entryKey)).getListeners(HyperLinkClickListener.class)
            .forEach(l -> l.hyperLinkClick(event));
    }

    /** 用户回答确认框 */
    public static void answer(FormView view, String callBackId, MessageBoxResult result) {
        begin(view);
        Object[] confirm = view.getConfirms().stream()
            .filter(c -> callBackId.equals(((ConfirmCallBackListener) c[1]).getCallBackId())).findFirst()
            .orElseThrow(() -> new IllegalStateException("no confirm " + callBackId));
        view.getConfirms().remove(confirm);
        if (FormView.UNSAVED_CLOSE.equals(callBackId)) {
            if (result == MessageBoxResult.Yes) {
                view.getModel().setDataChanged(false);
                view.close(true);
            }
            return;
        }
        Object target = ((ConfirmCallBackListener) confirm[1]).getPlugin();
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(view, callBackId, result);
        view.firePlugins(p -> {
            if (target == null || target.getClass() == p.getClass()) {
                p.confirmCallBack(event);
            }
        });
    }

    /** 自定义控件向插件发事件 */
    public static void customEvent(FormView view, String key, String eventName, String eventArgs) {
        begin(view);
        CustomEventArgs args = new CustomEventArgs(view.getControl(key), key, eventName, eventArgs);
        view.firePlugins(p -> p.customEvent(args));
    }

    /** 基础资料的模糊搜索：登记在实体元数据 controllers 里的控制插件加过滤，再按名称或编码查找 */
    public static DynamicObjectCollection fuzzySearch(String entity, String text) {
        BaseDataCustomControllerEvent event = new BaseDataCustomControllerEvent(entity,
            BasedataControllerSourceEnum.FUZZY);
        for (String name : FormMeta.of(entity).getStrings("controllers")) {
            ((AbstractBasedataController) create(name)).buildBaseDataCoreFilter(event);
        }
        List<QFilter> filters = new ArrayList<>(event.getQfilters());
        filters.add(new QFilter("name", "like", "%" + text + "%").or(new QFilter("number", "like", "%" + text + "%")));
        return DataStore.queryRows(entity, "*", filters.toArray(new QFilter[0]), "number");
    }
}
