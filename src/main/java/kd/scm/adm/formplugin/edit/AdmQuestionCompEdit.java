/*
 * Questionnaire form plugin built on component templates. Before binding, a bill that has a
 * template but no tplentry rows gets its template entries rebuilt and its components loaded
 * through PdsCompTplServiceImpl, configured by a context that carries this view, model and page
 * cache. A lockstatus of B shows a lock notice on open and cancels submit. The synsup operation
 * first saves the bill; after it completes, the supplier record's values are copied into each
 * component object found for this bill, filling only empty fields and empty entries, and each
 * component is saved.
 */
package kd.scm.adm.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;

public  class  AdmQuestionCompEdit extends AbstractBillPlugIn {
    protected static Log log = LogFactory.getLog("AdmQuestionCompEdit");
	 public void beforeBindData(EventObject e) {
	        super.beforeBindData(e);

	        PdsCompTplServiceImpl  pdsCompTplService = new PdsCompTplServiceImpl();
	        pdsCompTplService.initParam(this.createContext());

	        DynamicObject template = this.getModel().getDataEntity().getDynamicObject("template");
	        DynamicObjectCollection tplentry = this.getModel().getDataEntity(true).getDynamicObjectCollection("tplentry");
	        // Rebuilding runs only when a template is set and tplentry is empty, so a bill that
	        // already has entry rows keeps them. The calls run clear, delete, create, load in that
	        // order, so stale components and entry rows are removed before the template's are
	        // created and loaded.
	        if (Objects.nonNull(template) && CollectionUtils.isEmpty(tplentry)) {

	            pdsCompTplService.clearComponents();

	            pdsCompTplService.delTplentryData(template);

	            pdsCompTplService.createTplentryData(template);

	            pdsCompTplService.loadComponents(template);

	        }

        // Lock status is read from the bound data and only shows a notice here; editing itself is
        // not blocked in this method.
        String lockstatus = this.getModel().getDataEntity().getString("lockstatus");
        if ("B".equals(lockstatus)) {
            this.getView().showTipNotification(ResManager.loadKDString("问卷已锁定，不允许修改。", "AdmQuestionCompEdit_0",  "scm-adm-formplugin", new Object[0]),8000);
        }

	    }

