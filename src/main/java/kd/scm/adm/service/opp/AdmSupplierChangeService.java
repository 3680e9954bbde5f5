package kd.scm.adm.service.opp;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.BillStatusEnum;

/**
 * The "change" operation of the supplier change form (adm_supplierchg): the form's data is the
 * supplier as the user edited it.
 */
public class AdmSupplierChangeService {

    /**
     * Saves a draft change bill (adm_supchange) of the supplier by the current user with one entry
     * row per changed field (field key, stored value, new value). Attachments are left to the form.
     */
    public void change(DynamicObject supplier) {
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(supplier.getPkValue(), "srm_supplier");
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("adm_supchange");
        bill.set("supplier", supplier.getPkValue());
        bill.set("creator", Long.parseLong(RequestContext.get().getUserId()));
        bill.set("billstatus", BillStatusEnum.SAVE.getVal());
        bill.set("billdate", new Date());
        bill.set("createtime", new Date());
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        for (IDataEntityProperty p : stored.getDynamicObjectType().getProperties()) {
            if (stored.get(p.getName()) instanceof DynamicObjectCollection) {
                continue;
            }
            String oldValue = text(stored.get(p.getName()));
            String newValue = text(supplier.get(p.getName()));
            if (!oldValue.equals(newValue)) {
                DynamicObject row = rows.addNew();
                row.set("fieldkey", p.getName());
                row.set("oldvalue", oldValue);
                row.set("newvalue", newValue);
            }
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
    }

    /** A referenced record counts by its id. */
    private static String text(Object v) {
        Object value = v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
        return value == null ? "" : value.toString();
    }
}
