/*
 * Restricts the category-change list to bills with initiator "1", plus initiator "0" bills only
 * once their audit status is "C" or "D".
 */
package kd.scm.adm.formplugin.list;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 采购品类变更 列表界面插件
 */
public class AdmCategorychgList extends AbstractListPlugin {
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilterList = e.getQFilters();

        // For example, an initiator "0" bill at status "A" is hidden, while an initiator "1" bill
        // shows at any status.
        qFilterList.add(new QFilter("initiator", "=", "1")
                .or(new QFilter("initiator", "=", "0")
                        .and(new QFilter("auditstatus", "=", "C")
                                .or(new QFilter("auditstatus", "=", "D")))));
    }

}