	     /**
	      * Context for the template service: the entity key, view, model and page cache of this
	      * form. beforeBindData passes it to initParam before the other service calls.
	      */
	     public PdsCompTplContext  createContext(){
	         PdsCompTplContext  context= new PdsCompTplContext();
	         IFormView  view = this.getView();
	         context.setEntityKey(view.getEntityId());
	         context.setView(view);
	         context.setModel(view.getModel());
	         context.setCache(this.getPageCache());
	         return context;
	     }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String key = op.getOperateKey();
        // synsup triggers a save first; the later copy looks up components by this bill's primary
        // key.
        if ("synsup".equals(key)) {
            getView().invokeOperation("save");
        }
        if ("submit".equals(key)) {
            // Submit checks the stored lockstatus from the database rather than the form's copy,
            // so a lock set after the form opened still cancels the submit.
            DynamicObject dynamicObject = QueryServiceHelper.queryOne(getView().getEntityId(), "id,lockstatus",new QFilter[]{new QFilter("id",QCP.equals,getModel().getDataEntity().getPkValue())});
            if (dynamicObject != null && "B".equals(dynamicObject.getString("lockstatus"))) {
                getView().showTipNotification(ResManager.loadKDString("问卷已锁定，请联系采购员。", "AdmQuestionCompEdit_2", "scm-adm-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    @Override//概要信息同步供应商基本信息
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String key = afterDoOperationEventArgs.getOperateKey();
        if ("synsup".equals(key)) {
            DynamicObject supplier = getModel().getDataEntity().getDynamicObject("supplier");
            if (Objects.isNull(supplier)) {
                return;
            }
            DynamicObject template = getModel().getDataEntity().getDynamicObject("template");
            if (Objects.isNull(template)) {
                return;
            }
            // Each template config row yields one component bizobject entity name; a template with
            // no components ends the sync with a log entry.
            DynamicObjectCollection components = QueryServiceHelper.query("pds_tplconfig", "compentry.component.bizobject", new QFilter[]{new QFilter("id", QCP.equals, template.getPkValue())});
            if (CollectionUtils.isEmpty(components)) {
                log.info("组件模板中配置的组件为空");
                return;
            }
            List<String> bizobjects = components.stream().map(x -> x.getString("compentry.component.bizobject")).collect(Collectors.toList());
            setCompPropValue(bizobjects);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
    }

    /**
     * For each component entity, loads the single record whose parentid is this bill's id, copies
     * supplier values into fields the supplier entity also has, and saves the record; component
     * entities with no record are skipped.
     */
    private void setCompPropValue(List<String> bizobjects) {
        DynamicObject srm_supplier = querySrmSup();
        if (Objects.isNull(srm_supplier)) {
            log.info("供应商库中不存在该供应商");
            return;
        }
        // Only property names present on srm_supplier are copied, and names listed in filterProp,
        // such as id and parentid, are never copied.
        Set<String> supplierDataEntityTypeProperNames = getSrmSupplierProps();
        for (String  entity : bizobjects) {
            QFilter qFilter = new QFilter("parentid", QCP.equals, getModel().getDataEntity().getPkValue().toString());
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(entity, new QFilter[]{qFilter});
            if (Objects.isNull(dynamicObject)) {
                log.info("组件为空：" + entity);
                continue;
            }
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entity);
            DataEntityPropertyCollection properties = dataEntityType.getProperties();
            for (IDataEntityProperty property : properties) {
                if (StringUtils.isEmpty(property.getName())) {
                    log.info("组件 "+entity+ "属性为空：" + property.toString());
                    continue;
                }
                if (!filterProp().contains(property.getName()) && supplierDataEntityTypeProperNames.contains(property.getName())) {
                    String propertyName = property.getName();
                    // Entry properties are handed to setEntry and never fall through to the plain
                    // field copy below.
                    if (property instanceof EntryProp) {
                        if (supplierDataEntityTypeProperNames.contains(propertyName)) {
                            DynamicObjectCollection srmSupplierDynamicObjectCollection = srm_supplier.getDynamicObjectCollection(propertyName);
                            DynamicObjectCollection compDynamicObjectCollection = dynamicObject.getDynamicObjectCollection(propertyName);
                            setEntry(srmSupplierDynamicObjectCollection, compDynamicObjectCollection);
                        }
                        continue;
                    }

                    // A plain field is copied only when the supplier value is non-null and not
                    // blank and the component value is null or blank, so a component field already
                    // holding text stays unchanged.
                    if (Objects.nonNull(srm_supplier.get(propertyName)) && !StringUtils.isEmpty(srm_supplier.get(propertyName).toString()) && isSetValue(dynamicObject, propertyName)) {
                            Object o = srm_supplier.get(propertyName);
                            // Multi-select base data is copied by adding one row per supplier
                            // item, carrying only its fbasedataid.
                            if (o instanceof MulBasedataDynamicObjectCollection) {
                                MulBasedataDynamicObjectCollection mulBase = (MulBasedataDynamicObjectCollection) o;
                                DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection(propertyName);
                                for (DynamicObject dynamicObjectMul : mulBase) {
                                    dynamicObjectCollection.addNew().set("fbasedataid", dynamicObjectMul.get("fbasedataid"));
                                }
                                continue;
                            }
                            dynamicObject.set(propertyName,srm_supplier.get(propertyName));
                    }
                }
            }
            // Each component is saved on its own, even when nothing was copied into it.
            SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        }
    }

    /**
     * 如果组件的目标属性值为空，才进行同步操作
     */
    private boolean isSetValue(DynamicObject dynamicObject, String propertyName) {
        // Blank text counts as empty, so a value whose toString is empty is still filled.
        if (!Objects.isNull(dynamicObject.get(propertyName)) && !StringUtils.isEmpty(dynamicObject.get(propertyName).toString())) {
            return false;
        } else {
           return true;
        }
    }

    /**
     * An entry is copied only when the component entry is empty and the supplier entry has rows,
     * so a component entry with any row is left alone; each supplier row becomes a new component
     * row.
     */
    private  void setEntry(DynamicObjectCollection srmSupplierDys, DynamicObjectCollection compDys) {
        if (CollectionUtils.isEmpty(compDys) && !CollectionUtils.isEmpty(srmSupplierDys) ) {
            Set<String> srmPropName = srmSupplierDys.getDynamicObjectType().getProperties().stream().map(x -> x.getName()).collect(Collectors.toSet());
            Set<String> compPropName = compDys.getDynamicObjectType().getProperties().stream().map(x -> x.getName()).collect(Collectors.toSet());
            for (DynamicObject srmSupplierDy : srmSupplierDys) {
                DynamicObject newRow = compDys.addNew();
                for (String prop : compPropName) {
                    // Only columns present on both row types are copied, and id is skipped so that
                    // new rows keep their own ids.
                    if (srmPropName.contains(prop) && !"id".equals(prop)) {
                       Object o =  srmSupplierDy.get(prop);
                       if (o instanceof MulBasedataDynamicObjectCollection) {
                           MulBasedataDynamicObjectCollection mulBase = (MulBasedataDynamicObjectCollection) o;
                           DynamicObjectCollection  dynamicObjectCollection = newRow.getDynamicObjectCollection(prop);
                           for (DynamicObject dynamicObject : mulBase) {
                               dynamicObjectCollection.addNew().set("fbasedataid",dynamicObject.get("fbasedataid"));
                           }
                           continue;
                       }
                       newRow.set(prop, o);
                    }
                }
            }
        }
    }

    /**
     * Names of all srm_supplier properties, read from entity metadata.
     */
    private Set<String> getSrmSupplierProps() {
        MainEntityType supplierDataEntityType = EntityMetadataCache.getDataEntityType("srm_supplier");
        DataEntityPropertyCollection supplierDataEntityTypeProper = supplierDataEntityType.getProperties();
        return supplierDataEntityTypeProper.stream().map(x -> x.getName()).collect(Collectors.toSet());
    }

    private DynamicObject querySrmSup() {
        DynamicObject supplier = this.getModel().getDataEntity().getDynamicObject("supplier");
        // Supplier is not null-checked here; this relies on afterDoOperation having returned early
        // when no supplier is set.
        return BusinessDataServiceHelper.loadSingleFromCache("srm_supplier", new QFilter[]{new QFilter("id", QCP.equals, supplier.getPkValue())});
    }

    /**
     * A new list is built on each call, and setCompPropValue calls this once per property it
     * checks.
     */
    private List<String> filterProp() {
        List<String> filterProps = new ArrayList<String>(12);
        filterProps.add("id");
        filterProps.add("parentid");
        filterProps.add("pentitykey");
        filterProps.add("mainorg");
        filterProps.add("projectf7");
        filterProps.add("multilanguagetext");
        filterProps.add("entitykey");
        return filterProps;
    }
}
