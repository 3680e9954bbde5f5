/*
 * A dialog for choosing fields of a base-data entity. Before binding, it reads the custom params
 * sourcebasedatano, guestbasedatano and selects. It fills the selects combo with the entity's
 * property names, leaving out id and names ending in _id, shows the entity's display name and
 * restores an earlier choice. The OK button strips one comma from each end of the chosen text,
 * returns it to the parent form and closes. If nothing was chosen, it shows a tip instead.
 */
package kd.scm.adm.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.ORM;

public class AdmSelectBaseDataFieldsPlugin extends AbstractFormPlugin {

  private static final String SELECT_FIELD = "selects";
  private static final String BT_OK = "btnok";

  private static final String BASEDATA_KEY = "basedatakey";

  private static final String BASEDATA_NAME = "basedataname";

  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    Button bt = getControl(BT_OK);
    bt.addClickListener(this);
  }

  @Override
  public void beforeBindData(EventObject e) {
    super.beforeBindData(e);
    ComboEdit comboEdit = getControl(SELECT_FIELD);
    Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
    Object sourcebasedatakey = customParams.get("sourcebasedatano");
    Object basedatakey = customParams.get("guestbasedatano");
    Object selects = customParams.get(SELECT_FIELD);
    // The target key is stored before the checks below, so it is kept even when no source entity
    // is given.
    getModel().setValue(BASEDATA_KEY, basedatakey);
    if (Objects.isNull(sourcebasedatakey)) {
      return;
    }
    List<ComboItem> data = new ArrayList<>();
    String sourcebasedatakeystr = sourcebasedatakey.toString();
    if (StringUtils.isBlank(sourcebasedatakeystr)) {
      return;
    }
    // 回显已选字段
    if (!Objects.isNull(selects)) {
      // The earlier choice is written before the combo gets its items.
      getModel().setValue(SELECT_FIELD, selects.toString());
    }
    // A blank object is created only to read its type's metadata; nothing is saved.
    DynamicObject baseEntity = ORM.create()
        .newDynamicObject(sourcebasedatakeystr);
    getModel().setValue(BASEDATA_NAME, baseEntity.getDynamicObjectType().getDisplayName());
    DataEntityPropertyCollection baseDataProperties = baseEntity.getDynamicObjectType()
        .getProperties();
    for (IDataEntityProperty baseDataProperty : baseDataProperties) {
      // 只取基础资料自己的属性，不去取基础资料子表分录属性
      if (!isBaseDataIdProperty(baseDataProperty.getName()) && !"id".equals(baseDataProperty.getName())) {
        // Caption and value are both the property name.
        data.add(new ComboItem(new LocaleString(baseDataProperty.getName()),
            baseDataProperty.getName()));
      }
    }
    comboEdit.setComboItems(data);
  }

  /**
   * 判断是否以_id 结尾的属性名（基础资料id字段）
   */
  private boolean isBaseDataIdProperty(String propertyName) {
      // Only names longer than three characters are tested, so org_id is excluded, but a property
      // named exactly _id is kept.
      if (propertyName.length() > 3) {
        int lastIndex = propertyName.length();
        String propertyNameSuffix = propertyName.substring(lastIndex - 3, lastIndex);
        if (propertyNameSuffix.equals("_id")) {
          return true;
        }
      }
      return false;
  }

  @Override
  public void click(EventObject evt) {
    super.click(evt);
    Control bt = (Control) evt.getSource();
    String key = bt.getKey();
    if (key.equals(BT_OK)) {
      Object selectsobj = getModel().getValue(SELECT_FIELD);
      // Only null shows the tip; an empty string passes through and is returned as it is.
      if (!Objects.isNull(selectsobj)) {
        String selects = selectsobj.toString();
        // A multi-select value such as ",a,b," becomes "a,b"; a lone "," becomes an empty string,
        // and the blank check keeps charAt from running on it.
        if (StringUtils.isNotBlank(selects) && selects.charAt(0) == ',') {
          selects = selects.substring(1);
        }
        if (StringUtils.isNotBlank(selects) && selects.charAt(selects.length() - 1) == ',') {
          selects = selects.substring(0, selects.length() - 1);
        }
        getView().returnDataToParent(selects);

        getView().close();
      } else {
        getView().showTipNotification(
            ResManager.loadKDString("请选择一个字段。", "AdmSelectBaseDataFieldsPlugin_1", "scm-adm-formplugin", new Object[0]));
      }
    }
  }

}
