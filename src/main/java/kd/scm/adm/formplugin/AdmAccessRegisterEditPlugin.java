/*
 * Backs a registration edit form where a user enters a name and an email or phone number. The same
 * validate routine runs before the getmsg button click and before the submit operation, and it
 * cancels either one when the number is rejected. validate may rewrite a "+86" number in the model
 * to its local digits, so later steps read the rewritten value. After a successful submit, the
 * entered values are packed into show parameters for the adm_companyinfo_register form and
 * returned to the parent view, and this page closes.
 */
package kd.scm.adm.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.adm.service.valid.AdmRegistValid;

public class AdmAccessRegisterEditPlugin extends AbstractFormPlugin {
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Registering this button's click listener is what routes getmsg clicks into beforeClick.
		Button getMsg = this.getView().getControl("getmsg");
		getMsg.addClickListener(this);
	}

	@Override
	public void beforeClick(BeforeClickEvent evt) {
		super.beforeClick(evt);
		Control source = (Control) evt.getSource();
		
		if(StringUtils.equals(source.getKey(), "getmsg")) {
			// 获取验证码前的验证
			if(!validate() || evt.isCancel()) {
				// Cancels when validation fails, and also keeps a cancel that an earlier handler
				// already set.
				evt.setCancel(true);
			}
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();

		if(StringUtils.equals(operateKey, "submit")) {
			// Submit runs the same check as the getmsg button, so the number saved is the one
			// validate may have rewritten.
			if (!validate() || args.isCancel()) {
				args.setCancel(true);
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();

		if(StringUtils.equals(operateKey, "submit") && args.getOperationResult() != null
				&& args.getOperationResult().isSuccess()) {
			// 获取当前input录入值，邮箱或手机号
			IDataModel model = this.getModel();
			String name = model.getValue("name").toString();
			String number = model.getValue("number").toString();

			// 验证成功后，关闭当前页面，跳回用户注册信息维护主页
			Map<String, Object> param = new HashMap<>(4);
			// A value in email form is handed on under email; anything else is treated as a phone
			// number.
			if(StringUtils.isEmail(number)) {
				param.put("email", number);
			}else {
				param.put("phone", number);
			}

			param.put("name", name);
			param.put("number", number);
			param.put("isfinish", true);
			// 跳转单据界面
			BaseShowParameter bsp = new BaseShowParameter();
			bsp.setFormId("adm_companyinfo_register");
			bsp.setBillStatus(BillOperationStatus.EDIT);
			bsp.getCustomParams().putAll(param);
			bsp.getOpenStyle().setShowType(ShowType.NewBrowserPage);
			// The parameters go back to the parent view rather than being shown from here, and
			// only then does this page close.
			this.getView().returnDataToParent(bsp);

			this.getView().close();
		}
	}

	private boolean validate() {
		AdmRegistValid admRegistValid = new AdmRegistValid();
		StringBuilder sb = new StringBuilder();

		// Stays null when the number field is blank, and validNumber then receives null.
		String number = null;
		IDataModel model = this.getModel();
		//邮箱或手机号校验
		if (!model.getValue("number").toString().trim().isEmpty()) {
			number = model.getValue("number").toString();
			// A "+86-" number is kept as its local number, in the model too, so the number handed
			// on is the one checked.
			if(number.startsWith("+86") && number.length() > 14) {  // 包含国际区号+电话号码
				// Example: "+86-12345678901" has length 15, so it passes the check; substring(3)
				// gives "-12345678901", and removing hyphens leaves "12345678901".
				number = number.substring(3).replace("-", "");
				model.setValue("number", number);
			}
		}
		// Any problems found are appended to sb, which becomes the detail text of the message
		// shown below.
		boolean isSucced = admRegistValid.validNumber(number, sb, true);
		if (!isSucced) {
			this.getView().showMessage(ResManager.loadKDString("注册资料不符合要求，请查看详情：",
					"AdmRegisterPlugin_22", "scm-adm-formplugin"),
					sb.toString(), MessageTypes.Permission);
		}

		return isSucced;
	}
}
