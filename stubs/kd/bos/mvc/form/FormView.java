/* Stand-in for the platform's form view: keeps what a user would see and hands events to the plugins. */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Search;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.Vector;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.F7SelectedList;
import kd.bos.standin.Driver;
import kd.bos.standin.FormMeta;

public class FormView implements IBillView, IClientViewProxy {

    private static final Map<String, FormView> VIEWS = new ConcurrentHashMap<>();

    /** 元数据中的控件类型 -> 控件 */
    protected static final Map<String, Supplier<Control>> CONTROL_TYPES = new HashMap<>();

    static {
        CONTROL_TYPES.put("tree", TreeView::new);
        CONTROL_TYPES.put("search", Search::new);
        CONTROL_TYPES.put("tab", Tab::new);
        CONTROL_TYPES.put("toolbar", Toolbar::new);
        CONTROL_TYPES.put("custom", CustomControl::new);
        CONTROL_TYPES.put("label", Label::new);
        CONTROL_TYPES.put("billlist", BillList::new);
        CONTROL_TYPES.put("entry", EntryGrid::new);
        CONTROL_TYPES.put("vector", Vector::new);
        CONTROL_TYPES.put("button", Button::new);
        CONTROL_TYPES.put("f7selected", F7SelectedList::new);
        CONTROL_TYPES.put("attachmentpanel", AttachmentPanel::new);
    }

    /** 关闭时有未保存修改的确认框回调标识与提示 */
    public static final String UNSAVED_CLOSE = "bos_unsavedclose";

    private static final String UNSAVED_CLOSE_PROMPT = "检测到您有更改内容，是否不保存直接退出？";

    protected final FormShowParameter param;

    protected final FormMeta meta;

    private final String pageId;

    private AbstractFormDataModel model;

    private final List<AbstractFormPlugin> plugins = new ArrayList<>();

    private final Map<String, String> cache = new LinkedHashMap<>();

    private final Map<String, Control> controls = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private final Map<String, Boolean> visible = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private final Map<String, Boolean> enabled = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private final Map<String, Boolean> mustInput = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private final Map<String, Object> customData = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private final Map<String, Map<String, Object>> controlMetadata = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private final List<String> notifications = new ArrayList<>();

    private final List<Object[]> confirms = new ArrayList<>();

    private final List<FormShowParameter> shownForms = new ArrayList<>();

    private final List<Object[]> clientActions = new ArrayList<>();

    private Object returnData;

    private boolean closed;

    /** 插件实例所属的请求 */
    private int pluginRequest = Driver.currentRequest();

    public FormView(FormShowParameter param, FormMeta meta) {
        this.param = param;
        this.meta = meta;
        if (param.getPageId() == null) {
            param.setPageId(UUID.randomUUID().toString());
        }
        this.pageId = param.getPageId();
        VIEWS.put(pageId, this);
    }

    /** 建立数据模型（替身驱动用） */
    public AbstractFormDataModel createModel() {
        return createModel(meta);
    }

    /** 按给定元数据建立数据模型（列表表单自己的表头字段用） */
    public AbstractFormDataModel createModel(FormMeta modelMeta) {
        model = new AbstractFormDataModel(modelMeta, e -> firePlugins(p -> p.propertyChanged(e)),
            e -> firePlugins(p -> p.beforeDeleteRow(e)));
        return model;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public void firePlugins(Consumer<AbstractFormPlugin> event) {
        renewPlugins();
        new ArrayList<>(plugins).forEach(event);
    }

    /** 平台为每个请求重新创建插件：本请求还没有建过时换成新实例，再 initialize、registerListener */
    public void renewPlugins() {
        if (pluginRequest == Driver.currentRequest()) {
            return;
        }
        pluginRequest = Driver.currentRequest();
        controls.values().forEach(Control::clearListeners);
        plugins.replaceAll(p -> Driver.create(p.getClass().getName()));
        EventObject event = new EventObject(this);
        plugins.forEach(p -> p.setView(this));
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(p -> p.registerListener(event));
    }

    public FormMeta getMeta() {
        return meta;
    }

    // ---- what the user sees (for runs and tests) ----

    public List<String> getNotifications() {
        return notifications;
    }

    /** 等待回答的确认框：[消息, 回调] */
    public List<Object[]> getConfirms() {
        return confirms;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public Object getCustomData(String key) {
        return customData.get(key);
    }

    public void putCustomData(String key, Object data) {
        customData.put(key, data);
    }

    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.getOrDefault(key, new HashMap<>());
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, true);
    }

    public boolean isMustInput(String key) {
        return mustInput.getOrDefault(key, meta.getStrings("mustInput").contains(key));
    }

    public void setMustInput(String key, boolean must) {
        mustInput.put(key, must);
    }

    /** 发给浏览器的动作：[动作名, 参数]，如 download 与文件地址 */
    public List<Object[]> getClientActions() {
        return clientActions;
    }

    @Override
    public void addAction(String actionName, Object actionParam) {
        clientActions.add(new Object[] {actionName, actionParam});
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    // ---- IFormView ----

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getEntityId() {
        return meta.getEntity();
    }

    @Override
    public String getFormId() {
        return param.getFormId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return param;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            public String get(String key) {
                return cache.get(key);
            }

            public void put(String key, String value) {
                cache.put(key, value);
            }

            public void put(Map<String, String> values) {
                cache.putAll(values);
            }

            public void remove(String key) {
                cache.remove(key);
            }

            public Map<String, String> getAll() {
                return cache;
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            Control control = newControl(k);
            control.setKey(k);
            control.setView(this);
            return control;
        });
    }

