// Stand-in for the shared supplier-change validator: whether a change bill may start a quick change.
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;

public class SupplierChangeValidator {

    /**
     * The change bill (pk of entity) must exist, name a supplier and not be in approval
     * (submitted). A refusal is shown on the view as a tip.
     */
    public static Message validQuickChange(IFormView view, Object pk, String entity) {
        DynamicObject bill = pk == null ? null : QueryServiceHelper.queryOne(entity, "id,billstatus,supplier",
                new QFilter[]{new QFilter("id", "=", pk)});
        String error = null;
        long supplierId = 0L;
        if (bill == null) {
            error = ResManager.loadKDString("变更单不存在或已被删除。", "SupplierChangeValidator_0", "scm-common");
        } else {
            supplierId = bill.getLong("supplier");
            if (supplierId == 0L) {
                error = ResManager.loadKDString("变更单没有供应商，不能快速变更。", "SupplierChangeValidator_1", "scm-common");
            } else if (BillStatusEnum.SUBMIT.getVal().equals(bill.getString("billstatus"))) {
                error = ResManager.loadKDString("变更单审批中，不能快速变更。", "SupplierChangeValidator_2", "scm-common");
            }
        }
        if (error != null) {
            view.showTipNotification(error);
            return new Message(false, supplierId);
        }
        return new Message(true, supplierId);
    }

    /** The answer of a check: allowed or not, and the change bill's supplier id. */
    public static class Message {
        private final boolean result;
        private final long supplierId;

        public Message(boolean result, long supplierId) {
            this.result = result;
            this.supplierId = supplierId;
        }

        public boolean getResult() {
            return result;
        }

        public long getSupplierId() {
            return supplierId;
        }
    }
}
