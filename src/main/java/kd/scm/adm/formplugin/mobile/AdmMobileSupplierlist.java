/*
 * Mobile list plugin that filters by audit status according to the selected tab. The tab key is
 * held in the page cache under "activeTab", seeded in afterCreateNewData and replaced in
 * tabSelected. Every refresh calls setFilter, which appends the condition from getQFilter, and
 * then initInfoVisible shows either the rows or the flexinfo panel.
 */
package kd.scm.adm.formplugin.mobile;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.IListPlugin;
import kd.bos.orm.query.QFilter;

public class AdmMobileSupplierlist extends CoreMobileBillList implements TabSelectListener, IListPlugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        // Unrecognised tab keys leave the cached tab unchanged.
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
        // Refreshing after the cache write makes setFilter pick up the newly selected tab.
        BillList billList = this.getControl("billlistap");
        billList.refresh();
        billList.refreshData();
        this.initInfoVisible(billList);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        String activeTab = (String) this.getView().getFormShowParameter().getCustomParam("activeTab");
        if(activeTab == null) {
            // With no preselected tab the page opens on "all", so no audit status filter is added.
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
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        List<QFilter> qFilters = e.getQFilters();
        QFilter qFilter = this.getQFilter();
        if(qFilter != null) {
            qFilters.add(qFilter);
        }
    }

    public QFilter getQFilter() {
        String activeTab = this.getPageCache().get("activeTab");
        QFilter qFilter = null;
        // "noreceipt" gives auditstatus = B and "nostorage" gives auditstatus = C; other keys
        // return null.
        switch(activeTab){
            case "noreceipt":
                qFilter = new QFilter("auditstatus", "=", "B");
                break;
            case "nostorage":
                qFilter = new QFilter("auditstatus", "=", "C");
                break;
        }
        return qFilter;
    }
}
