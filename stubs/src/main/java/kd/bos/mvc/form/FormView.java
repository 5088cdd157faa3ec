// Stand-in for the platform's form view. It opens a form from its metadata (view, model, the plug-ins it names,
// then the lifecycle events), takes a user's actions as plain methods and keeps what the user sees readable.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.DefaultEntityOperate;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.filter.FilterContainer;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.PageCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.Vector;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.FormMeta;
import kd.bos.host.Meta;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.orm.query.QFilter;

/**
 * Opens a form from its metadata and runs the steps of opening it. open picks the list, report,
 * bill or plain view by the parameter and the form's type, then start creates the named plug-ins
 * and fires preOpenForm, where a cancel marks the view closed and not opened. Only an opening that
 * goes through registers the view in the session by page id and fires initialize and
 * registerListener. It then calls loadData, which loads the record by primary key (or creates new
 * data) and fires the bind events. The action methods (click, setValue, openF7, answerConfirm,
 * clientCallBack) should only be called after open returns. What plug-ins ask the client to do is
 * only recorded in lists and maps that the getters read back.
 */
public class FormView implements IFormView, IFormController, IClientViewProxy {
    protected final FormShowParameter parameter;
    protected final FormMeta meta;
    private final IFormView parent;
    protected final AbstractFormDataModel model;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final IPageCache pageCache = new PageCache();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Boolean> mustInput = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    private final List<String[]> notifications = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<FormView> children = new ArrayList<>();
    private final List<String> urls = new ArrayList<>();
    private final List<String> downloads = new ArrayList<>();
    private final List<Object[]> confirms = new ArrayList<>();
    private final List<Map<String, Object>> actions = new ArrayList<>();
    private LocaleString title;
    private Object returnData;
    private boolean closed;
    private boolean cancelled;

    protected FormView(FormShowParameter parameter, FormMeta meta, IFormView parent) {
        this.parameter = parameter;
        this.meta = meta;
        this.parent = parent;
        this.model = new AbstractFormDataModel(meta, this::firePropertyChanged);
        if (parameter.getFormConfig().getCaption() == null) {
            parameter.getFormConfig().setCaption(new LocaleString(meta.name));
        }
    }

    /** Opens a form as the platform does when a user opens it: by its show parameter. */
    public static FormView open(FormShowParameter parameter) {
        return open(parameter, null);
    }

    /** Opens the form of that number in add-new status. */
    public static FormView open(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return open(parameter);
    }

    protected static FormView open(FormShowParameter parameter, IFormView parent) {
        String number = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : parameter.getFormId();
        FormMeta meta = Meta.form(number);
        if (meta == null) {
            throw new IllegalArgumentException("No metadata for form " + number);
        }
        FormView view;
        if (parameter instanceof ListShowParameter) {
            view = new kd.bos.mvc.list.ListView((ListShowParameter) parameter, meta, parent);
        } else if ("report".equals(meta.type)) {
            view = new kd.bos.mvc.report.ReportView(parameter, meta, parent);
        } else if ("bill".equals(meta.type) || "base".equals(meta.type)) {
            view = new kd.bos.mvc.bill.BillView(parameter, meta, parent);
        } else {
            view = new FormView(parameter, meta, parent);
        }
        view.start();
        return view;
    }

    protected List<String> pluginNames() {
        return meta.plugins;
    }

