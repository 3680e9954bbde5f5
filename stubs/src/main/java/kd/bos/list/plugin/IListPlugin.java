// Stand-in for the list plug-in interface: the list asks it for its filters before querying.
package kd.bos.list.plugin;

import kd.bos.form.events.SetFilterEvent;

public interface IListPlugin {

    /** Adds this plug-in's conditions to e.getQFilters() before the list queries its rows. */
    void setFilter(SetFilterEvent e);
}
