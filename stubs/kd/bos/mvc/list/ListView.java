/* Stand-in for the platform's list view: loads its rows from the store through its data provider with the
   plugins' filters and order, keeps the selection and the left tree of a tree list. */
package kd.bos.mvc.list;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.DynamicTextColumnDesc;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormMeta;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;

public class ListView extends FormView implements IListView, ITreeListView {

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    private final List<QFilter> treeFilters = new ArrayList<>();

    private final List<Object> listColumns = new ArrayList<>();

    private int refreshCount;

    /** 过滤容器各列当前的过滤值（元数据 commonFilters/fastFilters 中的字段） */
    private final Map<String, List<Object>> filterValues = new LinkedHashMap<>();

    /** 树形列表的根节点（“全部”） */
    private TreeNode root = new TreeNode(null, "8609760E-EF83-4775-A9FF-CCDEC7C0B689", "全部");

    private File exportedFile;

    /** 导出对话框中用户勾选的列；为空时导出全部列 */
    private List<String> exportFields = new ArrayList<>();

    private Object currentNodeId;

    private final ITreeModel treeModel = new ITreeModel() {
        public TreeNode getRoot() {
            return root;
        }

        public void setRoot(TreeNode node) {
            root = node;
        }

        public Object getCurrentNodeId() {
            return currentNodeId;
        }

        public void setCurrentNodeId(Object nodeId) {
            currentNodeId = nodeId;
        }
    };

    public ListView(ListShowParameter param, FormMeta billMeta) {
        super(param, billMeta);
    }

    /** 专用列表表单（与单据不同编码）以列表表单编码为实体标识 */
    @Override
    public String getEntityId() {
        ListShowParameter lsp = (ListShowParameter) param;
        return lsp.getBillFormId() == null || lsp.getBillFormId().equals(lsp.getFormId()) ? super.getEntityId()
            : lsp.getFormId();
    }

    @Override
    public String getBillFormId() {
        ListShowParameter lsp = (ListShowParameter) param;
        return lsp.getBillFormId() == null ? lsp.getFormId() : lsp.getBillFormId();
    }

    /** 按插件的过滤、排序和数据提供者取当前的行（每次取数都触发 setFilter） */
    public DynamicObjectCollection getRows() {
        ListShowParameter lsp = (ListShowParameter) param;
        List<QFilter> filters = new ArrayList<>();
        lsp.getListFilterParameter().getQFilters().forEach(f -> filters.add(f == null ? null : f.copy()));
        filters.addAll(treeFilters);
        filterValues.forEach((field, values) -> {
            if (!values.isEmpty()) {
                filters.add(new QFilter(field, "in", values));
            }
        });
        SetFilterEvent event = new SetFilterEvent(this, filters, lsp.getListFilterParameter().getOrderBy());
        fireList(p -> p.setFilter(event));
        List<QFilter> all = new ArrayList<>(event.getQFilters());
        all.addAll(event.getCustomQFilters());
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        fireList(p -> p.beforeCreateListDataProvider(args));
        ListDataProvider provider = args.getListDataProvider() == null ? new ListDataProvider()
            : args.getListDataProvider();
        provider.setQuery(meta.getEntity(), meta.getString("listFields"), all, event.getOrderBy());
        // Each call reads all matching rows (limit -1), so every read fires setFilter and
        // beforeCreateListDataProvider again, unlike the platform list, which loads one page at a
        // time.
        return provider.getData(0, -1);
    }

    /** 列表显示的各行：元数据 listColumns 的各列；无存储值的列（动态文本列）的文本由插件在 packageData 中给出 */
    public List<Map<String, Object>> getDisplayRows() {
        List<Map<String, Object>> out = new ArrayList<>();
        getRows().forEach(row -> out.add(cells(row, true)));
        return out;
    }

    /** 一行各列的值；format 为假时动态文本列留空 */
    private Map<String, Object> cells(DynamicObject row, boolean format) {
        Map<String, Object> cells = new LinkedHashMap<>();
        for (String key : meta.getMap("listColumns").keySet()) {
            if (!key.contains(".") && !"id".equals(key) && meta.fieldType(key) == null) {
                PackageDataEvent event = new PackageDataEvent(new DynamicTextColumnDesc(key), row, null);
                if (format) {
                    fireList(p -> p.packageData(event));
                }
                cells.put(key, event.getFormatValue());
            } else {
                cells.put(key, row.get(key));
            }
        }
        return cells;
    }

