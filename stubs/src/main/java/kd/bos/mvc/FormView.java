// Stand-in for the platform's form view: opens a form with its plug-ins and runs their events in memory, recording what the user would see.
package kd.bos.mvc;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.container.Tab;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Html;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.Search;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.BeforeAttachmentRemoveEvent;
import kd.bos.form.control.events.BeforeAttachmentRemoveListener;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.AttachmentEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The host's view of one open form. {@link #open} runs the opening events; the host then acts as
 * the user through the trigger methods (click, itemClick, invokeOperation, answerConfirm, f7Select,
 * ...) and reads what the view recorded (messages, shown forms, confirm, urls, closed).
 * Subclasses (the list view) override {@link #start}, {@link #perform} and {@link #createModel}.
 */
public class FormView implements IFormView {
    private static final Map<String, Supplier<? extends Control>> CONTROL_TYPES = new HashMap<>();
    private static final String[] STATUS_OPS = {"save", "submit", "audit", "unaudit", "unsubmit", "delete"};

    static {
        registerDefaultControls();
    }

    protected FormShowParameter param;
    /** The form's schema, read once on opening (null when it has none). */
    protected JSONObject schema;
    protected FormView parent;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    protected FormDataModel model;
    protected final PageCache pageCache = new PageCache();
    protected final ClientViewProxy clientViewProxy = new ClientViewProxy();
    protected final String pageId = UUID.randomUUID().toString();
    protected final Map<String, Control> controls = new LinkedHashMap<>();
    protected final Map<String, Boolean> visible = new HashMap<>();
    protected final Map<String, Boolean> enabled = new HashMap<>();
    protected final List<String> messages = new ArrayList<>();
    protected final List<FormShowParameter> shownForms = new ArrayList<>();
    protected final Map<String, FormView> childViews = new HashMap<>();
    protected final List<String> openedUrls = new ArrayList<>();
    protected final List<String> updatedKeys = new ArrayList<>();
    protected final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    protected final List<Map<String, Object>> customControlMetas = new ArrayList<>();
    protected String confirmMessage;
    protected ConfirmCallBackListener confirmListener;
    protected Object returnData;
    protected boolean closed;

    // ---------------------------------------------------------------- opening

    /** Opens a form with these plug-ins, or, given none, those its schema names (a ListShowParameter opens a list view). */
    public static FormView open(FormShowParameter p, AbstractFormPlugin... plugins) {
        return open(p, null, plugins);
    }

    /** Opens a form as the child of parent (parent may be null). */
    public static FormView open(FormShowParameter p, FormView parent, AbstractFormPlugin... plugins) {
        FormView view = newView(p);
        view.parent = parent;
        view.param = p;
        view.schema = schema(p.getFormId());
        view.start(p, plugins.length > 0 ? List.of(plugins) : view.schemaPlugins());
        return view;
    }

    /** A kd.bos.mvc.ListView for list parameters, else a FormView. */
    protected static FormView newView(FormShowParameter p) {
        try {
            if (Class.forName("kd.bos.list.ListShowParameter").isInstance(p)) {
                return (FormView) Class.forName("kd.bos.mvc.ListView").getDeclaredConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return new FormView();
    }

    /**
     * Runs the opening events: initialize, registerListener, preOpenForm (cancel closes the view and
     * records its message), getEntityType, loadCustomControlMetas, afterLoadData (a pk that loads)
     * or afterCreateNewData, beforeBindData, afterBindData.
     */
    protected void start(FormShowParameter p, List<AbstractFormPlugin> pluginList) {
        this.param = p;
        for (AbstractFormPlugin plugin : pluginList) {
            plugin.setView(this);
            plugins.add(plugin);
        }
        model = createModel();
        EventObject e = new EventObject(this);
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(x -> x.registerListener(e));
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(this, p);
        plugins.forEach(x -> x.preOpenForm(pre));
        if (pre.isCancel()) {
            if (pre.getCancelMessage() != null) {
                messages.add(pre.getCancelMessage());
            }
            closed = true;
            return;
        }
        GetEntityTypeEventArgs typeArgs = new GetEntityTypeEventArgs(model.getDataEntityType());
        plugins.forEach(x -> x.getEntityType(typeArgs));
        if (typeArgs.getNewEntityType() != null) {
            model.setEntityType(typeArgs.getNewEntityType());
        }
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(p);
        plugins.forEach(x -> x.loadCustomControlMetas(metas));
        customControlMetas.addAll(metas.getItems());
        loadData();
        bindData();
    }

    /** The model: the form's entity type, or an empty type when the form has no schema. */
    protected FormDataModel createModel() {
        MainEntityType type = EntityMetadataCache.find(param.getFormId());
        return new FormDataModel(this, type != null ? type : new MainEntityType(param.getFormId(), param.getFormId()));
    }

    /** Loads the record of the parameter's pk (afterLoadData) or creates new data (afterCreateNewData). */
    protected void loadData() {
        Object pk = pkOf(param);
        EventObject e = new EventObject(this);
        if (pk != null && model.load(pk)) {
            plugins.forEach(x -> x.afterLoadData(e));
        } else {
            model.createNewData();
            plugins.forEach(x -> x.afterCreateNewData(e));
        }
    }

    protected void bindData() {
        EventObject e = new EventObject(this);
        plugins.forEach(x -> x.beforeBindData(e));
        plugins.forEach(x -> x.afterBindData(e));
    }

    /** The pk of a bill/base parameter as a long when numeric; null when absent or 0. */
    protected static Object pkOf(FormShowParameter p) {
        Object pk = p instanceof BillShowParameter ? ((BillShowParameter) p).getPkId() : null;
        if (pk instanceof Number) {
            return ((Number) pk).longValue() == 0 ? null : ((Number) pk).longValue();
        }
        if (pk == null || pk.toString().isEmpty() || "0".equals(pk.toString())) {
            return null;
        }
        return pk.toString().matches("-?\\d+") ? (Object) Long.parseLong(pk.toString()) : pk;
    }

    // ---------------------------------------------------------------- schema

    /** The form's schema /metadata/<formId>.json, or null when it has none. */
    protected static JSONObject schema(String formId) {
        try (InputStream in = FormView.class.getResourceAsStream("/metadata/" + formId + ".json")) {
            return in == null ? null : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new KDException(e, null);
        }
    }

    /** New instances of the plug-in classes the schema lists under that key (none when it lists none). */
    protected static List<AbstractFormPlugin> plugins(JSONObject schema, String key) {
        List<AbstractFormPlugin> list = new ArrayList<>();
        for (String className : schema == null || schema.getJSONArray(key) == null ? List.<String>of()
                : schema.getJSONArray(key).toJavaList(String.class)) {
            try {
                list.add((AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    /** The plug-ins the form's schema names under "plugins". */
    protected List<AbstractFormPlugin> schemaPlugins() {
        return plugins(schema, "plugins");
    }

    private static void registerDefaultControls() {
        put(Button::new, "getmsg", "btnok");
        put(Image::new, "imageap");
        put(Html::new, "htmlap");
        put(ProgressBar::new, "progressbarap");
        put(RichTextEditor::new, "richtexteditorap");
        put(Search::new, "searchap");
        put(EntryGrid::new, "entryentity");
        put(Wizard::new, "status_wizardap");
        put(Tab::new, "tabap", "status_tabap");
        put(Vector::new, "unfold_icon", "fold_icon");
        put(BasedataEdit::new, "material", "group");
        put(AttachmentPanel::new, "companyequitystructureatt", "backattachmentpanel");
        put(Label::new, "name", "enterprise", "unfold", "fold", "showall", "phonevalue", "registernum",
                "notifynum", "refreshimg");
        put(byName("kd.bos.ext.form.control.CustomControl"), "customcontrolap");
        put(byName("kd.bos.ext.form.container.GridContainer"), "gridcontainerap");
        put(byName("kd.bos.list.BillList"), "billlistap");
    }

    private static void put(Supplier<? extends Control> type, String... keys) {
        for (String key : keys) {
            CONTROL_TYPES.put(key, type);
        }
    }

    /** A supplier of a control class written elsewhere, made by its no-arg constructor. */
    protected static Supplier<Control> byName(String className) {
        return () -> {
            try {
                return (Control) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    /**
     * Picks the class of a new control for the key: a list the form's schema names under "lists"
     * ({"billlistap": entity}), then the key's default class, the field's kind in the model, name
     * rules, else Control.
     */
    protected Control newControl(String key) {
        if (schema != null && schema.getJSONObject("lists") != null && schema.getJSONObject("lists").containsKey(key)) {
            BillList list = new BillList();
            list.setEntityId(schema.getJSONObject("lists").getString(key));
            return list;
        }
        Supplier<? extends Control> type = CONTROL_TYPES.get(key);
        if (type != null) {
            return type.get();
        }
        IDataEntityType owner = FormDataModel.findOwner(model.getDataEntityType(), key);
        if (owner != null) {
            IDataEntityProperty p = owner.getProperties().get(key);
            if (p instanceof AttachmentProp) {
                return new AttachmentEdit();
            } else if (p instanceof MulBasedataProp) {
                return new MulBasedataEdit();
            } else if (p instanceof BasedataProp) {
                return new BasedataEdit();
            } else if (p instanceof EntryProp) {
                return new EntryGrid();
            } else if (p instanceof ComboProp) {
                return new ComboEdit();
            }
            return new TextEdit();
        }
        if (key.contains("attachmentpanel")) {
            return new AttachmentPanel();
        } else if (key.startsWith("image")) {
            return new Image();
        } else if (key.startsWith("labelap") || key.endsWith("label") || key.startsWith("process")
                || key.startsWith("applydate") || key.startsWith("auditdate")) {
            return new Label();
        } else if (key.startsWith("panel")) {
            return new Container();
        }
        return new Control();
    }

    // ---------------------------------------------------------------- IFormView

    @Override
    public FormShowParameter getFormShowParameter() {
        return param;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    public String getFormId() {
        return param.getFormId();
    }

    @Override
    public String getEntityId() {
        return model.getDataEntityType().getName();
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    /**
     * The control with that key, created on first use (class chosen by newControl, then offered to
     * the plug-ins' onGetControl) and kept.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            control = newControl(key);
            control.setKey(key);
            control.setView(this);
            OnGetControlArgs args = new OnGetControlArgs(this, key, control);
            plugins.forEach(x -> x.onGetControl(args));
            if (args.getControl() != null) {
                control = args.getControl();
            }
            controls.put(key, control);
        }
        return (T) control;
    }

    /** A root whose items are the controls created so far. */
    @Override
    public Control getRootControl() {
        FormRoot root = new FormRoot();
        root.setView(this);
        root.getItems().addAll(controls.values());
        return root;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getService(Class<T> type) {
        if (type == IPageCache.class) {
            return (T) pageCache;
        } else if (type == IClientViewProxy.class) {
            return (T) clientViewProxy;
        }
        return null;
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key, value);
        }
    }

    /** Shows the data again: paged grids fetch their current page. */
    @Override
    public void updateView() {
        for (Control control : new ArrayList<>(controls.values())) {
            if (control instanceof EntryGrid) {
                ((EntryGrid) control).bindData();
            }
        }
    }

    @Override
    public void updateView(String key) {
        updatedKeys.add(key);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> props) {
        controlMetadata.put(key, props);
    }

    @Override
    public void addCustomControls(String... keys) {
    }

    /** Makes these controls known by their keys. */
    @Override
    public void createControlIndex(List<Control> list) {
        for (Control control : list) {
            if (control.getView() == null) {
                control.setView(this);
            }
            controls.put(control.getKey(), control);
        }
    }

    /**
     * Records the parameter; when the form (a list: its entity) has a schema, opens the child with
     * its schema's plug-ins, this view as parent (the parameter's parent form id is this form's id unless set).
     */
    @Override
    public void showForm(FormShowParameter p) {
        shownForms.add(p);
        if (p.getParentFormId() == null) {
            p.setParentFormId(getFormId());
        }
        String id = p instanceof ListShowParameter ? ((ListShowParameter) p).getBillFormId() : p.getFormId();
        if (EntityMetadataCache.find(id) != null) {
            childViews.put(p.getFormId(), open(p, this));
        }
    }

    @Override
    public void showMessage(String msg) {
        messages.add(msg);
    }

    /** Records msg, then the detail when there is one. */
    @Override
    public void showMessage(String msg, String detail, MessageTypes type) {
        messages.add(msg);
        if (detail != null) {
            messages.add(detail);
        }
    }

    @Override
    public void showTipNotification(String msg) {
        messages.add(msg);
    }

    @Override
    public void showTipNotification(String msg, Integer delay) {
        messages.add(msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        messages.add(msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        messages.add(msg);
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirmMessage = msg;
        confirmListener = listener;
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    @Override
    public void openUrl(String url) {
        openedUrls.add(url);
    }

    /**
     * Fires beforeClosed and marks the view closed; a child with a CloseCallBack then calls its
     * parent's closedCallBack with the callback's action id and the data returned to the parent.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        plugins.forEach(x -> x.beforeClosed(e));
        closed = true;
        CloseCallBack callBack = param.getCloseCallBack();
        if (parent != null && callBack != null) {
            ClosedCallBackEvent closedEvent = new ClosedCallBackEvent(this, callBack.getActionId(), returnData);
            parent.targets(callBack.getPlugin()).forEach(x -> x.closedCallBack(closedEvent));
        }
    }

    /** The given plug-in when it belongs to this view, else every plug-in. */
    protected List<AbstractFormPlugin> targets(AbstractFormPlugin plugin) {
        return plugin != null && plugins.contains(plugin) ? List.of(plugin) : new ArrayList<>(plugins);
    }

    // ---------------------------------------------------------------- operations

    /**
     * beforeDoOperation (cancel: null is returned), perform, then afterDoOperation with the result.
     * The event source is an AbstractOperate with the key.
     */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        AbstractOperate operate = new AbstractOperate(operateKey) {
        };
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        plugins.forEach(x -> x.beforeDoOperation(before));
        if (before.isCancel()) {
            return null;
        }
        OperationResult result = perform(operateKey);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        plugins.forEach(x -> x.afterDoOperation(after));
        return result;
    }

    /**
     * save/submit/audit/unaudit/unsubmit save the model's data (id written back), run the operation
     * and reload the record; delete runs on the stored record; refresh reloads and rebinds; close
     * closes; a registered operation runs its work; any other key succeeds without a change.
     */
    protected OperationResult perform(String operateKey) {
        String declared = declaredOperation(operateKey);
        if (declared != null && !declared.contains(".")) {
            operateKey = declared;
        }
        if (List.of(STATUS_OPS).contains(operateKey)) {
            DynamicObject data = model.getDataEntity();
            if (!"delete".equals(operateKey)) {
                SaveServiceHelper.save(new DynamicObject[] {data});
            }
            Object pk = data.getPkValue();
            OperationResult result = OperationServiceHelper.executeOperate(operateKey, getEntityId(),
                    new Object[] {pk}, OperateOption.create());
            if (!"delete".equals(operateKey)) {
                model.load(pk);
            }
            return result;
        }
        if ("refresh".equals(operateKey)) {
            Object pk = model.getDataEntity().getPkValue();
            EventObject e = new EventObject(this);
            if (pk != null && !"0".equals(pk.toString()) && model.load(pk)) {
                plugins.forEach(x -> x.afterLoadData(e));
            } else {
                model.createNewData();
                plugins.forEach(x -> x.afterCreateNewData(e));
            }
            bindData();
        } else if ("close".equals(operateKey)) {
            close();
        } else if (declared != null) {
            runOperationService(declared, operateKey);
        }
        return new OperationResult(true, new ArrayList<>());
    }

    /**
     * What the form's schema declares for one of its own operations under "operations": a built-in
     * operation key ({"submitdata": "submit"}) or the class that does it ({"change": "a.b.Service"});
     * null when it declares nothing.
     */
    protected String declaredOperation(String operateKey) {
        JSONObject operations = schema == null ? null : schema.getJSONObject("operations");
        return operations == null ? null : operations.getString(operateKey);
    }

    /** Runs the declared class's public method of the operation's name on the form's data. */
    protected void runOperationService(String className, String operateKey) {
        try {
            Object service = Class.forName(className).getDeclaredConstructor().newInstance();
            service.getClass().getMethod(operateKey, DynamicObject.class).invoke(service, model.getDataEntity());
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new KDException(e.getCause(), null);
        } catch (ReflectiveOperationException e) {
            throw new KDException(e, null);
        }
    }

    // ---------------------------------------------------------------- host triggers

    /**
     * A click on a control: one BeforeClickEvent (source the control, var "source.key" the key) to
     * every listener's beforeClick, then, when none cancelled, the same event to click.
     * Returns false when cancelled.
     */
    public boolean click(String key) {
        Control control = getControl(key);
        BeforeClickEvent evt = new BeforeClickEvent(control);
        evt.getVarMap().put("source.key", key);
        List<ClickListener> listeners = new ArrayList<>(control.getClickListeners());
        listeners.forEach(x -> x.beforeClick(evt));
        if (evt.isCancel()) {
            return false;
        }
        listeners.forEach(x -> x.click(evt));
        return true;
    }

    /** A toolbar item click: beforeItemClick on every plug-in; false when cancelled. */
    public boolean itemClick(String itemKey) {
        BeforeItemClickEvent evt = new BeforeItemClickEvent(getControl(itemKey), itemKey);
        plugins.forEach(x -> x.beforeItemClick(evt));
        return !evt.isCancel();
    }

    /** A toolbar item bound to an operation: itemClick, then the operation unless cancelled. */
    public OperationResult itemClick(String itemKey, String operateKey) {
        return itemClick(itemKey) ? invokeOperation(operateKey) : null;
    }

    /**
     * Answers the last confirm: confirmCallBack(MessageBoxClosedEvent) on the listener's plug-in, or
     * on every plug-in when it names none. An OK box is answered with Yes.
     */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirmListener;
        if (listener == null) {
            return;
        }
        confirmListener = null;
        MessageBoxClosedEvent evt = new MessageBoxClosedEvent(this, listener.getCallBackId(), result);
        targets(listener.getPlugin()).forEach(x -> x.confirmCallBack(evt));
    }

    /** The lookup button of a basedata field (row of its entry, 0 on the header), asked by a click. */
    public BeforeF7SelectEvent f7Select(String fieldKey, int row) {
        return f7Select(fieldKey, row, "click");
    }

    /**
     * Builds a BeforeF7SelectEvent with a list parameter of the referenced entity and gives it to the
     * field's F7 listeners; the host reads the event (cancel, list filters).
     */
    public BeforeF7SelectEvent f7Select(String fieldKey, int row, String sourceMethod) {
        Control control = getControl(fieldKey);
        if (control instanceof BasedataEdit && ((BasedataEdit) control).getBeforeF7SelectListeners().isEmpty()) {
            registerAgain((BasedataEdit) control);
        }
        IDataEntityType owner = FormDataModel.findOwner(model.getDataEntityType(), fieldKey);
        IDataEntityProperty prop = owner == null ? null : owner.getProperties().get(fieldKey);
        if (prop == null) {
            TextProp text = new TextProp();
            text.setName(fieldKey);
            prop = text;
        }
        FormShowParameter list = (FormShowParameter) byNameParam("kd.bos.list.ListShowParameter");
        list.setFormId(prop instanceof BasedataProp ? ((BasedataProp) prop).getBaseEntityId() : fieldKey);
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(control, prop, list, sourceMethod, row);
        if (control instanceof BasedataEdit) {
            for (BeforeF7SelectListener l : new ArrayList<>(((BasedataEdit) control).getBeforeF7SelectListeners())) {
                l.beforeF7Select(evt);
            }
        }
        return evt;
    }

    /**
     * The platform runs registerListener on every request, so a field can get F7 listeners from
     * what the page cache holds after opening: it is run again on fresh controls and the field
     * takes the listeners its fresh control got.
     */
    private void registerAgain(BasedataEdit edit) {
        Map<String, Control> kept = new LinkedHashMap<>(controls);
        controls.clear();
        EventObject e = new EventObject(this);
        plugins.forEach(x -> x.registerListener(e));
        Control fresh = controls.get(edit.getKey());
        controls.clear();
        controls.putAll(kept);
        if (fresh instanceof BasedataEdit) {
            ((BasedataEdit) fresh).getBeforeF7SelectListeners().forEach(edit::addBeforeF7SelectListener);
        }
    }

    private static Object byNameParam(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A hyperlink cell of an entry grid: hyperLinkClick on the grid's listeners. */
    public HyperLinkClickEvent hyperLinkClick(String gridKey, String fieldName, int row) {
        EntryGrid grid = getControl(gridKey);
        HyperLinkClickEvent evt = new HyperLinkClickEvent(grid, fieldName, row);
        for (HyperLinkClickListener l : new ArrayList<>(grid.getHyperClickListeners())) {
            l.hyperLinkClick(evt);
        }
        return evt;
    }

    /** A row click on an entry grid: sets the entry's current row, then entryRowClick on the listeners. */
    public void rowClick(String gridKey, int row) {
        EntryGrid grid = getControl(gridKey);
        model.setEntryCurrentRowIndex(grid.getEntryKey(), row);
        RowClickEvent evt = new RowClickEvent(grid, row);
        for (RowClickEventListener l : new ArrayList<>(grid.getRowClickListeners())) {
            l.entryRowClick(evt);
        }
    }

    /** Selecting a tab page: activates it, then tabSelected on the tab's listeners. */
    public void tabSelect(String tabKey, String pageKey) {
        Tab tab = getControl(tabKey);
        tab.activeTab(pageKey);
        TabSelectEvent evt = new TabSelectEvent(tab, pageKey);
        for (TabSelectListener l : new ArrayList<>(tab.getTabSelectListeners())) {
            l.tabSelected(evt);
        }
    }

    /** Uploads to an attachment panel: upload on its listeners; unless cancelled the panel gets the rows. */
    @SuppressWarnings("unchecked")
    public UploadEvent upload(String panelKey, Map<String, Object>... attachments) {
        AttachmentPanel panel = getControl(panelKey);
        UploadEvent evt = new UploadEvent(panel, attachments);
        for (UploadListener l : new ArrayList<>(panel.getUploadListeners())) {
            l.upload(evt);
        }
        if (!evt.isCancel()) {
            panel.getAttachmentData().addAll(List.of(attachments));
        }
        return evt;
    }

    /** Removes from an attachment panel: remove on its listeners; unless cancelled the rows with those uids go. */
    @SuppressWarnings("unchecked")
    public UploadEvent removeAttachment(String panelKey, Map<String, Object>... attachments) {
        AttachmentPanel panel = getControl(panelKey);
        UploadEvent evt = new UploadEvent(panel, attachments);
        for (UploadListener l : new ArrayList<>(panel.getUploadListeners())) {
            l.remove(evt);
        }
        if (!evt.isCancel()) {
            for (Map<String, Object> a : attachments) {
                panel.getAttachmentData().removeIf(x -> x.get("uid") != null && x.get("uid").equals(a.get("uid")));
            }
        }
        return evt;
    }

    /** Removing an attachment from an attachment field: beforeAttachmentRemove on its listeners. */
    public BeforeAttachmentRemoveEvent beforeAttachmentRemove(String fieldKey, Map<String, Object> attachment) {
        AttachmentEdit edit = getControl(fieldKey);
        BeforeAttachmentRemoveEvent evt = new BeforeAttachmentRemoveEvent(edit, attachment);
        for (BeforeAttachmentRemoveListener l : new ArrayList<>(edit.getBeforeRemoveListeners())) {
            l.beforeAttachmentRemove(evt);
        }
        return evt;
    }

    /** Enter in a search box: search on its listeners. */
    public void searchEnter(String searchKey, String text, List<Map<String, Object>> searchFields) {
        Search search = getControl(searchKey);
        SearchEnterEvent evt = new SearchEnterEvent(search, text, searchFields);
        for (SearchEnterListener l : new ArrayList<>(search.getEnterListeners())) {
            l.search(evt);
        }
    }

    /** A progress bar tick: onProgress on its listeners. */
    public void progress(String barKey) {
        ProgressBar bar = getControl(barKey);
        ProgressEvent evt = new ProgressEvent(bar);
        for (ProgresssListener l : new ArrayList<>(bar.getProgressListeners())) {
            l.onProgress(evt);
        }
    }

    /** An event sent by a custom control: customEvent on every plug-in. */
    public void customEvent(String key, String eventName, String eventArgs) {
        CustomEventArgs evt = new CustomEventArgs(getControl(key), key, eventName, eventArgs);
        plugins.forEach(x -> x.customEvent(evt));
    }

    /** Called by the model: propertyChanged on every plug-in. */
    protected void firePropertyChanged(PropertyChangedArgs args) {
        plugins.forEach(x -> x.propertyChanged(args));
    }

    // ---------------------------------------------------------------- recorded state

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    /** Every showMessage/notification text (and a preOpenForm cancel message), in order. */
    public List<String> getMessages() {
        return messages;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** The last child opened for that form id through showForm. */
    public FormView getChildView(String formId) {
        return childViews.get(formId);
    }

    public String getConfirmMessage() {
        return confirmMessage;
    }

    public List<String> getOpenedUrls() {
        return openedUrls;
    }

    public boolean isClosed() {
        return closed;
    }

    public Object getReturnData() {
        return returnData;
    }

    /** Visibility set for a key (true when never set). */
    public boolean isVisible(String key) {
        return visible.getOrDefault(key, Boolean.TRUE);
    }

    /** Enabled state set for a key (true when never set). */
    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, Boolean.TRUE);
    }

    public List<String> getUpdatedKeys() {
        return updatedKeys;
    }

    public Map<String, Map<String, Object>> getControlMetadata() {
        return controlMetadata;
    }

    /** Items the plug-ins gave in loadCustomControlMetas. */
    public List<Map<String, Object>> getCustomControlMetas() {
        return customControlMetas;
    }

    public FormDataModel getFormDataModel() {
        return model;
    }
}