    protected void start() {
        for (String name : pluginNames()) {
            try {
                Object plugin = Class.forName(name).getDeclaredConstructor().newInstance();
                if (plugin instanceof AbstractFormPlugin) {
                    ((AbstractFormPlugin) plugin).setView(this);
                    plugins.add((AbstractFormPlugin) plugin);
                } else {
                    attach(plugin);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create plug-in " + name, e);
            }
        }
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(parameter);
        fire(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            cancelled = true;
            closed = true;
            if (pre.getCancelMessage() != null) {
                notify("error", pre.getCancelMessage());
            }
            return;
        }
        SessionManager.getCurrent().putView(getPageId(), this);
        EventObject e = new EventObject(this);
        fire(AbstractFormPlugin::initialize);
        fire(p -> p.registerListener(e));
        loadData();
    }

    /** Stand-in host: a plug-in of another kind than a form plug-in (a report's data plug-in). */
    protected void attach(Object plugin) {
        if (plugin instanceof kd.bos.form.plugin.impt.BatchImportPlugin) {
            ((kd.bos.form.plugin.impt.BatchImportPlugin) plugin).setContext(kd.bos.context.RequestContext.get(),
                new kd.bos.form.plugin.impt.ImportContext(this), new ArrayList<>());
            return;
        }
        throw new IllegalStateException("Not a form plug-in: " + plugin.getClass().getName());
    }

    /** Creates or loads the data, then binds it: the events a form gets after it registers its listeners. */
    public void loadData() {
        EventObject e = new EventObject(this);
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject record = pk == null ? null : Store.load(meta.number, pk);
        if (record == null && pk != null) {
            record = loadFromParentTable(pk);
        }
        model.beginInit();
        if (record != null) {
            model.setDataEntity(record);
            fire(p -> p.afterLoadData(e));
        } else {
            model.createNewData();
            fire(p -> p.afterCreateNewData(e));
        }
        model.endInit();
        model.setDataChanged(false);
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
    }

    protected void fire(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    private void firePropertyChanged(PropertyChangedArgs args) {
        fire(p -> p.propertyChanged(args));
    }

    /** A form that keeps its parent form's table (the same alias) shows the parent's records. */
    private DynamicObject loadFromParentTable(Object pk) {
        FormMeta parentMeta = Meta.form(meta.parent);
        DynamicObject stored = parentMeta == null || !parentMeta.entityType.getAlias().equals(meta.entityType.getAlias())
            ? null : Store.load(meta.parent, pk);
        if (stored == null) {
            return null;
        }
        DynamicObject record = new DynamicObject(meta.entityType);
        stored.getDataEntityType().getProperties().forEach(p -> record.set(p.getName(), stored.getRaw(p.getName())));
        return record;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    // ---- IFormView

    public String getPageId() {
        return parameter.getPageId();
    }

    public String getEntityId() {
        return meta.number;
    }

    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    public IDataModel getModel() {
        return model;
    }

    public IFormView getParentView() {
        return parent;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IPageCache.class) {
            return (T) pageCache;
        }
        return type.isInstance(this) ? (T) this : null;
    }

    public IClientViewProxy getClientProxy() {
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            control = createControl(key);
            if (control == null) {
                OnGetControlArgs args = new OnGetControlArgs(this, key);
                fire(p -> p.onGetControl(args));
                control = args.getControl();
            }
            if (control != null) {
                control.setKey(key);
                control.setView(this);
                controls.put(key, control);
            }
        }
        return (T) control;
    }

    protected Control createControl(String key) {
        String kind = meta.controls.get(key);
        if (kind != null) {
            switch (kind) {
                case "label":
                    return new Label();
                case "image":
                    return new Image();
                case "vector":
                    return new Vector();
                case "button":
                    return new Button();
                case "customcontrol":
                    return new CustomControl();
                case "container":
                    return new Container();
                case "filtercontainer":
                    return new FilterContainer();
                case "treeentrygrid":
                    return new TreeEntryGrid();
                case "billlist":
                    return new kd.bos.list.BillList();
                default:
                    return new Control();
            }
        }
        String type = meta.fieldTypes.get(key);
        if (type == null) {
            return null;
        }
        if (type.startsWith("basedata") || type.startsWith("mulbasedata") || type.startsWith("group")) {
            return new BasedataEdit();
        }
        if (type.startsWith("combo")) {
            return new ComboEdit();
        }
        if ("entry".equals(type) || "subentry".equals(type)) {
            return new EntryGrid();
        }
        return type.startsWith("text") || type.startsWith("largetext") ? new TextEdit() : new FieldEdit();
    }

    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key, value);
        }
    }

    /** A field of one entry row: kept per row as "key#row". */
    public void setEnable(Boolean value, int rowIndex, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + rowIndex, value);
        }
    }

    public boolean isEnabled(String key, int rowIndex) {
        return enabled.getOrDefault(key + "#" + rowIndex, isEnabled(key));
    }

    public void setMustInput(String key, boolean value) {
        mustInput.put(key, value);
    }

    /**
     * Both updateView overloads have empty bodies in this stub. The platform's view sends the
     * changed values and states to the client page.
     */
    public void updateView() {
    }

    public void updateView(String key) {
    }

    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.put(key, metadata);
    }

    /**
     * In this stub a form with no metadata is only recorded in shownForms and never opened. A form
     * with metadata is opened at once as a child view, running its whole opening sequence inside
     * this call.
     */
    public void showForm(FormShowParameter child) {
        shownForms.add(child);
        if (Meta.exists(child instanceof ListShowParameter ? ((ListShowParameter) child).getBillFormId() : child.getFormId())) {
            FormView view = open(child, this);
            children.add(view);
        }
    }

    public void close() {
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(before));
        closed = true;
        SessionManager.getCurrent().putView(getPageId(), null);
        if (parent instanceof FormView && parameter.getCloseCallBack() != null) {
            Object plugin = parameter.getCloseCallBack().getPlugin();
            ClosedCallBackEvent event = new ClosedCallBackEvent(parent, parameter.getCloseCallBack().getActionId(), returnData);
            if (plugin instanceof AbstractFormPlugin) {
                ((AbstractFormPlugin) plugin).closedCallBack(event);
            }
        }
    }

    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        DefaultEntityOperate operate = new DefaultEntityOperate(operateKey, option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        prepare(before);
        fire(p -> p.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.setSuccess(false);
            return result;
        }
        execute(meta.operations.getOrDefault(operateKey, operateKey), result);
        runOperationPlugins(operateKey, result);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        fire(p -> p.afterDoOperation(after));
        return result;
    }

    /** Runs the operation plug-ins the metadata names for the operation; a business error fails it and is shown. */
    private void runOperationPlugins(String operateKey, OperationResult result) {
        List<String> names = meta.operationPlugins.getOrDefault(operateKey, List.of());
        AfterOperationArgs args = names.isEmpty() ? null : new AfterOperationArgs(operateKey, operationData());
        try {
            for (String name : names) {
                AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) Class.forName(name).getDeclaredConstructor().newInstance();
                plugin.afterExecuteOperationTransaction(args);
            }
        } catch (KDBizException e) {
            result.setSuccess(false);
            result.setMessage(e.getMessage());
            notify("error", e.getMessage());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create operation plug-in of " + operateKey, e);
        }
    }

    /** The records an operation works on: the form's data. */
    protected DynamicObject[] operationData() {
        return new DynamicObject[] {model.getDataEntity()};
    }

    /** Stand-in host: what a kind of view hands to an operation's before event. */
    protected void prepare(BeforeDoOperationEventArgs before) {
    }

    /** Runs the operation's own work: save and delete on the record, modify, refresh, close; others just succeed. */
    protected void execute(String operateKey, OperationResult result) {
        DynamicObject data = model.getDataEntity();
        switch (operateKey) {
            case "save":
            case "submit":
                result.getSuccessPkIds().add(Store.save(new DynamicObject[] {data})[0]);
                model.setDataChanged(false);
                break;
            case "delete":
                DeleteServiceHelper.delete(meta.number, new QFilter[] {new QFilter("id", "=", data.getPkValue())});
                result.getSuccessPkIds().add(data.getPkValue());
                break;
            case "modify":
                parameter.setStatus(OperationStatus.EDIT);
                break;
            case "refresh":
                loadData();
                break;
            case "close":
                close();
                break;
            default:
                if (data.getPkValue() != null && !Long.valueOf(0L).equals(data.getPkValue())) {
                    result.getSuccessPkIds().add(data.getPkValue());
                }
        }
    }

    public void showSuccessNotification(String message) {
        notify("success", message);
    }

    public void showErrorNotification(String message) {
        notify("error", message);
    }

    public void showTipNotification(String message) {
        notify("tip", message);
    }

    public void showMessage(String message) {
        notify("message", message);
    }

    /**
     * In this stub every message box and notification is only appended as a {kind, text} pair, and
     * nothing reaches a client.
     */
    private void notify(String kind, String message) {
        notifications.add(new String[] {kind, message});
    }

    public void showConfirm(String message, MessageBoxOptions options) {
        showConfirm(null, message, options, null, null);
    }

    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        showConfirm(null, message, options, types, listener);
    }

    /**
     * This stub keeps only the message and listener and ignores title, options and types. The
     * platform uses options to choose the dialog's buttons and shows the title. No answer comes
     * until answerConfirm is called.
     */
    public void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        confirms.add(new Object[] {message, listener});
        notify("confirm", message);
    }

    public void showOperationResult(OperationResult result, String operateName) {
        notify(result.isSuccess() ? "success" : "error", operateName + (result.getMessage() == null ? "" : ": " + result.getMessage()));
    }

    /**
     * openUrl and download only record the URL in this stub. The platform has the browser open or
     * fetch it.
     */
    public void openUrl(String url) {
        urls.add(url);
    }

    public void download(String url) {
        downloads.add(url);
    }

    /**
     * The title is only stored here for getFormTitle, not shown anywhere.
     */
    public void setFormTitle(LocaleString title) {
        this.title = title;
    }

    // ---- IClientViewProxy

    public void addAction(String name, Object param) {
        Map<String, Object> action = new LinkedHashMap<>();
        action.put(name, param);
        actions.add(action);
    }

    public void removeAction(String name) {
        actions.removeIf(a -> a.containsKey(name));
    }

    public List<Map<String, Object>> getActions() {
        return actions;
    }

    // ---- what a user does

    /** Clicks a control (a button, label, image or icon). */
    public void click(String key) {
        getControl(key).click();
    }

    /** Types or picks a value into a field, as a user does: plug-ins get propertyChanged. */
    public void setValue(String key, Object value) {
        model.setValue(key, value);
    }

    public void setValue(String key, Object value, int row) {
        // the user edits a cell of that row: it becomes the entry's current row
        if (meta.fieldEntry.containsKey(key) && row >= 0) {
            model.setEntryCurrentRowIndex(meta.fieldEntry.get(key), row);
        }
        model.setValue(key, value, row);
    }

    /** Raises an event of a custom control. */
    public void customEvent(String key, String eventName, String eventArgs) {
        CustomEventArgs args = new CustomEventArgs(getControl(key), key, eventName, eventArgs);
        fire(p -> p.customEvent(args));
    }

    /** Opens the F7 picker of a base data field: its listeners set the filters; the picker's parameter is returned. */
    public ListShowParameter openF7(String key) {
        return openF7(key, -1);
    }

    public ListShowParameter openF7(String key, int row) {
        IDataEntityProperty property = model.getProperty(key);
        ListShowParameter picker = new ListShowParameter();
        picker.setLookUp(true);
        picker.setBillFormId(property instanceof MulBasedataProp ? ((MulBasedataProp) property).getBaseEntityId()
            : ((BasedataProp) property).getBaseEntityId());
        BasedataEdit edit = getControl(key);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, property, row, picker);
        new ArrayList<>(edit.getBeforeF7SelectListeners()).forEach(l -> l.beforeF7Select(event));
        return event.isCancel() ? null : picker;
    }

    /** Answers the last confirm box shown. */
    public void answerConfirm(MessageBoxResult answer) {
        Object[] confirm = confirms.get(confirms.size() - 1);
        ConfirmCallBackListener listener = (ConfirmCallBackListener) confirm[1];
        if (listener != null && listener.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) listener.getPlugin()).confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), answer));
        }
    }

    /** A call-back from the client, as after a client action the plug-in sent. */
    public void clientCallBack(String name) {
        ClientCallBackEvent event = new ClientCallBackEvent(this, name);
        fire(p -> p.clientCallBack(event));
    }

    // ---- what a user sees

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, true);
    }

    public boolean isMustInput(String key) {
        IDataEntityProperty p = model.getProperty(key);
        boolean defined = p instanceof kd.bos.dataentity.metadata.dynamicobject.DynamicProperty
            && ((kd.bos.dataentity.metadata.dynamicobject.DynamicProperty) p).isMustInput();
        return mustInput.getOrDefault(key, defined);
    }

    /** Every notification shown, each {kind, text}: success, error, tip, message or confirm. */
    public List<String[]> getNotifications() {
        return notifications;
    }

    public List<String> getNotificationTexts(String kind) {
        List<String> texts = new ArrayList<>();
        notifications.stream().filter(n -> n[0].equals(kind)).forEach(n -> texts.add(n[1]));
        return texts;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** The views opened from this one (forms with metadata). */
    public List<FormView> getChildren() {
        return children;
    }

    public List<String> getOpenedUrls() {
        return urls;
    }

    public List<String> getDownloads() {
        return downloads;
    }

    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }

    public LocaleString getFormTitle() {
        return title;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Whether the form opened (a plug-in may cancel the opening in preOpenForm). */
    public boolean isOpened() {
        return !cancelled;
    }
}
