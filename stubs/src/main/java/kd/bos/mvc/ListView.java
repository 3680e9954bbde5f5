// Stand-in for the platform's list view (desktop and mobile): a form view whose list control queries the store.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.IListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * A list of the entity named by its ListShowParameter (billFormId, else form id). Opening runs the
 * form events, then the list control ("billlistap") queries the store with the plug-ins' setFilter
 * filters, the parameter's ListFilterParameter filters and the control's data-permission filters.
 */
public class ListView extends FormView {
    /** Key of the list control. */
    public static final String LIST_KEY = "billlistap";
    private static final List<String> ROW_OPS = List.of("submit", "audit", "unaudit", "unsubmit", "delete");

    /** Opens a list with these plug-ins, or, given none, those of its schema (see schemaPlugins). */
    public static ListView open(ListShowParameter p, AbstractFormPlugin... plugins) {
        return (ListView) FormView.open(p, plugins);
    }

    @Override
    protected void start(FormShowParameter p, List<AbstractFormPlugin> pluginList) {
        super.start(p, pluginList);
        if (!closed) {
            getBillList().refresh();
        }
    }

    /** The "listplugins" of the list form's own schema when it names them (a mobile list), else the entity's. */
    @Override
    protected List<AbstractFormPlugin> schemaPlugins() {
        return plugins(schema != null && schema.containsKey("listplugins") ? schema : schema(getListEntityId()), "listplugins");
    }

    /** The listed entity. */
    public String getListEntityId() {
        return ((ListShowParameter) param).getBillFormId();
    }

    public BillList getBillList() {
        return getControl(LIST_KEY);
    }

    /** The rows of the list's last query. */
    public List<DynamicObject> getRows() {
        return getBillList().getRows();
    }

    /** The list's own filters: the opener's ListFilterParameter ones, then each list plug-in's setFilter. */
    public List<QFilter> getListFilters() {
        SetFilterEvent e = new SetFilterEvent(getBillList());
        e.getQFilters().addAll(((ListShowParameter) param).getListFilterParameter().getAllFilters());
        for (AbstractFormPlugin p : plugins) {
            if (p instanceof IListPlugin) {
                ((IListPlugin) p).setFilter(e);
            }
        }
        return e.getQFilters();
    }

    /**
     * refresh re-queries; submit/audit/unaudit/unsubmit/delete run on the ticked rows, then
     * re-query; other keys as on a form.
     */
    @Override
    protected OperationResult perform(String operateKey) {
        if ("refresh".equals(operateKey)) {
            getBillList().refresh();
            return new OperationResult(true, new ArrayList<>());
        }
        if (ROW_OPS.contains(operateKey)) {
            Object[] pks = getBillList().getSelectedRows().stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
            OperationResult result = OperationServiceHelper.executeOperate(operateKey, getListEntityId(), pks,
                    OperateOption.create());
            getBillList().refresh();
            return result;
        }
        return super.perform(operateKey);
    }

    // ---------------------------------------------------------------- host triggers

    /** The user ticks these rows (by primary key); the first gets the focus. */
    public void select(Object... pks) {
        getBillList().setSelectedRows(pks);
    }

    /** The user clicks the link of field in row rowIndex of the list (see BillList.hyperLinkClick). */
    public void hyperLinkClick(String fieldName, int rowIndex) {
        getBillList().hyperLinkClick(fieldName, rowIndex);
    }

    /** The user sets a filter-column condition: filterColumnSetFilter on the list plug-ins; the host reads the event. */
    public SetFilterEvent filterColumnSetFilter() {
        SetFilterEvent e = new SetFilterEvent(getBillList());
        for (AbstractFormPlugin p : plugins) {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).filterColumnSetFilter(e);
            }
        }
        return e;
    }

    /** A picker of the filter panel opens for refEntityId: the plug-ins' filterContainerBeforeF7Select; the host reads getCustomQFilters(). */
    public BeforeFilterF7SelectEvent filterContainerBeforeF7Select(String refEntityId) {
        BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(getBillList(), refEntityId);
        for (AbstractFormPlugin p : plugins) {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).filterContainerBeforeF7Select(e);
            }
        }
        return e;
    }
}
