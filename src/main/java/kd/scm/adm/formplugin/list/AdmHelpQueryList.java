/*
 * Shows only help-query bills that are audited and whose status field is "1". The two filters are
 * added as separate entries, and both must hold.
 */
package kd.scm.adm.formplugin.list;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.scm.common.enums.BillStatusEnum;

/**帮助查询列表界面插件 */
public class AdmHelpQueryList extends AbstractListPlugin {

    /**
     * The parent filters are kept, and both status conditions are appended to them.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilterList = e.getQFilters();
        //状态过滤
        qFilterList.add(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal()));
        qFilterList.add(new QFilter("status", "=", "1"));
    }

}
