/*
 * Fills the form's "entryentity" grid with one page of guest base data. setEntryData has
 * getGuestBaseDataResult build the query from the show parameter's "bill" and "guestbasedataid"
 * custom params, the search text and fields held in the page cache, and the start row and page
 * size. It then hands the returned records to bindEntryDataEntities, which rebuilds the rows,
 * turns base data columns into looked-up objects, and stores the total row count, start index and
 * page size on the entity state.
 */
package kd.scm.adm.formplugin.edit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.adm.service.guest.GuestBaseDataUtil;

public class AdmGuestBaseDataHelper {

    private static final String KEY_ENTRYENTITY = "entryentity";

    private static final String SEARCHTEXT="searchtext";

    private static final String SEARCHFIELDS="searchfields";

    public void setEntryData(List<String> fieldKeyList, IFormView view, IDataModel model, int startIndex, int pageRows) {
        FormShowParameter parameter = view.getFormShowParameter();
        GuestBaseDataUtil.Result result=getGuestBaseDataResult(view,model,parameter,startIndex,pageRows);
        // A null result means the bill or guest field id param was missing, so the grid is left
        // untouched.
        if(result==null) {
            return;
        }
        // On a failed query the message, if there is one, is shown and the current rows stay as
        // they were.
        if(!result.getSuccess()) {
            String message = result.getMessage();
            if(Objects.nonNull(message)) {
                view.showMessage(message);
            }
            return;
        }
        DynamicObjectCollection dynamicObjectCollection = result.getDatas();
        if (dynamicObjectCollection == null) {
            return;
        }

        bindEntryDataEntities(fieldKeyList, view, model, dynamicObjectCollection,startIndex,pageRows,result.getRowcount());

    }

    /**
     * Returns null unless both custom params are present. Search and paging values are written
     * into the parameter's own custom-params map, and that whole map is sent to the query, so the
     * values stay on the parameter for later calls.
     */
    public GuestBaseDataUtil.Result getGuestBaseDataResult(IFormView view, IDataModel model,
                                                           FormShowParameter parameter,int startIndex,int pageRows){
        Object guestbasedataid = parameter.getCustomParam("guestbasedataid");
        Object bill = parameter.getCustomParam("bill");
        if(!Objects.isNull(bill)&&!Objects.isNull(guestbasedataid)){

            if(view!=null){
                String searchtext = view.getPageCache().get(SEARCHTEXT);
                String searchfieldsStr = view.getPageCache().get(SEARCHFIELDS);
                // Search applies only when both text and fields are cached. Otherwise the text is
                // set to null, so an earlier search stops filtering, but an earlier fields entry
                // is left in the map.
                if(StringUtils.isNotBlank(searchtext) && StringUtils.isNotBlank(searchfieldsStr)){
                    List<Map<String,Object>> searchfields= deSerializeSearchFields(searchfieldsStr);
                    parameter.getCustomParams().put(SEARCHTEXT,searchtext);
                    parameter.getCustomParams().put(SEARCHFIELDS,searchfields);
                }
                else {
                    parameter.getCustomParams().put(SEARCHTEXT,null);
                }
            }
            Map<String, Object> customParams = parameter.getCustomParams();
            customParams.put("startrowindex",startIndex);
            customParams.put("pagerows",pageRows);
            return GuestBaseDataUtil.query(bill.toString(),guestbasedataid.toString(),customParams);
        }
        return null;
    }

    private DynamicObject bindEntryDataEntities(List<String> fieldKeyList, IFormView view, IDataModel model,
                                                DynamicObjectCollection dynamicObjectCollection,
                                                int startIndex,int pageRows,int rowcount) {
        EntityType entityType = (EntityType) model.getDataEntityType().getAllEntities().get(KEY_ENTRYENTITY);
        int index = 0;
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObjectCollection entryEntities = dataEntity.getDynamicObjectCollection(KEY_ENTRYENTITY);
        // Keyed by base entity and id and local to one call, so each record is looked up once per page.
        HashMap<String, DynamicObject> baseDataBindMap = new HashMap<>(32);
        // Old rows are dropped first, so each call shows only the current page, and seq restarts
        // at 0 on every page.
        entryEntities.clear();
        for (DynamicObject dyo : dynamicObjectCollection) {
            DynamicObject rowObj = entryEntities.addNew();
            rowObj.set("seq", index);
            for (String fieldKey : fieldKeyList) {
                if (entityType.getProperty(fieldKey) instanceof BasedataProp) {

                    // Each field key must contain an underscore. The text after the first one
                    // names the column in the returned record, so "f_name" reads "name" and
                    // "f_a_b" reads "a_b".
                    String id = dyo.getString(fieldKey.split("_", 2)[1]);
                    // A blank id leaves this base data cell unset on the row.
                    if (StringUtils.isNotBlank(id)) {
                        DynamicObject dynamicObject;
                        String bindKey = ((BasedataProp) entityType.getProperty(fieldKey)).getBaseEntityId() + ":" + id;
                        if (baseDataBindMap.get(bindKey) == null) {
                            // A new object of the field's base entity gets id and name from the
                            // query. If no record matches, the empty object is still cached and
                            // set, so later rows with the same id get it too.
                            dynamicObject = getDynamicObject(entityType, fieldKey);
                            DynamicObject query = queryDynamicObject(((BasedataProp) entityType.getProperty(fieldKey)).getBaseEntityId(), id);
                            if (query != null) {
                                dynamicObject.set("name", query.getString("name"));
                                dynamicObject.set("id",query.getString("id"));
                            }
                            baseDataBindMap.put(bindKey, dynamicObject);
                        }else{
                            dynamicObject = baseDataBindMap.get(bindKey);
                        }
                        rowObj.set(fieldKey,dynamicObject);
                    }
                    continue;
                }
                rowObj.set(fieldKey, dyo.getString(fieldKey.split("_", 2)[1]));
            }
            index++;
        }
        // The total from the query, not the number of rows just added, is stored alongside the
        // start index and page size.
        dataEntity.getDataEntityState().setEntryRowCount(KEY_ENTRYENTITY,rowcount);
        dataEntity.getDataEntityState().setEntryStartRowIndex(KEY_ENTRYENTITY,startIndex);
        dataEntity.getDataEntityState().setEntryPageSize(KEY_ENTRYENTITY,pageRows);
        return dataEntity;
    }

    private DynamicObject getDynamicObject(EntityType entityType, String fieldKey) {
        return ORM.create().newDynamicObject(((BasedataProp) entityType.getProperty(fieldKey)).getBaseEntityId());
    }

    private DynamicObject queryDynamicObject(String entityId, String id) {

        // The id must be numeric text, or Long.parseLong throws NumberFormatException. Only id and
        // name are read.
        return QueryServiceHelper.queryOne(entityId,"id,name",
                new QFilter[]{new QFilter("id", "=",Long.parseLong(id))});
    }

    /**
     * Parses the cached JSON array into a list of maps. Blank text gives null.
     */
    private List<Map<String,Object>> deSerializeSearchFields(String fieldsStr){
        if(StringUtils.isBlank(fieldsStr)){
            return null;
        }
        return (List)SerializationUtils.fromJsonString(fieldsStr, ArrayList.class);
    }
}
