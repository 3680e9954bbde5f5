/*
 * Shows the reply attachments of a saved complaint bill in its attachment panel, and on a new bill
 * fills the supplier from the first supplier that matches the business partner filter.
 */
package kd.scm.adm.formplugin.edit;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.adm.common.utils.AdmBizPartnerUtil;

/**
 * 投诉管理 编辑插件
 *
 */
public class AdmComplaintEdit extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        Object pkValue = this.getModel().getDataEntity().getPkValue();
        // A bill without a primary key value has nothing stored, so the lookup is skipped.
        if (Objects.nonNull(pkValue)) {
            // 附件显示
            List<Map<String, Object>> attachments =
                AttachmentServiceHelper.getAttachments("srm_complaintmanage", pkValue.toString(), "backattachmentpanel");
            // The panel is bound only when attachments exist; otherwise it keeps what the form
            // gave it.
            if (!CollectionUtils.isEmpty(attachments)) {
                AttachmentPanel backattachmentpanel = this.getControl("backattachmentpanel");
                backattachmentpanel.bindData(attachments);
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        QFilter qFilter = AdmBizPartnerUtil.assembleQFilterBizPartner();
        // Takes a single supplier matching the partner filter; when none matches, the supplier
        // field stays empty.
        DynamicObject bd_supplier = QueryServiceHelper.queryOne("bd_supplier", "id", new QFilter[] {qFilter});
        if (Objects.nonNull(bd_supplier)) {
            this.getModel().setValue("supplier_id", bd_supplier.getLong("id"));
        }
    }
}
