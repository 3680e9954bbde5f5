// Stand-in for the list plug-in base: list events (filters, filter-panel pickers, row links) and the selection.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.ListView;

public class AbstractListPlugin extends AbstractFormPlugin implements IListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
    }

    /** A filter-column condition is applied. */
    public void filterColumnSetFilter(SetFilterEvent args) {
    }

    /** A picker of the filter panel is about to open. */
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
    }

    /** A link in a list row is clicked; setCancel stops the list's own handling. */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }

    /** The rows ticked in this list (empty outside a list view). */
    public ListSelectedRowCollection getSelectedRows() {
        if (getView() instanceof ListView) {
            return ((ListView) getView()).getBillList().getSelectedRows();
        }
        return new ListSelectedRowCollection();
    }
}
