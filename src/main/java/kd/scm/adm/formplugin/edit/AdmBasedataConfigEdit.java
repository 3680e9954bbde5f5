/*
 * Lets a user set up, row by row, which basedata field of the chosen bill entity (mainentity) a
 * row uses and which query fields it reads, then fills the row's source basedata type and entry
 * location from that bill's metadata. entryRowClick stores the clicked row in the page cache under
 * "index", and beforeClick and closedCallBack parse that value, so a row must be clicked before
 * either field button is used. beforeClick checks the prerequisites, builds a field map in the
 * page cache through initBaseDataMap and opens a modal selector. closedCallBack writes the choice
 * into the row and calls initEntryConfig.
 */
package kd.scm.adm.formplugin.edit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.TextEdit;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.OpenFormUtil;

/**
 * 供应商档案配置表单插件
 *
 */
public class AdmBasedataConfigEdit extends AbstractBillPlugIn implements RowClickEventListener, HyperLinkClickListener {

    /**
     * Key of the entry grid whose rows hold one mapping each; it also names the entry for
     * current-row and row-entity lookups.
     */
    private static final String KEY_ENTRYENTITY = "entryentity";

    /**
     * 客体数据字段
     */
    private static final String GUESTBASEDATA_NO = "guestbasedatano";

    /**
     * 对象客体数据字段
     */
    private static final String SOURCEBASEDATA_NO = "sourcebasedatano";

    /**
     * 对象客体字段是否是分录字段
     */
    private static final String IS_ENTRYFIELD = "isentryfield";

    /**
     * 对象客体分录标识
     */
    private static final String ENTRY_NO = "entryno";

    /**
     * 查询字段
     */
    private static final String SELECTS = "selects";

    private static final String CUSTOMDATASOURCE = "customdatasource";

    private static final String MAIN_ENTITY = "mainentity";

    /**
     * Names of basedata properties that initBaseDataMap skips, so they never get a page-cache
     * entry and can't be chosen as guest fields through the map; filled once in the static block
     * below and shared by every instance.
     */
    private static Set<String> ignoreField = new HashSet<>();

    static {
        ignoreField.add("creator");
        ignoreField.add("modifier");
        ignoreField.add("lastupdateuser");
        ignoreField.add("auditor");
        ignoreField.add("cfm");
        ignoreField.add("certifiapply");
        ignoreField.add("useorg");
        ignoreField.add("country");
        ignoreField.add("createorg");
        ignoreField.add("bizpartner");
        ignoreField.add("group");
        ignoreField.add("examer");
    }

