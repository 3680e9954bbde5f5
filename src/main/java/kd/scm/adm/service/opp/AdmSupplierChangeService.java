package kd.scm.adm.service.opp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringJoiner;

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
     * Saves a draft change bill (adm_supchange) of the supplier by the current user, for the
     * supplier's business partner as its own change (origin 1) and with a bill number, with one
     * entry row per changed field (field key, stored value, new value), entries and attachment
     * fields included. The attachment panels are left to the form.
     */
    public void change(DynamicObject supplier) {
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(supplier.getPkValue(), "srm_supplier");
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("adm_supchange");
        bill.set("supplier", supplier.getPkValue());
        bill.set("bizpartner", stored.get("bizpartner"));
        bill.set("origin", "1");
        bill.set("billno", "SC" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
        bill.set("creator", Long.parseLong(RequestContext.get().getUserId()));
        bill.set("billstatus", BillStatusEnum.SAVE.getVal());
        bill.set("billdate", new Date());
        bill.set("createtime", new Date());
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        for (IDataEntityProperty p : stored.getDynamicObjectType().getProperties()) {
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

    /** A referenced record counts by its id; rows (an entry's, an attachment field's files) by their values, in order. */
    private static String text(Object v) {
        if (v instanceof DynamicObjectCollection) {
            StringJoiner rows = new StringJoiner(";");
            for (DynamicObject row : (DynamicObjectCollection) v) {
                StringJoiner values = new StringJoiner(",");
                for (IDataEntityProperty p : row.getDynamicObjectType().getProperties()) {
                    if (!"id".equals(p.getName()) && !"seq".equals(p.getName())) {
                        values.add(text(row.get(p.getName())));
                    }
                }
                rows.add(values.toString());
            }
            return rows.toString();
        }
        Object value = v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
        return value == null ? "" : value.toString();
    }
}
