/*
 * Recruitment bill form plugin: after data binding it marks the model unchanged, opens the tab
 * keyed by the lower-cased bizstatus plus "tab", and shows the content field in the htmlap
 * control.
 */
package kd.scm.adm.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Html;
import kd.scm.common.util.BillFormUtil;

public class AdmRecruitEdit extends AbstractBillPlugIn {

	/**
	 * 单据绑定数据后触发此事件
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		getModel().setDataChanged(false);
		BillFormUtil.activeTab(getView(), "status_tabap", getStatusTabValue() + "tab");
		Html html = getView().getControl("htmlap");
		html.setConent(getModel().getDataEntity().getString("content"));
	}

	protected String getStatusTabValue() {
		DynamicObject recruitObject = getModel().getDataEntity();
		String bizStatus = recruitObject.getString("bizstatus");
		// Status A gives tab key atab; a null status gives just tab.
		return bizStatus == null ? "" : bizStatus.toLowerCase();
	}
}
