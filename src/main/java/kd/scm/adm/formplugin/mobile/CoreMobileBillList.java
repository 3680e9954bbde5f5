/*
 * Shared base for the mobile list plugins, adding click handling and a helper that chooses whether
 * the list or the flexinfo panel is shown.
 */
package kd.scm.adm.formplugin.mobile;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ClickListener;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractMobListPlugin;

public abstract class CoreMobileBillList extends AbstractMobListPlugin implements ClickListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    /**
     * Shows "billlistap" when the current list holds at least one row and "flexinfo" otherwise; a
     * null or empty collection counts as no rows, so exactly one of the two is visible after each
     * call.
     */
    protected void initInfoVisible(BillList billList) {
        ListSelectedRowCollection listSelectedRows = billList.getCurrentListAllRowCollection();
        if (listSelectedRows != null && listSelectedRows.size() > 0) {
            getView().setVisible(Boolean.TRUE, "billlistap");
            getView().setVisible(Boolean.FALSE, "flexinfo");
        } else {
            getView().setVisible(Boolean.FALSE, "billlistap");
            getView().setVisible(Boolean.TRUE, "flexinfo");
        }
    }

}
