/*
 * Blocks the supplier-side submit of a category change bill when any of its rows repeats a
 * category and material pair already on a submitted bill (auditstatus "B") for the same org and
 * supplier, and names those categories in an error. When nothing clashes, sets auditstatus to "B"
 * and asks the workflow service to start the "submit" process for this bill.
 */
package kd.scm.adm.formplugin.edit;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;

/**
 * 品类变更单 供应商提交
 *
 */
public class AdmCategorychangedPlugin extends AbstractBillPlugIn {

	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) {
		String key = evt.getItemKey();
		if (StringUtils.equals("bar_submit", key)) {
			// The org and supplier of the current bill limit which submitted bills are checked.
			Long selectedOrgId = this.getModel().getDataEntity().getLong("org.id");
			Long selectedSupId = this.getModel().getDataEntity().getLong("supplier.id");
			// 获取不能申请的品类ID
			Set<String> categoryIdSet = new HashSet<>(16);
			// Loads every category change bill for the same org and supplier that is in audit
			// status "B".
			DynamicObject[] dyocol = BusinessDataServiceHelper.load("adm_categorychg",
					"org,supplier,initiator,entryentity,entryentity.category,entryentity.category.id,entryentity.material,entryentity.material.id,entryentity.category.name",
					new QFilter[] { new QFilter("org.id", "=", selectedOrgId)
							.and(new QFilter("supplier.id", "=", selectedSupId)).and(new QFilter("auditstatus", "=", "B")) });
			for (DynamicObject dyo : dyocol) {
				DynamicObjectCollection entryentity = dyo.getDynamicObjectCollection("entryentity");
				for (DynamicObject entrydata : entryentity) {
					// The key is the category id text followed by the material id. For example,
					// category "123" and material 45 give "12345"; a row without a category gives "045".
					categoryIdSet.add(entrydata.getString("category_id")+entrydata.getLong("material.id"));
				}
			}
			// 页面品类匹配，如果存在则提示错误
			StringBuilder msg = new StringBuilder();
			DynamicObjectCollection entryentity = this.getModel().getDataEntity(true)
					.getDynamicObjectCollection("entryentity");
			boolean ok = true;
			for (DynamicObject entryData : entryentity) {
				// Built the same way as the keys above, so the same category and material on a row
				// gives the same text.
				String categoryId = entryData.getString("category_id")+entryData.getLong("material_id");
				if (categoryIdSet.contains(categoryId) ) {
					DynamicObject category = entryData.getDynamicObject("category");
					// A matching row with no category adds an empty name to the list.
					String categoryname = category == null ? "" : category.getString("name");
					msg.append(categoryname);
					msg.append(",");
					ok = false;
				}
			}
			if (!ok) {
				// Removes the trailing comma; the list holds at least one entry here, so "A,B,"
				// becomes "A,B".
				msg.deleteCharAt(msg.length() - 1);
				this.getView().showErrorNotification(
						ResManager.loadResFormat(
								ResManager.loadKDString(
										"已存在未处理（提交审批）品类[ %1 ]，请等待采购方处理（审批通过/审批驳回）或者撤销该单据后再申请变更。",
										"AdmCategorychangedPlugin_1", "scm-adm-formplugin"),
								"AdmCategorychangedPlugin_1", "scm-adm-formplugin", msg.toString()));
				evt.setCancel(true);
				return;
			}
			// Marks the bill as submitted, then tries to start the workflow under the entity key
			// "srm_categorychg" with no variables; the click is not cancelled on this path.
			this.getModel().setValue("auditstatus", "B");
			Object id = this.getModel().getDataEntity().getPkValue();
			WorkflowServiceHelper.tryTriggerProcess(id.toString(), "submit", "srm_categorychg",(Map)null);
			return;
		}
	}
}
