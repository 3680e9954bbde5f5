package kd.scm.adm.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Input rules of the supplier registration forms.
 */
public class BusinessRulesServiceUtils {

    /**
     * After the company name (or another field) was entered with a new value: when a supplier
     * (bd_supplier) of the form's company "name" is already kept, its fields that the form also
     * has fill those still empty on the form.
     *
     * @param oldValue the value before the change; nothing happens when it is unchanged
     */
    public static void input(IFormView view, IDataModel model, String propertyName, Object oldValue) {
        Object value = model.getValue(propertyName);
        String name = model.getDataEntity().getString("name");
        if (value == null || value.equals(oldValue) || StringUtils.isBlank(name)) {
            return;
        }
        DynamicObject supplier = BusinessDataServiceHelper.loadSingle("bd_supplier", "id",
                new QFilter[]{new QFilter("name", "=", name)});
        if (supplier == null) {
            return;
        }
        DataEntityPropertyCollection formFields = model.getDataEntityType().getProperties();
        for (IDataEntityProperty property : supplier.getDynamicObjectType().getProperties()) {
            String key = property.getName();
            if ("id".equals(key) || property instanceof EntryProp || formFields.get(key) == null
                    || StringUtils.isNotBlank(model.getValue(key))) {
                continue;
            }
            model.setValue(key, supplier.get(key));
        }
        view.updateView();
    }
}
