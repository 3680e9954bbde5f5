// Stand-in for the shared portal card base: lists the pageKey records that match qFilter and opens them.
package kd.scm.common.parent;

import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.OpenFormUtil;

/**
 * Subclasses set pageKey (the listed entity), showType and qFilter in initialize(). The card's
 * list control "billlistap" shows the matching records; a row link opens the record, the label
 * "labelap" opens the whole list with the same filter.
 */
public class ScmCardTplPlugin extends AbstractFormPlugin implements HyperLinkClickListener {

    protected String pageKey;
    protected ShowType showType = ShowType.NewWindow;
    protected QFilter qFilter;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BillList list = getControl("billlistap");
        if (list != null) {
            list.addHyperClickListener(this);
        }
        Control more = getControl("labelap");
        if (more != null) {
            more.addClickListener(this);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        BillList list = getControl("billlistap");
        if (list == null || pageKey == null) {
            return;
        }
        list.setEntityId(pageKey);
        if (qFilter != null) {
            list.getDataPermQFilters().add(qFilter);
        }
        list.refresh();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (pageKey != null && "labelap".equals(((Control) evt.getSource()).getKey())) {
            OpenFormUtil.openListPage(getView(), pageKey, showType, null, qFilter, null);
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        Object pk = ((BillList) evt.getSource()).getFocusRowPkId();
        if (pk != null && pageKey != null) {
            OpenFormUtil.openBillPage(getView(), pageKey, pk, BillOperationStatus.VIEW, showType, null, null);
        }
    }
}
