/*
 * Narrows this list by adding the query filter built by
 * AdmBizPartnerUtil.assembleQFilterBizPartner to the filters the parent class sets up in
 * setFilter.
 */
package kd.scm.adm.formplugin.list;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.scm.adm.common.utils.AdmBizPartnerUtil;
import kd.scm.common.plugin.AbstractAdmListPlugin;

public class AdmQuestionCompListPlugin extends AbstractAdmListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilterList = e.getQFilters();
        qFilterList.add(AdmBizPartnerUtil.assembleQFilterBizPartner());
    }
}