    @Override
    public void registerListener(EventObject e) {
        // The row listener keeps the current row index; the button listeners on the two text
        // fields send their clicks to beforeClick.
        super.registerListener(e);
        EntryGrid grid = this.getView().getControl(KEY_ENTRYENTITY);
        grid.addRowClickListener(this);
        grid.addHyperClickListener(this);
        TextEdit selects = this.getView().getControl(SELECTS);
        selects.addButtonClickListener(this);
        TextEdit guestbasedatano = this.getView().getControl(GUESTBASEDATA_NO);
        guestbasedatano.addButtonClickListener(this);
    }


    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The action id is the field key that beforeClick passed to CloseCallBack, which picks the
        // branch.
        String actionId = closedCallBackEvent.getActionId();
        if (actionId.equals(SELECTS)) {
            // 查询字段的选择
            StringBuilder selects = new StringBuilder("id");
            Object returnData = closedCallBackEvent.getReturnData();
            String hasselects = this.getPageCache().get("hasselects");
            // Builds the query-field string. With no "hasselects" flag (the row had none), "id,"
            // is prefixed, so a return of "name,number" becomes "id,name,number". With the flag,
            // the return replaces the text as is and the flag is cleared. A null or blank return
            // leaves just "id".
            if (returnData != null && StringUtils.isNotBlank(returnData.toString())) {
                if (StringUtils.isBlank(hasselects)) {
                    // id默认写入
                    selects.append(",");
                    if ("id,".equals(selects.toString())) {
                        selects.append(returnData);
                    }
                } else {
                    selects.delete(0, selects.length());
                    selects.append(returnData);
                    this.getPageCache().remove("hasselects");
                }
            }
            // The row last clicked, as stored by entryRowClick.
            String indexStr = this.getView().getPageCache().get("index");
            int rowIndex = Integer.parseInt(indexStr);
            String changeName = "";
            // The row's current guest field, so initEntryConfig refreshes the source settings
            // after the query fields are saved.
            Object guestbasedatano = this.getModel().getValue("guestbasedatano", rowIndex);
            if (guestbasedatano != null) {
                changeName = guestbasedatano.toString();
            }
            this.getModel().setValue("selects", selects, rowIndex);
            // 根据客体数据初始化对应数据
            initEntryConfig(changeName, rowIndex);
        } else if (actionId.equals(GUESTBASEDATA_NO)) {
            // 客体数据的选择
            Object returnData = closedCallBackEvent.getReturnData();
            String indexStr = this.getView().getPageCache().get("index");
            int rowIndex = Integer.parseInt(indexStr);
            // A null return, as when the selector closes without a choice, leaves the row
            // unchanged.
            if (returnData != null) {
                String changeName = returnData.toString();
                this.getModel().setValue("guestbasedatano", returnData, rowIndex);
                // 根据客体数据初始化对应数据
                initEntryConfig(changeName, rowIndex);
            }
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        // The source field's key picks the branch: the query-field selector or the guest-field
        // selector.
        String fieldKey = ((TextEdit)evt.getSource()).getFieldKey();
        IPageCache pageCache = this.getView().getPageCache();
        if (fieldKey.equals(SELECTS)) {
            String indexStr = this.getView().getPageCache().get("index");
            int index = Integer.parseInt(indexStr);
            Map<String, Object> paramMap = new HashMap<String, Object>(1);
            String sourcebasedatano = this.getModel().getEntryRowEntity("entryentity", index).getString("sourcebasedatano");
            String guestbasedatano = this.getModel().getEntryRowEntity("entryentity", index).getString("guestbasedatano");
            // Query fields can only be picked once both the source basedata and the guest field
            // are set on this row; otherwise the click is cancelled with a tip.
            if (StringUtils.isBlank(sourcebasedatano) || StringUtils.isBlank(guestbasedatano)) {
                this.getView().showTipNotification(ResManager.loadKDString("需要先配置基础资料字段标识。", "AdmBasedataConfigEdit_1", "scm-adm-formplugin"));
                evt.setCancel(true);
                return;
            }
            // Both branches need a bill entity with a number, since the field map and the
            // selectors are built from it.
            DynamicObject mainentity = this.getModel().getDataEntity().getDynamicObject(MAIN_ENTITY);
            if (mainentity == null || StringUtils.isBlank(mainentity.getString("number"))) {
                this.getView().showTipNotification(ResManager.loadKDString("需要先配置单据实体。", "AdmBasedataConfigEdit_2", "scm-adm-formplugin"));
                evt.setCancel(true);
                return;
            }
            String number = mainentity.getString("number");
            // 初始化
            if (pageCache.get("init") == null) {
                // The field map is built once per "init" flag; propertyChanged writes null for
                // "init" when mainentity changes, so the next click rebuilds it.
                initBaseDataMap(number);
            }
            // 获取当前分录的查询字段
            String selects = this.getModel().getEntryEntity("entryentity").get(index).get(SELECTS).toString();
            // The flag tells closedCallBack to replace the existing text instead of prefixing
            // "id".
            if (StringUtils.isNotBlank(selects)) {
                this.getPageCache().put("hasselects", "true");
            } else {
                this.getPageCache().remove("hasselects");
            }
            paramMap.put(SELECTS, selects);
            paramMap.put(SOURCEBASEDATA_NO, sourcebasedatano);
            paramMap.put(GUESTBASEDATA_NO, guestbasedatano);
            // The field key is passed as the callback action id so closedCallBack can route the
            // result.
            OpenFormUtil.openDynamicPage(this.getView(), "adm_selectbasedatafields", ShowType.Modal, paramMap,
                new CloseCallBack(this, fieldKey));
        } else if (fieldKey.equals(GUESTBASEDATA_NO)) {
            // 客体数据的选择
            Map<String, Object> paramMap = new HashMap<String, Object>(1);
            DynamicObject mainentity = this.getModel().getDataEntity().getDynamicObject(MAIN_ENTITY);
            if (mainentity == null || StringUtils.isBlank(mainentity.getString("number"))) {
                this.getView().showTipNotification(ResManager.loadKDString("需要先配置单据实体。", "AdmBasedataConfigEdit_2", "scm-adm-formplugin"));
                evt.setCancel(true);
                return;
            }
            String number = mainentity.getString("number");
            // 初始化
            if (pageCache.get("init") == null) {
                initBaseDataMap(number);
            }
            // The guest-field selector only gets the bill entity number.
            paramMap.put(MAIN_ENTITY, number);
            OpenFormUtil.openDynamicPage(this.getView(), "adm_selectbasedatano", ShowType.Modal, paramMap,
                new CloseCallBack(this, fieldKey));
        }

    }

