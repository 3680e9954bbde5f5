// Stand-in for the shared default supplier-change filter: refuses while a change bill of the supplier is in approval.
package kd.scm.common.task;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.sdk.scm.common.extpoint.ISupChgFilterService;

public class SupChgFilterDefService implements ISupChgFilterService {

    /** success false when a change bill (adm_supchange) of the supplier is submitted and not yet audited. */
    @Override
    public Map<String, Object> supplierChgFilter(Long supplierId) {
        Map<String, Object> result = new HashMap<>();
        boolean inApproval = supplierId != null && QueryServiceHelper.exists("adm_supchange", new QFilter[]{
                new QFilter("supplier", "=", supplierId).and(new QFilter("billstatus", "=", BillStatusEnum.SUBMIT.getVal()))});
        result.put("success", !inApproval);
        if (inApproval) {
            result.put("message", ResManager.loadKDString("供应商存在审批中的变更单，不能再次变更。", "SupChgFilterDefService_0", "scm-common"));
        }
        return result;
    }
}
