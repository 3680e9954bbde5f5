/*
 * Limits the complaint list to rows whose supplier's business partner is among the ids that
 * BizPartnerUtil returns for the current user.
 */
package kd.scm.adm.formplugin.list;

import java.util.List;
import java.util.Set;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.BizPartnerUtil;

public class AdmComplaintList extends AbstractListPlugin {
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilterList = e.getQFilters();
        Set<Long> idSet = BizPartnerUtil.getBizPartnerIds();
        // A null, empty or only-zero id set gives no usable partner, so the list is filtered on -1
        // instead of being left unfiltered.
        if (idSet != null && !idSet.isEmpty() && !(idSet.size() == 1 && idSet.contains(0L))) {
            qFilterList.add(new QFilter("supplier.bizpartner", "in", idSet));
        } else {
            qFilterList.add(new QFilter("supplier.bizpartner", "=", -1));
        }

    }

}
