/*
 * Lets the user pick one base-data field of the entity whose key arrives as the custom parameter
 * "mainentity", then hands that field key back to the opening form. beforeBindData stores the
 * entity key and display name in the model. It then creates an empty object of that entity to read
 * its metadata, and collects base-data properties from the header and from each entry's row type
 * into the "selects" combo. registerListener must hook the OK button first, so that click() runs
 * for it. click() returns the chosen key and closes the form, or shows a tip when nothing is
 * chosen.
 */
package kd.scm.adm.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.ORM;

/**
 * @Description:动态表单选择基础资料字段
 */
public class AdmSelectBaseDataNoPlugin extends AbstractFormPlugin {
    /**
     * Combo field whose value is the chosen property key; it is filled in beforeBindData and read
     * in click.
     */
    private static final String SELECT_FIELD = "selects";
    private static final String BT_OK = "btnok";
    private static final String MAIN_ENTITY = "mainentity";
    private static final String SOURCEBILL_KEY = "sourcebillkey";
    private static final String SOURCEBILL_NAME = "sourcebillname";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, clicks on the OK button never reach click() below.
        Button bt = this.getControl(BT_OK);
        bt.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        ComboEdit comboEdit = this.getControl(SELECT_FIELD);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object guestbillid = customParams.get(MAIN_ENTITY);
        // The key is written before the null check, so a missing parameter leaves sourcebillkey
        // null and the combo unfilled.
        this.getModel().setValue(SOURCEBILL_KEY, guestbillid);
        if (Objects.isNull(guestbillid)) {
            return;
        }
        List<ComboItem> data = new ArrayList<>();

        // Only the type of this new object and the row types of its entries are read; no stored
        // data is loaded.
        DynamicObject sourceBillEntity = ORM.create().newDynamicObject(guestbillid.toString());
        this.getModel().setValue(SOURCEBILL_NAME, sourceBillEntity.getDynamicObjectType().getDisplayName());
        DataEntityPropertyCollection baseDataProperties = sourceBillEntity.getDynamicObjectType().getProperties();
        // Only top-level properties and one level of entries are scanned; collections nested
        // inside entry rows are not visited.
        for (IDataEntityProperty baseDataProperty : baseDataProperties) {
            //基础资料类型
            if (baseDataProperty instanceof BasedataProp) {
                // The property key serves as both caption and value, so the user sees keys rather
                // than display names.
                data.add(new ComboItem(new LocaleString(baseDataProperty.getName()), baseDataProperty.getName()));
            } else if (baseDataProperty instanceof EntryProp) {
                DynamicObjectCollection billEntryEntity = sourceBillEntity.getDynamicObjectCollection(baseDataProperty.getName());
                DataEntityPropertyCollection billEntryEntityProperties = billEntryEntity.getDynamicObjectType().getProperties();
                for (IDataEntityProperty billEntryEntityProperty : billEntryEntityProperties) {
                    if (billEntryEntityProperty instanceof BasedataProp) {
                        // Entry fields are added by bare key with no entry prefix, so a header
                        // field "supplier" and an entry field "supplier" give two items with the
                        // same value.
                        data.add(new ComboItem(new LocaleString(billEntryEntityProperty.getName()), billEntryEntityProperty.getName()));
                    }
                }
            }
        }
        // An entity with no base-data fields leaves the combo with an empty list.
        comboEdit.setComboItems(data);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control bt = (Control) evt.getSource();
        String key = bt.getKey();
        if (key.equals(BT_OK)) {
            Object selectsobj = this.getModel().getValue(SELECT_FIELD);
            if (!Objects.isNull(selectsobj)) {
                String selects = selectsobj.toString();
                // The plain key string goes back to the form that opened this one, and this form
                // then closes.
                this.getView().returnDataToParent(selects);
                this.getView().close();
            } else this.getView().showTipNotification(ResManager.loadKDString("请选择一个字段。", "AdmSelectBaseDataNoPlugin_0", "scm-adm-formplugin"));
        }

    }
}
