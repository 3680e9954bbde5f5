/*
 * Replaces the standard F7 lookup on configured base data fields with the modal list page
 * "adm_listf7tpl" and writes the chosen value back. beforeBindData puts the configured field keys
 * into the page cache. registerListener attaches this plugin to every cached key whose control is
 * a base data edit. beforeF7Select opens the popup with a callback whose action id is the field
 * key. closedCallBack sets the first returned value on the header field, or on the row saved in
 * the page cache when the field sits in an entry. The "entryField" and "row" cache entries carry
 * that choice across the popup.
 */
package kd.scm.adm.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.adm.service.guest.AdmGuestBasedataService;
import kd.scm.common.util.OpenFormUtil;

public class AdmGuestOpenBaseDataSuperPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {

    /**
     * Maps each base data field found inside an entry to that entry's name. It is filled by
     * initEntryBaseDataMap and used only to decide between header and entry.
     */
    protected Map<String, String> entryField = new HashMap<>();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        AdmGuestBasedataService admGuestBasedataService = new AdmGuestBasedataService();
        String billName = this.getModel().getDataEntity().getDynamicObjectType().getName();
        Map<String, String> guestFields = admGuestBasedataService.queryPbdBasedataconfig(billName);
        // Every returned entry goes into the page cache. Its keys later decide which controls get
        // the listener and which callbacks are handled.
        if(guestFields.size()>0){
            this.getView().getPageCache().put(guestFields);
        }
    }

    /**
     * Builds an empty bill of the given type only to read its metadata. Each base data property
     * inside each entry is recorded against the entry name. A field name found in two entries
     * keeps the last one.
     */
    private void initEntryBaseDataMap(String billName) {

        DynamicObject billObj = ORM.create().newDynamicObject(billName);
        DataEntityPropertyCollection properties = billObj.getDynamicObjectType().getProperties();
        for(IDataEntityProperty property : properties){
            String name = property.getName();
            if (property instanceof EntryProp) {

                DynamicObjectCollection dyoc = billObj.getDynamicObjectCollection(name);
                DataEntityPropertyCollection dyocProperties = dyoc.getDynamicObjectType().getProperties();
                for (IDataEntityProperty dyocProperty : dyocProperties) {
                    String dyocName = dyocProperty.getName();
                    if (dyocProperty instanceof BasedataProp) {
                        entryField.put(dyocName, name);
                    }
                }
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        IPageCache pageCache = this.getView().getPageCache();
        Map<String, String> param = pageCache.getAll();
        Set<String> keySet = param.keySet();
        // Every page-cache key is tried as a control key, and keys without a base data edit
        // control are skipped.
        if(!CollectionUtils.isEmpty(keySet)){
            for(String guestbasedataid : keySet){
                if(StringUtils.isNotEmpty(guestbasedataid)){
                    Control guestfieldEdit = this.getView().getControl(guestbasedataid);
                    if(Objects.nonNull(guestfieldEdit)&&guestfieldEdit instanceof BasedataEdit){
                        BasedataEdit basedataEdit = (BasedataEdit)guestfieldEdit;
                        basedataEdit.addBeforeF7SelectListener(this);
                    }
                }
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

        String name = this.getModel().getDataEntity().getDynamicObjectType().getName();
        initEntryBaseDataMap(name);
        String key = beforeF7SelectEvent.getProperty().getName();
        IPageCache pageCache = this.getView().getPageCache();
        Map<String, String> param = pageCache.getAll();
        String sourceMethod = beforeF7SelectEvent.getSourceMethod();
        // Only a click or a lookup list may proceed. Any other source clears the field and cancels
        // the lookup, so values come only through the popup.
        if(!sourceMethod.equals("click")&&!sourceMethod.equals("getLookUpList")) {
            this.getModel().setValue(key, null);
            beforeF7SelectEvent.setCancel(true);
            return;
        }

        if(param.size()>0&&param.containsKey(key)){
            // The flag from an earlier popup is cleared first, so a header field never inherits an
            // entry flag.
            pageCache.remove("entryField");
            if (entryField.containsKey(key)) {
                pageCache.put("entryField", "true");
            }
            // "guestbasedataid" and "bill" are the custom-param names that
            // AdmGuestBaseDataHelper.getGuestBaseDataResult reads.
            Map<String, Object> paramMap = new HashMap<>(1);
            String billName = this.getModel().getDataEntity().getDynamicObjectType().getName();
            paramMap.put("guestbasedataid",key);
            paramMap.put("bill",billName);
            LocaleString displayName = null;

            // Finds the audited (status "C"), enabled configuration row that links this guest
            // field to a source base data for this bill. Without one, the event is not cancelled
            // and the standard F7 runs.
            DynamicObject adm_basedataconfig = QueryServiceHelper.queryOne("adm_basedataconfig",
                   "entryentity.sourcebasedatano,entryentity.selects",
                    new QFilter[]{new QFilter("entryentity.guestbasedatano","=",key)
                            .and("billstatus","=","C").and("entryentity.enable","=","1").and("mainentity.number","=",billName)});

            if(adm_basedataconfig!=null){

                String basedatakey = adm_basedataconfig.getString("entryentity.sourcebasedatano");
                paramMap.put("basedatakey",basedatakey);
                paramMap.put("selects",adm_basedataconfig.getString("entryentity.selects"));

                DynamicObject billObj = ORM.create().newDynamicObject(basedatakey);
                if(billObj!=null){
                    displayName = billObj.getDynamicObjectType().getDisplayName();
                }
                if(displayName!=null){
                    paramMap.put("displayName",displayName.getLocaleValue());
                }

                // For the city field, the province in the same row is passed along. The code takes
                // the first element of the row's province collection and reads the id from that
                // element's second property. An empty province collection makes get(0) throw.
                if(key.equals("city")){
                    int row = beforeF7SelectEvent.getRow();
                    DynamicObjectCollection province = (DynamicObjectCollection)getModel().getValue("province",row);
                    String proID = ((DynamicObject) province.get(0).get(1)).getString("id");
                    paramMap.put("provinceId",proID);
                }

                // The row is cached as text for closedCallBack. The standard lookup is cancelled
                // because the popup takes its place.
                pageCache.put("row",beforeF7SelectEvent.getRow()+"");
                paramMap.put("curbillid",this.getModel().getDataEntity().getPkValue());
                OpenFormUtil.openDynamicPage(this.getView(), "adm_listf7tpl", ShowType.Modal, paramMap,new CloseCallBack(this, key));
                beforeF7SelectEvent.setCancel(true);
            }
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        IPageCache pageCache = this.getView().getPageCache();
        Map<String, String> param = pageCache.getAll();
        String actionId = closedCallBackEvent.getActionId();
        // Only callbacks whose action id is a cached field key are handled, matching the key given
        // to CloseCallBack above.
        if(param.containsKey(actionId)){
            ArrayList<Object> returnData = (ArrayList<Object>)closedCallBackEvent.getReturnData();
            if(!CollectionUtils.isEmpty(returnData)){
                // Without the entry flag the value goes to the header field. With it, the value
                // goes to the cached row, or to row 0 when none is cached, and the flag is then
                // cleared.
                if (pageCache.get("entryField") == null) {
                    this.getModel().setValue(actionId,returnData.get(0));
                }else{
                    String row = pageCache.get("row");
                    int entryRow = 0;
                    if(row!=null){
                        entryRow = Integer.parseInt(row);
                    }
                    setEntryValueById(actionId,returnData.get(0),entryRow);
                    pageCache.remove("entryField");
                }
            }
        }

    }
    private void setEntryValueById(String guestBaseDataId, Object id,int entryRow) {
        this.getModel().setValue(guestBaseDataId,id,entryRow);
    }
}
