// Stand-in for the shared quick-change bill plug-in: a loaded quick-change bill starts unchanged.
package kd.scm.common.plugin;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;

public class SupplierFastChgEdit extends AbstractBillPlugIn {

    /** Marks the freshly loaded bill as unchanged, so closing it asks nothing until the user edits. */
    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        getModel().setDataChanged(false);
    }
}