    /**
     * 初始化单据下基础资料字段映射
     */
    private void initBaseDataMap(String number) {
        // Fills the page cache with one entry per basedata field of the bill: header fields map to
        // "", and fields inside an entry map to that entry's name. A field "material" in entry
        // "billentry" is stored as material → billentry. Only one level of entries is scanned, and
        // a name found in several places keeps the last value written.
        IPageCache pageCache = this.getView().getPageCache();
        // 初始化标识
        pageCache.put("init", "true");
        // A new empty object of the bill entity, used only to read its property metadata.
        DynamicObject billObj = BusinessDataServiceHelper.newDynamicObject(number);
        DataEntityPropertyCollection properties =
            billObj.getDynamicObjectType().getProperties();
        for (IDataEntityProperty property : properties) {
            String name = property.getName();
            if (property instanceof BasedataProp) {
                if (ignoreField.contains(name)) {
                    continue;
                }
                pageCache.put(name, "");
            } else if (property instanceof EntryProp) {
                DynamicObjectCollection dyoc = billObj.getDynamicObjectCollection(name);
                DataEntityPropertyCollection dyocProperties =
                    dyoc.getDynamicObjectType().getProperties();
                for (IDataEntityProperty dyocProperty : dyocProperties) {
                    String dyocName = dyocProperty.getName();
                    if (dyocProperty instanceof BasedataProp) {
                        if (ignoreField.contains(dyocName)) {
                            continue;
                        }
                        pageCache.put(dyocName, name);
                    }
                }
            }
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        int rowIndex = evt.getRow();
        // Stored as text because the page cache holds strings; beforeClick and closedCallBack
        // parse it back.
        this.getView().getPageCache().put("index", rowIndex + "");
    }

    /**
     * 单据字段修改监听
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String changeField = e.getProperty().getName();
        // Works on the grid's current row, which may differ from the "index" kept from the last
        // row click.
        int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
        // 查询字段变动，客体字段变动
        Object changeValue = this.getModel().getValue(changeField, rowIndex);
        String changeName = changeValue == null ? "" : changeValue.toString();
        // 清除分录中的对象客体字段
        if (!changeField.equals(SELECTS) && !changeField.equals(CUSTOMDATASOURCE) && StringUtils.isBlank(changeName)) {
            this.getModel().setValue("sourcebasedatano", null, rowIndex);
            this.getModel().setValue("isentryfield", false, rowIndex);
            this.getModel().setValue("entryno", null, rowIndex);
            this.getModel().setValue("selects", null, rowIndex);
            this.getModel().setValue("customdatasource", null, rowIndex);
            this.getView().updateView();
        } else if (changeField.equals("mainentity")) {
            this.getView().getPageCache().put("init", null);
        } else if (this.getView().getPageCache().get(changeName) != null) {
            // 根据客体基础资料重新设置
            initEntryConfig(changeName, rowIndex);
        }

    }

    /**
     * Sets the row's entryno, isentryfield and sourcebasedatano from the property that changeName
     * names in the bill metadata, using the page-cache field map to tell header fields from entry
     * fields.
     */
    private void initEntryConfig(String changeName, int rowIndex) {
        // 根据客体数据初始化对应的对象分录配置信息
        if (StringUtils.isBlank(changeName)) {
            // A blank guest field leaves the row as it is.
            return;
        }
        String baseDataName = "";
        // 获取单据实体
        String entryName = this.getView().getPageCache().get(changeName);
        DynamicObject mainentity = this.getModel().getDataEntity().getDynamicObject(MAIN_ENTITY);
        if (mainentity == null || StringUtils.isBlank(mainentity.getString("number"))) {
            this.getView().showTipNotification(ResManager.loadKDString("需要先配置单据实体。", "AdmBasedataConfigEdit_2", "scm-adm-formplugin"));
            return;
        }
        String number = mainentity.getString("number");
        DynamicObject billObj = BusinessDataServiceHelper.newDynamicObject(number);
        // 基础资料对象
        if (StringUtils.isBlank(entryName)) {
            // Header field: no entry and not an entry field; the source basedata is the base
            // entity id of the header property.
            this.getModel().setValue("entryno", "", rowIndex);
            this.getModel().setValue("isentryfield", false, rowIndex);
            DynamicProperty property = billObj.getDynamicObjectType().getProperty(changeName);
            baseDataName = ((BasedataProp)property).getBaseEntityId();
            this.getModel().beginInit();
            this.getModel().setValue(SOURCEBASEDATA_NO, baseDataName, rowIndex);
            this.getModel().endInit();
        } else {
            // Entry field: the entry name is stored, and the property is looked up in that entry's
            // type to get its base entity id.
            this.getModel().setValue("entryno", entryName, rowIndex);
            this.getModel().setValue("isentryfield", true, rowIndex);
            DynamicProperty property =
                billObj.getDynamicObjectCollection(entryName).getDynamicObjectType().getProperty(changeName);
            baseDataName = ((BasedataProp)property).getBaseEntityId();
            this.getModel().setValue(SOURCEBASEDATA_NO, baseDataName, rowIndex);
        }
        // Refreshes the view so the changed row values show.
        this.getView().updateView();
    }
}
