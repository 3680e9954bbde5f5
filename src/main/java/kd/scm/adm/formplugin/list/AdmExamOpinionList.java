/*
 * Clicking the srcbillno link in the exam-opinion list opens the bill that the row came from, in
 * view mode in a new window, instead of running the default link action.
 */
package kd.scm.adm.formplugin.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.scm.common.ORMUtil;
import kd.scm.common.util.BillFormUtil;

public class AdmExamOpinionList extends AbstractListPlugin{
	/**
	 * The selected row's primary key is used as entryid to look up one adm_examopinion record. Its
	 * srctype names the form to open, and srcbillid, parsed as a long, gives the bill id. Links on
	 * other fields are left to the default behaviour.
	 */
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		if(StringUtils.equals("srcbillno", args.getHyperLinkClickEvent().getFieldName())){
			// The click is cancelled first, so that only the source bill opens.
			args.setCancel(true);
			BillList list = this.getView().getControl("billlistap");
			Object keyValue = list.getCurrentSelectedRowInfo().getPrimaryKeyValue();
			Map<String,Object> param =new HashMap<String,Object>();
			param.put("entryid", keyValue);
			DynamicObject dynaObject = ORMUtil.queryOneByPro("adm_examopinion", "srctype,srcbillid", param);
	        this.getView().showForm(BillFormUtil.assembleShowBillFormParam(dynaObject.getString("srctype"), ShowType.NewWindow, OperationStatus.VIEW,
	                Long.parseLong(dynaObject.getString("srcbillid")), new HashMap<>(), null));
        }
	}

}
