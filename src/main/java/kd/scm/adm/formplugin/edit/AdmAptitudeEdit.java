/*
 * Shows the pl_accessnode panel after data binding when SrmCommonUtil reports the new access flow
 * enabled, and hides it otherwise, so every load sets its visibility.
 */
package kd.scm.adm.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.scm.common.util.SrmCommonUtil;

public class AdmAptitudeEdit extends AbstractBillPlugIn {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        boolean enableNewAccessFlow = SrmCommonUtil.enableNewAccessFlow();
        if(enableNewAccessFlow) {
            getView().setVisible(true, new String[]{"pl_accessnode"});
        }else{
            getView().setVisible(false,new String[]{"pl_accessnode"});
        }
    }
}
