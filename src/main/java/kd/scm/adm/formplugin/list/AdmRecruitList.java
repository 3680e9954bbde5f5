/*
 * Limits the list to audited bills whose business status is recruiting, completed or ended, by
 * appending one combined filter after the parent's filters are set.
 */
package kd.scm.adm.formplugin.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.enums.SrmRecruitStatusEnum;

public class AdmRecruitList extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilterList = e.getQFilters();
        List<String> bizStatusList = new ArrayList<>();
        bizStatusList.add(SrmRecruitStatusEnum.RECRUITING.getValue());
        bizStatusList.add(SrmRecruitStatusEnum.COMPLETED.getValue());
        bizStatusList.add(SrmRecruitStatusEnum.ENDED.getValue());
        // A row needs both conditions, so an audited row in any other business status stays
        // hidden.
        qFilterList.add(new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getVal())
                .and(new QFilter("bizstatus", QCP.in, bizStatusList)));
    }
}
