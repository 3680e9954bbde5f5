/*
 * Shows the records of a base-data entity, named by the "basedatakey" show parameter, in a paged
 * entry grid whose columns are built at runtime, and returns the id of one chosen record to the
 * parent form. init asks GuestBaseDataUtil for the configured query selects, turns each one into a
 * "basedata_" column key, and caches that list in the page cache. On later requests the list is
 * read back from the cache and only the combo and base-data maps are rebuilt from entity metadata.
 * One key list drives the runtime entity properties (getEntityType), the column layout and
 * controls (createDynamicEntryAp), and the paging grid swapped in by onGetControl. The OK button,
 * or a click on the number hyperlink, closes the form and returns one id.
 */
package kd.scm.adm.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.orm.ORM;
import kd.scm.adm.service.guest.GuestBaseDataUtil;

public class AdmGuestBaseDataDyEdit extends AbstractFormPlugin implements ClickListener,SearchEnterListener,RowClickEventListener,HyperLinkClickListener {

    /**
     * Key of both the entry entity and its grid control; the dynamic properties, the columns and
     * the replacement grid are all attached under it.
     */
    private static final String KEY_ENTRYENTITY = "entryentity";
    private static final String SEARCHTEXT = "searchtext";
    private static final String SEARCHFIELDS = "searchfields";
    private static final String BASEDATA_PREFIX = "basedata_";
    private static final String BASEDATA_KEY = "basedatakey";

    /**
     * Column keys in display order, each "basedata_" plus a field name from the query selects; it
     * stays empty until init or the page-cache restore fills it.
     */
    private List<String> fieldKeyList = new ArrayList<>();
    /**
     * Maps a prefixed column key to the combo items of that entity field; it is null until
     * initComFieldsMap runs with a non-blank entity key.
     */
    private HashMap<String,List<ValueMapItem>> comboFieldsMap = null;
    /**
     * Maps a prefixed column key to the id of the base entity that field references; it is filled
     * the same way as comboFieldsMap.
     */
    private HashMap<String,String> baseDataFieldsMap = null;


    /**
     * The entered text is written to the page cache on every search, so a blank search also
     * replaces earlier text; the view is then refreshed.
     */
    @Override
    public void search(SearchEnterEvent searchEnterEvent){
        String searchtext = searchEnterEvent.getText();
        List<Map<String, Object>> searchFields = searchEnterEvent.getSearchFields();
        this.getView().getPageCache().put(SEARCHTEXT, searchtext);
        // Search fields are cached as JSON only together with non-blank text; otherwise the fields
        // cached earlier stay in place.
        if (StringUtils.isNotBlank(searchtext) && searchFields != null) {
            // 将值序列化后缓存到pagecache去
            String searchfields = SerializationUtils.toJsonString(searchFields);
            this.getView().getPageCache().put(SEARCHFIELDS, searchfields);
        }
        this.getView().updateView();
    }

    /**
     * Builds a new map from a new empty instance of the named entity and keys each combo property
     * as "basedata_" plus its name, so field "status" becomes "basedata_status"; the field is set
     * only after the loop, and a blank entity key leaves it unchanged.
     */
    private void initComFieldsMap(FormShowParameter parameter){
        String basedatakey = parameter.getCustomParam(BASEDATA_KEY).toString();
        if (StringUtils.isBlank(basedatakey)){
            return;
        }
        HashMap<String, List<ValueMapItem>> tmpComboFieldsMap = new HashMap<>(10);
        DynamicObject billObj = ORM.create().newDynamicObject(basedatakey);
        DataEntityPropertyCollection properties = billObj.getDynamicObjectType().getProperties();
        // Only header-level properties are scanned, so combo fields that sit inside entries are
        // not mapped and later become text columns.
        for (IDataEntityProperty property : properties) {
            if (property instanceof ComboProp) {
                List<ValueMapItem> comboItems = ((ComboProp) property).getComboItems();
                tmpComboFieldsMap.put(BASEDATA_PREFIX+property.getName(),comboItems);
            }
        }
        comboFieldsMap = tmpComboFieldsMap;
    }
    /**
     * Walks the properties the same way as initComFieldsMap, but records each base-data property's
     * referenced entity id, which becomes the target entity of that column's BasedataField and
     * BasedataProp.
     */
    private void initBaseDataFieldMap(FormShowParameter parameter){
        String basedatakey = parameter.getCustomParam(BASEDATA_KEY).toString();
        if (StringUtils.isBlank(basedatakey)){
            return;
        }
        HashMap<String, String> tmpBaseDataFieldsMap = new HashMap<>(10);
        DynamicObject billObj = ORM.create().newDynamicObject(basedatakey);
        DataEntityPropertyCollection properties = billObj.getDynamicObjectType().getProperties();
        for (IDataEntityProperty property : properties) {
            if (property instanceof BasedataProp) {
                tmpBaseDataFieldsMap.put(BASEDATA_PREFIX+property.getName(),((BasedataProp) property).getBaseEntityId());
            }
        }
        baseDataFieldsMap = tmpBaseDataFieldsMap;
    }