    protected Control newControl(String key) {
        String type = meta.getControls().entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(key))
            .map(Map.Entry::getValue).findFirst().orElse(null);
        if (type != null && CONTROL_TYPES.containsKey(type)) {
            return CONTROL_TYPES.get(type).get();
        }
        if (meta.getEntries().containsKey(key)) {
            return new EntryGrid();
        }
        String fieldType = meta.fieldType(key);
        if (fieldType == null) {
            return new Control();
        }
        switch (fieldType) {
            case "text":
                return new TextEdit();
            case "date":
                return new DateEdit();
            case "int":
            case "decimal":
                return new DecimalEdit();
            case "bool":
            case "long":
            case "object":
                return new FieldEdit();
            default:
                return fieldType.startsWith("mul:") ? new MulBasedataEdit() : new BasedataEdit();
        }
    }

    @Override
    public IFormView getParentView() {
        return param.getParentPageId() == null ? null : VIEWS.get(param.getParentPageId());
    }

    @Override
    public IFormView getView(String viewPageId) {
        return VIEWS.get(viewPageId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        return type.isInstance(this) ? (T) this : null;
    }

    @Override
    public void setVisible(Boolean isVisible, String... keys) {
        for (String key : keys) {
            visible.put(key, isVisible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    /**
     * The row is ignored, so the fields are enabled or disabled for every row, unlike the
     * platform, where only that entry row changes.
     */
    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        setEnable(enable, keys);
    }

    @Override
    public void setStatus(OperationStatus status) {
        param.setStatus(status);
    }

    @Override
    public void setBillStatus(BillOperationStatus status) {
        param.setStatus(status == BillOperationStatus.VIEW ? OperationStatus.VIEW
            : status == BillOperationStatus.ADDNEW ? OperationStatus.ADDNEW : OperationStatus.EDIT);
    }

    /** 刷新整个界面：重新绑定数据，插件的绑定事件再次触发 */
    @Override
    public void updateView() {
        EventObject event = new EventObject(this);
        firePlugins(p -> p.beforeBindData(event));
        firePlugins(p -> p.afterBindData(event));
    }

    /**
     * Does nothing here, unlike the platform view, which sends this control's current state to the
     * client.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int row) {
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> config) {
        controlMetadata.computeIfAbsent(key, k -> new HashMap<>()).putAll(config);
    }

    /**
     * Only records the child, with its parent page and form ids, in shownForms; nothing is opened,
     * unlike the platform, where showForm opens the form on the client.
     */
    @Override
    public void showForm(FormShowParameter child) {
        child.setParentPageId(pageId);
        child.setParentFormId(getFormId());
        shownForms.add(child);
    }

    /**
     * Every kind of notification and message goes into the same plain list here, with no type,
     * duration or error code kept, unlike the platform, which shows each on the client.
     */
    @Override
    public void showTipNotification(String msg) {
        notifications.add(msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        notifications.add(msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        notifications.add(msg);
    }

    @Override
    public void showSuccessNotification(String msg, Integer duration) {
        notifications.add(msg);
    }

    @Override
    public void showMessage(String msg) {
        notifications.add(msg);
    }

    @Override
    public void showErrMessage(String errorCode, String msg) {
        notifications.add(msg);
    }

    /**
     * Only queues the message and listener in confirms; no box is shown and no answer comes back
     * on its own, unlike the platform, which shows the box and calls back when the user answers.
     */
    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirms.add(new Object[] {msg, listener});
    }

    /**
     * Does nothing here, and hideLoading below does nothing either, unlike the platform, which
     * shows and hides a loading mask on the page.
     */
    @Override
    public void showLoading(Object text) {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return Driver.invoke(this, operateKey, null);
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        return Driver.invoke(this, operateKey, option);
    }

    /** 操作结果界面：标题和每条错误各一条 */
    @Override
    public void showOperationResult(OperationResult result) {
        notifications.add(result.getMessage());
        result.getAllErrorOrValidateInfo().forEach(info -> notifications.add(info.getMessage()));
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    @Override
    public void close() {
        close(false);
    }

    /** 关闭；用户点关闭时（byUser）数据有改动先问是否放弃修改，答是再关闭 */
    public void close(boolean byUser) {
        if (closed) {
            return;
        }
        BeforeClosedEvent event = new BeforeClosedEvent(this);
        firePlugins(p -> p.beforeClosed(event));
        if (event.isCancel()) {
            return;
        }
        if (byUser && event.isCheckDataChange() && model != null && model.getDataChanged()) {
            showConfirm(UNSAVED_CLOSE_PROMPT, MessageBoxOptions.YesNo, new ConfirmCallBackListener(UNSAVED_CLOSE));
            return;
        }
        closed = true;
        FormView parent = (FormView) getParentView();
        if (parent != null && param.getCloseCallBack() != null) {
            ClosedCallBackEvent closedEvent = new ClosedCallBackEvent(parent, param.getCloseCallBack().getActionId(),
                returnData);
            Object target = param.getCloseCallBack().getPlugin();
            parent.firePlugins(p -> {
                if (!(target instanceof AbstractFormPlugin) || target.getClass() == p.getClass()) {
                    p.closedCallBack(closedEvent);
                }
            });
        }
    }

    /**
     * Does nothing here, unlike the platform, which writes the show parameter back to the page
     * cache.
     */
    @Override
    public void cacheFormShowParameter() {
    }

    /** 前端控件的属性：data 与 setData 同样记在该控件上 */
    @Override
    public void setEntryProperty(String key, String property, Object value) {
        putCustomData("data".equals(property) ? key : key + "." + property, value);
    }

    /**
     * Does nothing here, unlike the platform, which pushes the other view's pending client actions
     * to the browser.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }
}
