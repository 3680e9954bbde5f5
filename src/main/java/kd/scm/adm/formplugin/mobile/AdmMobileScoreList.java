/*
 * Mobile list plugin that narrows the bill list by bizstatus according to the selected tab.
 * afterCreateNewData seeds "activeTab" in the page cache from the show parameter, or "all", and
 * tabSelected replaces it. Each reload then calls setFilter, which asks getQFilter for the
 * condition, before initInfoVisible shows either the list or the flexinfo panel.
 */
package kd.scm.adm.formplugin.mobile;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.IListPlugin;
import kd.bos.orm.query.QFilter;

public class AdmMobileScoreList extends CoreMobileBillList implements TabSelectListener, IListPlugin {

    private static final String BIZSTATUS = "bizstatus";
    private static final String BILLNO = "billno";
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab tab = this.getControl("tabap");
        // Without this registration tab changes would not reach tabSelected.
        tab.addTabSelectListener(this);
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        switch(tabKey){
            case "noreceipt":
                this.getPageCache().put("activeTab", tabKey);
                break;
            case "nostorage":
                this.getPageCache().put("activeTab", tabKey);
                break;
            case "all":
                this.getPageCache().put("activeTab", tabKey);
                break;
        }
        // The cache is updated first because the refresh triggers setFilter, which reads the
        // stored tab.
        BillList billList = this.getControl("billlistap");
        billList.refresh();
        billList.refreshData();
        this.initInfoVisible(billList);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Defaults to "all", which adds no filter condition.
        String activeTab = (String) this.getView().getFormShowParameter().getCustomParam("activeTab");
        if(activeTab == null) {
            activeTab = "all";
        }
        Tab tab = this.getControl("tabap");
        tab.activeTab(activeTab);
        this.getPageCache().put("activeTab", activeTab);
        BillList billList = this.getControl("billlistap");
        billList.refresh();
        billList.refreshData();
        this.initInfoVisible(billList);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();

        switch (key) {
            default:
                break;
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // The event's filter list is changed in place; when getQFilter returns null the list keeps
        // only its existing conditions.
        List<QFilter> qFilters = e.getQFilters();
        QFilter qFilter = this.getQFilter();
        if(qFilter != null) {
            qFilters.add(qFilter);
        }
    }

    public QFilter getQFilter() {
        String activeTab = this.getPageCache().get("activeTab");
        QFilter qFilter = null;
        // Here "noreceipt" selects bizstatus = E and "nostorage" selects bizstatus = G; "all"
        // returns null, so setFilter adds nothing.
        switch(activeTab){
            case "noreceipt":
                qFilter = new QFilter(BIZSTATUS, "=", "E");
                break;
            case "nostorage":
                qFilter = new QFilter(BIZSTATUS, "=", "G");
                break;
        }
        return qFilter;
    }
}
