// Stand-in for the list control: queries its entity's records from the in-memory store and keeps rows, selection and focus.
package kd.bos.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.FormView;
import kd.bos.mvc.ListView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {

    private String entityId;
    private final List<QFilter> dataPermQFilters = new ArrayList<>();
    private List<DynamicObject> rows = new ArrayList<>();
    private final List<Object> selectedPks = new ArrayList<>();
    private Object focusPk;
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();

    /** Re-runs the list's query (the list plug-ins' setFilter, the opener's filters, the data-permission filters). */
    public void refresh() {
        String entity = getEntityId();
        if (entity == null) {
            rows = new ArrayList<>();
            return;
        }
        List<QFilter> filters = new ArrayList<>();
        if (getView() instanceof ListView) {
            filters.addAll(((ListView) getView()).getListFilters());
        }
        filters.addAll(dataPermQFilters);
        rows = DataStore.select(entity, filters.toArray(new QFilter[0]));
    }

    public void refreshData() {
        refresh();
    }

    /** Every row of the current result, by primary key. */
    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        ListSelectedRowCollection all = new ListSelectedRowCollection();
        for (DynamicObject row : rows) {
            all.add(new ListSelectedRow(row.getPkValue()));
        }
        return all;
    }

    /** The row the user is on (the focused row), or null. */
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return focusPk == null ? null : new ListSelectedRow(focusPk);
    }

    /** The rows the user ticked (set by the host). */
    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection sel = new ListSelectedRowCollection();
        for (Object pk : selectedPks) {
            sel.add(new ListSelectedRow(pk));
        }
        return sel;
    }

    public Object getFocusRowPkId() {
        return focusPk;
    }

    public List<QFilter> getDataPermQFilters() {
        return dataPermQFilters;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperListeners.add(listener);
    }

    // ---- host side ----

    /** The listed entity: the one set by the host, else the list view's entity. */
    public String getEntityId() {
        if (entityId == null && getView() instanceof ListView) {
            return ((ListView) getView()).getListEntityId();
        }
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    /** The rows of the last query. */
    public List<DynamicObject> getRows() {
        return rows;
    }

    /** Host: the user ticks these rows (by primary key), replacing the former selection; the first gets the focus. */
    public void setSelectedRows(Object... pks) {
        selectedPks.clear();
        selectedPks.addAll(Arrays.asList(pks));
        focusPk = pks.length == 0 ? null : pks[0];
    }

    /**
     * Host: the user clicks the link in a row's field. The row gets the focus; the list plug-ins'
     * billListHyperLinkClick run, then (unless one cancels) the registered listeners' hyperLinkClick.
     */
    public void hyperLinkClick(String fieldName, int rowIndex) {
        focusPk = rows.get(rowIndex).getPkValue();
        HyperLinkClickEvent evt = new HyperLinkClickEvent(this, fieldName, rowIndex);
        HyperLinkClickArgs args = new HyperLinkClickArgs(evt);
        if (getView() instanceof FormView) {
            for (AbstractFormPlugin p : ((FormView) getView()).getPlugins()) {
                if (p instanceof AbstractListPlugin) {
                    ((AbstractListPlugin) p).billListHyperLinkClick(args);
                }
            }
        }
        if (args.isCancel()) {
            return;
        }
        for (HyperLinkClickListener l : new ArrayList<>(hyperListeners)) {
            l.hyperLinkClick(evt);
        }
    }
}
