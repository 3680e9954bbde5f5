package kd.scm.adm.formplugin;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** What the tests do as the host: save records and open forms with their plug-ins. */
public final class TestHost {
    private TestHost() {
    }

    /** Saves a new record of the entity with the given field/value pairs. */
    public static DynamicObject save(String entity, Object... pairs) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < pairs.length; i += 2) {
            obj.set((String) pairs[i], pairs[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    /** Opens a form with new data. */
    public static FormView open(String formId, AbstractFormPlugin... plugins) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        return FormView.open(param, plugins);
    }

    /** Opens a bill form on the stored record with this pk. */
    public static FormView openBill(String formId, Object pk, AbstractFormPlugin... plugins) {
        BillShowParameter param = new BillShowParameter();
        param.setFormId(formId);
        param.setPkId(pk);
        return FormView.open(param, plugins);
    }
}