    /**
     * Supplies client metadata for the custom "entryentity" control. init runs first so that the
     * field list and maps exist, and only the "columns" part of the generated entry layout is sent
     * under the grid's id.
     */
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        init((FormShowParameter) e.getSource());
        String basedatakey =  ((FormShowParameter) e.getSource()).getCustomParams().get(BASEDATA_KEY).toString();
        EntryAp entryAp = createDynamicEntryAp(basedatakey);
        Map<String, Object> mapEntry = new HashMap<>();
        mapEntry.put("id",KEY_ENTRYENTITY);
        mapEntry.put("columns",entryAp.createControl().get("columns"));
        e.getItems().add(mapEntry);
    }

    //加载标题名称
    private void setLabelName(){
        // The optional "displayName" show parameter replaces the "labelap" text; without it the
        // label keeps its designed text.
        Object displayName = this.getView().getFormShowParameter().getCustomParam("displayName");
        if(displayName != null){
            Label labelap = this.getControl("labelap");
            labelap.setText(displayName.toString());
        }
    }

    /**
     * Builds the entry layout with one column per key in fieldKeyList, in list order. It reads
     * comboFieldsMap and baseDataFieldsMap, so the init methods must have run first.
     */
    private EntryAp createDynamicEntryAp(String basedatakey){

        /**界面元素创建**/
        EntryAp entryAp = new EntryAp();
        entryAp.setKey("entryap");
        entryAp.setOrderAndFilter(1);
        List<EntryFieldAp> fieldApList = new ArrayList<>(10);

        DynamicObject billObj = ORM.create().newDynamicObject(basedatakey);
        List<String> entryName = new ArrayList<>(10);

        DataEntityPropertyCollection properties = billObj.getDynamicObjectType().getProperties();
        // Entry names are gathered so that a field missing from the header can be looked up in the
        // entry collections.
        for (IDataEntityProperty property : properties) {
            if (property instanceof EntryProp) {
                entryName.add(property.getName());
            }
        }

        Set<String> comboKeySet = comboFieldsMap.keySet();
        Set<String> basedatakeySet = baseDataFieldsMap.keySet();
        for (String fieldKey : fieldKeyList) {
            // Splits only at the first underscore, so "basedata_number" gives "number" and a key
            // such as "basedata_entry_qty" keeps "entry_qty".
            String key = fieldKey.split("_",2)[1];
            LocaleString fieldDisplayName = null;
            IDataEntityProperty property = billObj.getDynamicObjectType().getProperties().get(key);
            // The id column gets the literal caption "id" without a property lookup; a field found
            // neither in the header nor in any entry keeps a null caption.
            if(key.equals("id")){
                fieldDisplayName = new LocaleString("id");
            }else if(property == null){
                // 表头没有该字段时，到分录中查找
                for (String entry : entryName) {
                    DynamicObjectCollection billEntry = billObj.getDynamicObjectCollection(entry);
                    IDataEntityProperty entryProperty = billEntry.getDynamicObjectType().getProperties().get(key);
                    // The first entry that declares the field supplies the caption.
                    if(entryProperty != null){
                        fieldDisplayName = entryProperty.getDisplayName();
                        break;
                    }
                }
            } else {
                fieldDisplayName = property.getDisplayName();
            }

            EntryFieldAp fieldAp = new EntryFieldAp();
            fieldAp.setId(fieldKey);
            fieldAp.setKey(fieldKey);
            fieldAp.setName(fieldDisplayName);
            // Each column is locked in the new, view, submit and audit states, so its cells cannot
            // be edited there.
            fieldAp.setLock("new,view,submit,audit");
            fieldAp.setFireUpdEvt(true);

            // The number column is rendered as a hyperlink; hyperLinkClick returns the clicked row
            // only for this column.
            if(fieldKey.equals(BASEDATA_PREFIX+"number")){
                fieldAp.setHyperlink(true);
            }
            // The id column is still built and bound, because returnData reads basedata_id from
            // the row; it only gets an empty visibility setting.
            if(fieldKey.equals(BASEDATA_PREFIX+"id")){
                fieldAp.setVisible("");
            }
            fieldAp.setVoucherEditor(false);

            // Combo items are copied into new ComboItems numbered from 0 in the entity's order,
            // keeping each item's caption and value; three items get the indices 0, 1 and 2.
            if(comboKeySet.contains(fieldKey)){
                ComboField comboField = new ComboField();
                comboField.setId(fieldKey);
                comboField.setKey(fieldKey);
                List<ComboItem> comboItemList = new ArrayList<>(10);
                List<ValueMapItem> comboItems = comboFieldsMap.get(fieldKey);
                int index = 0;
                for (int i = 0; i < comboItems.size(); i++) {
                    LocaleString name = comboItems.get(i).getName();
                    String value = comboItems.get(i).getValue();
                    ComboItem newComboItem = new ComboItem(index++, name, value);
                    comboItemList.add(newComboItem);
                }
                comboField.setItems(comboItemList);
                fieldAp.setField(comboField);
                fieldApList.add(fieldAp);
            }else if(basedatakeySet.contains(fieldKey)){
                BasedataField basedataField = new BasedataField();
                basedataField.setId(fieldKey);
                basedataField.setKey(fieldKey);
                basedataField.setViewDetail(false);
                basedataField.setBaseEntityId(baseDataFieldsMap.get(fieldKey));
                basedataField.setDisplayProp("name");
                fieldAp.setField(basedataField);
                fieldApList.add(fieldAp);
            }
            else{
                TextField field = new TextField();
                field.setId(fieldKey);
                field.setKey(fieldKey);
                fieldAp.setField(field);
                fieldApList.add(fieldAp);
            }
        }
        entryAp.getItems().addAll(fieldApList);
        return entryAp;
    }

    /**
     * The entity type must carry a property for every column, so the field list and both maps are
     * restored or initialized here before any property is registered.
     */
    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
        String fieldKeyListstr = this.getPageCache().get("fieldKeyList");
        //缓存中已有字段列表
        if(fieldKeyListstr!=null){
            initComFieldsMap(this.getView().getFormShowParameter());
            initBaseDataFieldMap(this.getView().getFormShowParameter());
            fieldKeyList = (List<String>) SerializationUtils.fromJsonString(fieldKeyListstr,List.class);
        }else{
            //首次加载时初始化字段列表
            this.init(this.getView().getFormShowParameter());
        }

        MainEntityType oldMainType = e.getOriginalEntityType();
        MainEntityType newMainType = null;
        // Dynamic properties are added to a clone of the original type, and the clone is handed
        // back through setNewEntityType; a failed clone is rethrown as a KDException.
        try {
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            throw new KDException(exp, new ErrorCode("LoadCustomControlMetasSample",
                    exp.getMessage()));
        }
        // 注册动态属性项
        registDynamicProps(newMainType);
        //重新设置实体
        e.setNewEntityType(newMainType);
    }

    /**
     * Builds the runtime column controls again from the same layout, appends them to the grid and
     * then applies the optional title.
     */
    @Override
    public void beforeBindData(EventObject e) {
        IFormView view = this.getView();

        /**界面元素创建**/
        String basedatakey = this.getView().getFormShowParameter().getCustomParams().get(BASEDATA_KEY).toString();
        EntryAp dynamicEntryAp = createDynamicEntryAp(basedatakey);
        EntryGrid entryGrid = this.getView().getControl(KEY_ENTRYENTITY);
        // buildRuntimeControl yields the entry as a container whose children are the per-column
        // field edits; each one is bound to this view before it is added.
        List<Control> fieldEdits = ((Container) dynamicEntryAp.buildRuntimeControl()).getItems();
        for (Control fieldEdit : fieldEdits) {
            fieldEdit.setView(view);
            entryGrid.getItems().add(fieldEdit);
        }
        //设置标题名称
        setLabelName();
    }



    /**
     * Fills the first page: rows from index 0, as many as the grid's page size, loaded by
     * AdmGuestBaseDataHelper for the current column keys.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // 获取当前页的值
        int startRowIndex = 0;
        EntryGrid entryGrid = this.getView().getControl(KEY_ENTRYENTITY);
        int pageRows = entryGrid.getPageRow();
        AdmGuestBaseDataHelper helper = new AdmGuestBaseDataHelper();
        helper.setEntryData(fieldKeyList, this.getView(), this.getModel(), startRowIndex, pageRows);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        EntryGrid entryGrid = this.getView().getControl(KEY_ENTRYENTITY);
        // Puts the pager back on page 1 after binding.
        entryGrid.setPageIndex(1);
    }

    /**
     * Runs on every request and prepares the field list before the columns are built, because
     * createDynamicEntryAp reads the list and both maps.
     */
    @Override
    public void initialize() {
        super.initialize();
        //当加载自定义控件，用到Grid时需要addCustomControls
        this.getView().addCustomControls(new String[]{KEY_ENTRYENTITY});

        // 在下拉字段生效之前调用
        String fieldKeyListstr = this.getPageCache().get("fieldKeyList");
        //缓存中已有字段列表
        if(fieldKeyListstr!=null){
            initComFieldsMap(this.getView().getFormShowParameter());
            initBaseDataFieldMap(this.getView().getFormShowParameter());
            fieldKeyList = (List<String>) SerializationUtils.fromJsonString(fieldKeyListstr,List.class);
        }else{
            //首次加载时初始化字段列表
            this.init(this.getView().getFormShowParameter());
        }

        /**界面元素创建**/
        String basedatakey = this.getView().getFormShowParameter().getCustomParams().get(BASEDATA_KEY).toString();
        EntryAp dynamicEntryAp = createDynamicEntryAp(basedatakey);
        EntryGrid entryGrid = this.getView().getControl(KEY_ENTRYENTITY);
        List<Control> fieldEdits = ((Container) dynamicEntryAp.buildRuntimeControl()).getItems();
        for (Control fieldEdit : fieldEdits) {
            fieldEdit.setView(this.getView());
            entryGrid.getItems().add(fieldEdit);

        }
        // The new column controls are entered in the view's control index next to being added to
        // the grid.
        this.getView().createControlIndex(fieldEdits);

        //获取控件添加事件
        Button bt = this.getControl("btnok");
        bt.addClickListener(this);
        entryGrid.addHyperClickListener(this);

        //获取查询控件并添加事件
        Search search = this.getControl("searchap");
        search.addEnterListener(this);
    }

    /**
     * Registers one entry property per column key. Each key is classified the same way
     * createDynamicEntryAp classifies it: combo first, then base data, then text, so every column
     * field has a property of the matching kind.
     */
    private void registDynamicProps(MainEntityType newMainType) {
        EntryType entryType = (EntryType) newMainType.getAllEntities().get(KEY_ENTRYENTITY);
        List<ValueMapItem> comboItems = null;
        Set<String> comboKeySet = this.comboFieldsMap.keySet();
        Set<String> basedatakeySet = this.baseDataFieldsMap.keySet();
        for (String fieldKey : fieldKeyList) {
            if (comboKeySet.contains(fieldKey)){
                ComboProp comboProp = new ComboProp();
                comboItems = comboFieldsMap.get(fieldKey);
                comboProp.setComboItems(comboItems);
                comboProp.setName(fieldKey);
                comboProp.setDisplayName(new LocaleString(fieldKey));
                // setDbIgnore(true) and an empty alias keep the property out of database mapping,
                // so its values live only in the form model.
                comboProp.setDbIgnore(true);
                comboProp.setAlias("");
                entryType.registerSimpleProperty(comboProp);
            }else if(basedatakeySet.contains(fieldKey)){
                BasedataProp basedataProp = new BasedataProp();
                basedataProp.setName(fieldKey);
                // The complex type comes from a new empty object of the referenced entity, and
                // that type's display name also becomes the property caption.
                DynamicObject dynamicObject = getNewDynamicObject(fieldKey);
                basedataProp.setComplexType(dynamicObject.getDynamicObjectType());
                basedataProp.setBaseEntityId(baseDataFieldsMap.get(fieldKey));
                basedataProp.setDisplayName(dynamicObject.getDynamicObjectType().getDisplayName());
                basedataProp.setDbIgnore(true);
                basedataProp.setAlias("");
                entryType.registerComplexProperty(basedataProp);
            }else {
                TextProp textProp = new TextProp();
                textProp.setName(fieldKey);
                textProp.setDisplayName(new LocaleString(fieldKey));
                textProp.setDbIgnore(true);
                textProp.setAlias("");
                entryType.registerSimpleProperty(textProp);
            }
        }
    }

    private DynamicObject getNewDynamicObject(String fieldKey){
        return ORM.create().newDynamicObject(baseDataFieldsMap.get(fieldKey));
    }

    /**
     * Replaces the designed grid with AdmGuestBaseDataEntryGridControl, which carries the field
     * list and show parameter and loads data one page at a time.
     */
    public void onGetControl(OnGetControlArgs e) {
        if (KEY_ENTRYENTITY.equals(e.getKey())){
            FormShowParameter parameter = this.getView().getFormShowParameter();
            AdmGuestBaseDataEntryGridControl entryGrid = new AdmGuestBaseDataEntryGridControl();
            entryGrid.setFieldKeyList(this.fieldKeyList);
            entryGrid.setParameter(parameter);
            entryGrid.setView(this.getView());
            entryGrid.setKey(KEY_ENTRYENTITY);
            entryGrid.setEntryKey(KEY_ENTRYENTITY);
            entryGrid.setSplitPage(true);

            Control oldGrid = e.getControl();
            // When the event carries no control, the form tree is searched; the old grid's column
            // items are copied over so that the replacement keeps the dynamically added columns.
            if (oldGrid == null) {
                oldGrid = findControl(KEY_ENTRYENTITY);
            }
            if (oldGrid instanceof EntryGrid) {
                entryGrid.getItems().addAll(((EntryGrid)oldGrid).getItems());
            }

            // 替换成新的
            e.setControl(entryGrid);
        }
    }

    private Control findControl(String key) {
        FormRoot root = (FormRoot) this.getView().getRootControl();
        return findControl(key, root.getItems());
    }

    /**
     * Depth-first search through nested containers; it returns the first control whose key
     * matches, or null.
     */
    private Control findControl(String key, List<Control> items) {
        for (Control ctl : items) {
            if (StringUtils.equals(key, ctl.getKey())) {
                return ctl;
            }
            if (ctl instanceof Container) {
                Control subCtl = findControl(key, ((Container) ctl).getItems());
                if (subCtl != null) {
                    return subCtl;
                }
            }
        }
        return null;
    }

    /**
     * Resets the field list and rebuilds both maps, then reads the column list from the guest
     * base-data configuration of the given bill.
     */
    private void init(FormShowParameter parameter) {
        fieldKeyList.clear();
        //下拉字段映射
        initComFieldsMap(parameter);
        //基础资料字段映射
        initBaseDataFieldMap(parameter);
        Object guestbasedataid = parameter.getCustomParam("guestbasedataid");
        Object bill = parameter.getCustomParam("bill");
        // Without "guestbasedataid" or "bill" the list stays empty and nothing is written to the
        // page cache.
        if (guestbasedataid == null || bill == null) {
            return;
        }
        GuestBaseDataUtil.Result params = new GuestBaseDataUtil.Result();
        GuestBaseDataUtil.Result result = GuestBaseDataUtil.queryBaseDataConfig(bill.toString(), guestbasedataid.toString(), params);
        if (result != null) {
            String selects = result.getQuerySelects();
            if (StringUtils.isNotBlank(selects)) {
                // The selects are split on commas and each is prefixed, so "id,number,name"
                // becomes basedata_id, basedata_number and basedata_name.
                String[] splitSelect = selects.split(",");
                for (String select : splitSelect) {
                    String fieldKey = BASEDATA_PREFIX + select;
                    this.fieldKeyList.add(fieldKey);
                }
            }
        }
        // 将字段列表放进缓存
        if (this.getPageCache() != null) {
            this.getPageCache().put("fieldKeyList", SerializationUtils.toJsonString(fieldKeyList));
        }
    }


    /**
     * Only the "btnok" button returns data; every other click goes only to the superclass handler.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control bt = (Control) evt.getSource();
        String key = bt.getKey();
        if (key.equals("btnok")) {
            returnData2Parent();
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        int rowIndex = hyperLinkClickEvent.getRowIndex();
        String fieldName = hyperLinkClickEvent.getFieldName();
        // Only clicks in the number column return data.
        if(fieldName.equals(BASEDATA_PREFIX+"number")){
            returnData2Parent(rowIndex);
        }
    }

    private void returnData2Parent() {
        EntryGrid control = this.getControl(KEY_ENTRYENTITY);
        int[] selectRows = control.getSelectRows();
        // With no selection nothing happens and the form stays open; when several rows are
        // selected, only the first is returned.
        if (selectRows == null || selectRows.length <= 0) {
            return;
        }
        returnData(selectRows[0]);
    }

    private void returnData2Parent(int rowIndex) {
        returnData(rowIndex);
    }

    private void returnData(int rowIndex) {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        EntryGrid entryGrid = this.getControl(KEY_ENTRYENTITY);
        int pagerows = entryGrid.getPageRow();

        // The model holds only the current page's rows, because onFetchPageData clears and refills
        // them, so the row index is taken modulo the page size; with 10 rows per page, row 23 maps
        // to entry 3.
        DynamicObject entry = dataEntity.getDynamicObjectCollection(KEY_ENTRYENTITY).get(rowIndex % pagerows);
        List<Object> ids = new ArrayList<>(1);
        // Only the record's basedata_id is sent to the parent, as a one-element list, and the form
        // then closes.
        ids.add(entry.get("basedata_id"));
        this.getView().returnDataToParent(ids);
        this.getView().close();
    }
}
