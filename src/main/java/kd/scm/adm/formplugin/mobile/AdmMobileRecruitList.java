/*
 * Mobile list plugin that filters the bill list by the selected tab and opens a floating mobile
 * form from the push control. The active tab key is kept in the page cache under "activeTab":
 * afterCreateNewData seeds it from the show parameter, tabSelected overwrites it, and setFilter
 * reads it through getQFilter whenever the list reloads. Each reload is followed by
 * initInfoVisible, which shows either the list or the flexinfo panel.
 */
package kd.scm.adm.formplugin.mobile;

import java.util.EventObject;
import java.util.List;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.IListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * @Description 移动端供应商列表插件
 */
public class AdmMobileRecruitList extends CoreMobileBillList implements TabSelectListener, IListPlugin {

    // 注册单据控件
    private static final String TBL_PUSH = "tblpush";

    private static final String BILLSTATUS = "billstatus";
    private static final String BIZSTATUS = "bizstatus";
    private static final String BILLNO = "billno";
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The tab container needs this listener, otherwise tab switches would never reach
        // tabSelected and the list would keep its old filter.
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);
        //注册单据单品控件
        this.addClickListeners(new String[]{TBL_PUSH});
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        // Only the three known keys are stored; any other key leaves the previous value in the
        // cache, so the list reloads with the old filter.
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
        // The refresh comes after the cache write so that setFilter, called during the reload,
        // sees the new tab.
        BillList billList = this.getControl("billlistap");
        billList.refresh();
        billList.refreshData();
        this.initInfoVisible(billList);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // A caller can preselect a tab through this custom parameter; without it the page opens on
        // "all", which adds no filter.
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
            case TBL_PUSH:
                MobileBillShowParameter mobileFormShowParameter = new MobileBillShowParameter();
                mobileFormShowParameter.setAppId("/DNEA3QW/ATD");
                mobileFormShowParameter.setBillTypeId("adm_supplierreg");
                mobileFormShowParameter.setFormId("adm_supplierreg_mob");
                mobileFormShowParameter.getOpenStyle().setShowType(ShowType.Floating);
                // Passes whatever the page cache holds under "billno" to the opened form under the
                // same key.
                mobileFormShowParameter.setCustomParam(BILLNO,this.getPageCache().get(BILLNO));
                //打开一个弹出页面
                this.getView().showForm(mobileFormShowParameter);
                break;
            default:
                break;
        }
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
        // Maps the tab to a condition: "noreceipt" gives bizstatus = B, "nostorage" gives
        // bizstatus = C, and "all" returns null.
        switch(activeTab){
            case "noreceipt":
                qFilter = new QFilter(BIZSTATUS, "=", "B");
                break;
            case "nostorage":
                qFilter = new QFilter(BIZSTATUS, "=", "C");
                break;
        }
        return qFilter;
    }
}
