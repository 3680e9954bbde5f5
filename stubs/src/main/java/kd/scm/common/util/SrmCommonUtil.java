// Stand-in for the shared SRM helper: settings, list selection, saves, tabs, org filter and blacklist check.
package kd.scm.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.common.enums.BillStatusEnum;

public class SrmCommonUtil {

    /** System property: "true" turns the new access flow on. */
    public static final String NEW_ACCESS_FLOW_PROPERTY = "scm.newaccessflow";

    /** Permission item whose organisations may audit a bill (see getAuditOrgFilter). */
    public static final String AUDIT_PERM_ITEM = "audit";

    public static boolean enableNewAccessFlow() {
        return Boolean.parseBoolean(System.getProperty(NEW_ACCESS_FLOW_PROPERTY));
    }

    /** The primary key of the list's current row as a long; 0 when no row is chosen. */
    public static long getBillSelectedId(IFormView view, BillList billList) {
        if (billList == null) {
            return 0L;
        }
        ListSelectedRow row = billList.getCurrentSelectedRowInfo();
        if (row == null || row.getPrimaryKeyValue() == null) {
            return 0L;
        }
        try {
            return Long.parseLong(row.getPrimaryKeyValue().toString());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Saves the object through the entity's save operation. */
    public static void saveDynamicObject(String entity, DynamicObject obj) {
        SaveServiceHelper.saveOperate(entity, new DynamicObject[]{obj}, OperateOption.create());
    }

    /** Shows the status tab of a score report: lower-cased bizstatus + "tab" in status_tabap. */
    public static void setScoreRptTabStatus(IFormView view, IDataModel model) {
        String bizStatus = model.getDataEntity().getString("bizstatus");
        if (bizStatus != null && !bizStatus.isEmpty()) {
            BillFormUtil.activeTab(view, "status_tabap", bizStatus.toLowerCase() + "tab");
        }
    }

    /**
     * Organisations the current user may audit the model's entity in (PermissionServiceHelper, item
     * AUDIT_PERM_ITEM): "succed" true with "message" an id-in filter, else false with a text.
     */
    public static Map<String, Object> getAuditOrgFilter(IDataModel model) {
        Map<String, Object> result = new HashMap<>();
        String entity = model.getDataEntityType().getName();
        List<Long> orgs = PermissionServiceHelper.getAllPermOrgs(Long.parseLong(RequestContext.get().getUserId()),
                null, entity, AUDIT_PERM_ITEM).getHasPermOrgs();
        if (orgs == null || orgs.isEmpty()) {
            result.put("succed", Boolean.FALSE);
            result.put("message", ResManager.loadKDString("没有可选的审核组织，请联系采购方。", "SrmCommonUtil_0", "scm-common"));
        } else {
            result.put("succed", Boolean.TRUE);
            result.put("message", new QFilter("id", "in", orgs));
        }
        return result;
    }

    /**
     * Whether an audited blacklist record (srm_blackenterprise) matches every given part: the
     * supplier id when not 0, the credit code and the name when not blank. False when none given.
     */
    public static boolean isBlackEnterpirse(long supplierId, String creditNo, String name) {
        QFilter filter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal());
        boolean any = false;
        if (supplierId != 0L) {
            filter.and(new QFilter("supplier", "=", supplierId));
            any = true;
        }
        if (creditNo != null && !creditNo.trim().isEmpty()) {
            filter.and(new QFilter("societycreditcode", "=", creditNo.trim()));
            any = true;
        }
        if (name != null && !name.trim().isEmpty()) {
            filter.and(new QFilter("name", "=", name.trim()));
            any = true;
        }
        return any && QueryServiceHelper.exists("srm_blackenterprise", new QFilter[]{filter});
    }
}