    /** 导出所选行（按勾选顺序，未选时全部行）为 .xlsx：表头为列标题，动态文本列留空；写好后触发 afterExportFile */
    public File exportFile() {
        List<HRExportHeadObject> heads = new ArrayList<>();
        meta.getMap("listColumns").forEach((key, caption) -> {
            if (!exportFields.isEmpty() && !exportFields.contains(key)) {
                return;
            }
            HRExportHeadObject head = new HRExportHeadObject();
            head.setKey(key);
            head.setName(caption);
            heads.add(head);
        });
        List<String> selected = selectedRows.stream().map(r -> String.valueOf(r.getPrimaryKeyValue()))
            .collect(Collectors.toList());
        List<Map<String, Object>> rows = getRows().stream()
            .filter(r -> selected.isEmpty() || selected.contains(String.valueOf(r.getPkValue())))
            .sorted(Comparator.comparingInt(r -> selected.indexOf(String.valueOf(r.getPkValue()))))
            .map(r -> cells(r, false)).collect(Collectors.toList());
        try {
            exportedFile = new File(HRExportDataHelper.getExportExcelUrl("export", rows, heads));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ExportFileEvent event = new ExportFileEvent(this, exportedFile);
        fireList(p -> p.afterExportFile(event));
        return exportedFile;
    }

    /** 用户在导出对话框中勾选要导出的列 */
    public void setExportFields(String... keys) {
        exportFields = List.of(keys);
    }

    /** 最近一次导出的文件（下载地址） */
    public File getExportedFile() {
        return exportedFile;
    }

    /** 把事件交给列表插件 */
    public void fireList(java.util.function.Consumer<AbstractListPlugin> event) {
        firePlugins(p -> {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        });
    }

    /** 选中若干行（用户勾选） */
    public void selectRows(Object... pks) {
        selectedRows.clear();
        for (Object pk : pks) {
            ListSelectedRow row = new ListSelectedRow(pk);
            row.setEntryEntityKey(meta.getString("entryEntity"));
            getRows().stream().filter(r -> String.valueOf(pk).equals(String.valueOf(r.getPkValue()))).findFirst()
                .ifPresent(r -> {
                    row.setName(r.getString("name"));
                    row.setNumber(r.getString("number"));
                });
            selectedRows.add(row);
        }
    }

    /** 全部行的主键（按当前排序） */
    public List<Object> getRowPks() {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject row : getRows()) {
            pks.add(row.getPkValue());
        }
        return pks;
    }

    /** 列表的列（列表插件建列之后） */
    public List<Object> getListColumns() {
        return listColumns;
    }

    public int getRefreshCount() {
        return refreshCount;
    }

    public List<QFilter> getTreeFilters() {
        return treeFilters;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return selectedRows.isEmpty() ? null : selectedRows.get(0);
    }

    @Override
    public Object getFocusRowPkId() {
        return selectedRows.isEmpty() ? null : selectedRows.get(0).getPrimaryKeyValue();
    }

    @Override
    public ITreeListView getTreeListView() {
        return this;
    }

    @Override
    public IListView getListView() {
        return this;
    }

    @Override
    public void refresh() {
        // Only counts the call and rebuilds the filter container; no rows are loaded here, unlike
        // the platform, whose refresh reloads the list data.
        refreshCount++;
        initFilterContainer();
    }

    /** 加载过滤容器：按元数据建常用和快速过滤列（带当前值），插件处理后记下各列的值 */
    public void initFilterContainer() {
        FilterContainerInitArgs args = new FilterContainerInitArgs(this);
        meta.getStrings("commonFilters").forEach(f -> args.getCommonFilterColumns().add(filterColumn(f)));
        meta.getStrings("fastFilters").forEach(f -> args.getFastFilterColumns().add(filterColumn(f)));
        fireList(p -> p.filterContainerInit(args));
        args.getCommonFilterColumns().forEach(c -> filterValues.put(c.getFieldName(), c.getDefaultValues()));
        args.getFastFilterColumns().forEach(c -> filterValues.put(c.getFieldName(), c.getDefaultValues()));
    }

    private FilterColumn filterColumn(String field) {
        FilterColumn column = new FilterColumn(field);
        column.setDefaultValues(filterValues.getOrDefault(field, new ArrayList<>()));
        return column;
    }

    /** 用户在过滤容器中选定某列的值（不给值即清除） */
    public void setFilterValues(String field, Object... values) {
        filterValues.put(field, new ArrayList<>(List.of(values)));
    }

    @Override
    public void clearSelection() {
        selectedRows.clear();
    }

    @Override
    protected kd.bos.form.control.Control newControl(String key) {
        if ("treeview".equalsIgnoreCase(key)) {
            return new TreeView();
        }
        String listFormType = FormMeta.of(param.getFormId()).getControls().get(key);
        if (listFormType != null && CONTROL_TYPES.containsKey(listFormType)) {
            return CONTROL_TYPES.get(listFormType).get();
        }
        return "billlistap".equalsIgnoreCase(key) ? new kd.bos.list.BillList() : super.newControl(key);
    }

    @Override
    public TreeView getTreeView() {
        return getControl("treeview");
    }

    @Override
    public ITreeModel getTreeModel() {
        return treeModel;
    }

    /**
     * Does nothing here, unlike the platform, which redraws the left tree.
     */
    @Override
    public void refreshTreeView() {
    }
}
