/*
 * Shows the support phone on the registration-success page. Once new data is created, and only
 * when the form id is adm_registerstatus_layout, it reads one srm_portal_compconfig row with
 * enable 1 and status C. It puts that row's bottomcomp phone into the phonevalue label. If no row
 * or no bottom component is found, the label is left untouched.
 */
package kd.scm.adm.formplugin.edit;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 注册成功提示
 */
public class AdmRegisterStatusEditPlugin extends AbstractBasePlugIn {
	public void afterCreateNewData(EventObject e) {
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		String formId = formShowParameter.getFormId();
		if (StringUtils.equals("adm_registerstatus_layout", formId)) { //注册成功提示页面
			// 去查询注册成功界面电话显示配置
			QFilter qFilter = new QFilter("enable", "=", "1");
			qFilter.and(new QFilter("status", "=", "C"));
			// queryOne yields a single row even if several configs match the filter, and null when
			// none do.
			DynamicObject compconfig = QueryServiceHelper.queryOne("srm_portal_compconfig", "id,bottomcomp.phone", new QFilter[]{qFilter});
			if (compconfig != null) {
				DynamicObject bottomcomp = compconfig.getDynamicObject("bottomcomp");
				if (bottomcomp != null) {
					String phone = bottomcomp.getString("phone");
					Label label = this.getView().getControl("phonevalue");
					label.setText(phone);
				}
			}
		}
	}
}
