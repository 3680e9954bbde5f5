/*
 * Form plugin for a quality bill. When a new bill is created, it fills the supplier and its
 * business partner from the current user's partner suppliers, numbers the rows of five entries
 * from 1, and opens the tabpageap tab. Edits keep material and category consistent: changing the
 * category drops a material from another group, and changing the material sets the category to
 * that material's group. The material F7 picker is limited to the chosen category, which works
 * only because registerListener attaches this plugin as its listener.
 */
package kd.scm.adm.formplugin.edit;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.common.plugin.AbstractAdmBillPlugIn;
import kd.scm.common.util.BillFormUtil;
import kd.scm.common.util.BizPartnerUtil;

public class AdmQualityEdit extends AbstractAdmBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void afterCreateNewData(EventObject e) {
        // 获取所属主体，供应商
    	List<Long> supplierIds = BizPartnerUtil.getSupplierByUserOfBizPartner();
    	if(supplierIds != null && supplierIds.size() > 0) {
    		// When the user is linked to several suppliers, only the first one in the returned
    		// list is used.
    		long	supplierId = supplierIds.get(0);
    		
			getModel().setValue("supplier", supplierId);
			// The supplier is read back from the data entity after setValue so that its bizpartner
			// reference can be copied.
			DynamicObject supplier = this.getModel().getDataEntity().getDynamicObject("supplier");
			// A supplier that does not resolve leaves bizpartner unset; the rows are still numbered.
			if (supplier != null) {
				// 关联业务伙伴自动加载
				DynamicObject bizpartner = supplier.getDynamicObject("bizpartner");
				this.getModel().setValue("bizpartner", bizpartner);
			}
    	}
    	
    	
		// Each entry is numbered on its own from 1 in row order; for example, three tech rows get
		// tech_type 1, 2 and 3, and the counter is reset to 1 before the next entry.
		int i = 1;
        DynamicObjectCollection rows = getModel().getDataEntity(true).getDynamicObjectCollection("entry_tech");
		for (DynamicObject row : rows) {
			row.set("tech_type", i++);
        }
        rows = getModel().getDataEntity(true).getDynamicObjectCollection("entry_equip");
        i = 1;
		for (DynamicObject row : rows) {
			row.set("equ_type", i++);
        }
        rows = getModel().getDataEntity(true).getDynamicObjectCollection("entry_pack");
        i = 1;
		for (DynamicObject row : rows) {
			row.set("pack_type", i++);
        }
        rows = getModel().getDataEntity(true).getDynamicObjectCollection("entry_store");
        i = 1;
		for (DynamicObject row : rows) {
			row.set("store_type", i++);
        }
        
        rows = getModel().getDataEntity(true).getDynamicObjectCollection("ship_entry");
        i = 1;
		for (DynamicObject row : rows) {
			row.set("ship_type", i++);
        }
        
        
        BillFormUtil.activeTab(getView(), "tabap","tabpageap");
    }
    
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
		String name = e.getProperty().getName();
		IDataModel dataModel = this.getModel();
		DynamicObject billObj =dataModel.getDataEntity(true);
		DynamicObject material = billObj.getDynamicObject("material");
		DynamicObject category = billObj.getDynamicObject("category");
		switch (name) {
		case "category":
			// Between beginInit and endInit, clearing material is meant not to raise its own
			// change, which would otherwise run the material case and null the category just
			// chosen; updateView then refreshes the field on screen.
			dataModel.beginInit();
			if (material != null && category != null) {
	            Object groupid = material.get("group.id");
	            Object categoryid = category.getPkValue();
	            // With material group 5 and category 7 the material is cleared; a material with no
	            // group is cleared as well.
	            if(groupid==null){
	                dataModel.setValue("material", null);
	            }else if(!groupid.equals(categoryid)){
	                dataModel.setValue("material", null);
	            }
	        }
			dataModel.endInit();
			this.getView().updateView("material");
			break;
		case "material":
			// This setValue runs outside init, so it raises the category case, which keeps the
			// material because its group now matches.
			if(material!=null){
	            dataModel.setValue("category", material.get("group.id"));
	        }else{
	            dataModel.setValue("category", null);
	        }
			break;
		}
    }
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit materialEdit = this.getControl("material");
		materialEdit.addBeforeF7SelectListener(this);
		
	}
	
	@Override
	public void beforeF7Select(BeforeF7SelectEvent event) {
		String key = event.getProperty().getName();
		DynamicObject category = getModel().getDataEntity(true).getDynamicObject("category");
		switch (key) {
		case "material":
			// Without a category, the material list opens unfiltered.
			if (category != null) {
				ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
				formShowParameter.getListFilterParameter().getQFilters().add(new QFilter("group.id", "=", category.getPkValue()));
				
			}
			break;
		}
	}

}
