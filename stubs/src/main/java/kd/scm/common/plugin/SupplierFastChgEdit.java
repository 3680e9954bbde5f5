// Stand-in for the shared quick-change bill plug-in: a loaded quick-change bill shows its change bill's new values and starts unchanged.
package kd.scm.common.plugin;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SupplierFastChgEdit extends AbstractBillPlugIn {

    /**
     * Sets each changed field (entry row fieldkey/newvalue) of the change bill named by the custom
     * param "supchange_id" on the loaded supplier, except entries and attachment fields (rows,
     * recorded as text); the form then starts unchanged.
     */
    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        Object billId = getView().getFormShowParameter().getCustomParam("supchange_id");
        DynamicObject bill = billId == null ? null : BusinessDataServiceHelper.loadSingle(billId, "adm_supchange");
        if (bill != null) {
            for (DynamicObject row : bill.getDynamicObjectCollection("entryentity")) {
                if (getModel().getValue(row.getString("fieldkey")) instanceof DynamicObjectCollection) {
                    continue;
                }
                getModel().setValue(row.getString("fieldkey"), row.getString("newvalue"));
            }
        }
        getModel().setDataChanged(false);
    }
}
