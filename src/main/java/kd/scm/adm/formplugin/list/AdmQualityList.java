/*
 * Limits the certificate-maintenance list by the business-partner filter that AdmBizPartnerUtil
 * builds for the current user.
 */
package kd.scm.adm.formplugin.list;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.scm.adm.common.utils.AdmBizPartnerUtil;
import kd.scm.common.plugin.AbstractAdmListPlugin;

/**证件维护列表界面插件 */
public class AdmQualityList extends AbstractAdmListPlugin {

    /**
     * The parent filters are applied first, and then the single partner filter is appended.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilterList = e.getQFilters();
        //供应商过滤
        qFilterList.add(AdmBizPartnerUtil.assembleQFilterBizPartner());
    }
}
