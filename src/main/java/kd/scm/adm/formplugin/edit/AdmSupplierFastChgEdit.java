/*
 * Supplier fast-change edit form that only reuses SupplierFastChgEdit; afterLoadData just
 * delegates to it.
 */
package kd.scm.adm.formplugin.edit;

import java.util.EventObject;

import kd.scm.common.plugin.SupplierFastChgEdit;

public class AdmSupplierFastChgEdit extends SupplierFastChgEdit {

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
    }
}
