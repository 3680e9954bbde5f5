/*
 * Supplier registration form plugin. The fold and unfold labels and icons toggle the flexpanelap15
 * panel, which starts folded after each bind. A new form opened from srm_register_navigation takes
 * the name, phone and email passed in its custom params as the contact and as a single default
 * contact row. A successful submitdata returns the record id to the parent with isfinish and the
 * adm_regfinish form id, and bar_close returns a close flag. registerListener must register these
 * controls for click and beforeClick to receive them.
 */
package kd.scm.adm.formplugin.edit;

import java.util.EventObject;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.adm.common.BusinessRulesServiceUtils;
import kd.scm.common.util.ExceptionUtil;

public class AdmRegisterComnpanyEdit extends AbstractBasePlugIn {
	private static Log log = LogFactory.getLog(AdmRegisterComnpanyEdit.class);

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 监听展开标签事件
		Label unfold = this.getView().getControl("unfold");
		unfold.addClickListener(this);
		// 监听收起标签事件
		Label fold = this.getView().getControl("fold");
		fold.addClickListener(this);
		// 监听展开Vector事件
		Vector unfold_icon = this.getView().getControl("unfold_icon");
		unfold_icon.addClickListener(this);
		// 监听收起Vector事件
		Vector fold_icon = this.getView().getControl("fold_icon");
		fold_icon.addClickListener(this);
		this.addClickListeners("bar_close");
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		// Folding hides both fold controls and the panel and shows the unfold pair; unfolding does
		// the reverse, so only one pair is visible at a time.
		Control ctl = (Control) evt.getSource(); 
		String evtKey = ctl.getKey();
		// 标签事件
		if (evtKey.equals("fold") || evtKey.equals("fold_icon")) {
			getView().setVisible(false, new String[] { "fold", "fold_icon", "flexpanelap15" });
			getView().setVisible(true, new String[] { "unfold", "unfold_icon" });
		} else if (evtKey.equals("unfold") || evtKey.equals("unfold_icon")) {
			getView().setVisible(false, new String[] { "unfold", "unfold_icon" });
			getView().setVisible(true, new String[] { "fold", "fold_icon", "flexpanelap15" });
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Every bind resets the view to folded, whatever state was shown before.
		getView().setVisible(false, new String[] { "fold", "fold_icon", "flexpanelap15" });
		getView().setVisible(true, new String[] { "unfold", "unfold_icon" });
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		// An edit form opened with a pkId returns here, so prefilling applies to new records only.
		if (formShowParameter instanceof BaseShowParameter) {
			Object pkId = ((BaseShowParameter) formShowParameter).getPkId();
			if (pkId != null)
				return;
		}
		String parentFormId = getView().getFormShowParameter().getParentFormId();
		if ("srm_register_navigation".equals(parentFormId)) {
			String phone = (String) customParams.get("phone");
			String name = (String) customParams.get("name");
			String email = (String) customParams.get("email");

			this.getView().getModel().setValue("linkman", name);
			// When no phone is passed, the email fills the phone field; for example, a null phone
			// with an email set puts the email text in phone.
			this.getView().getModel().setValue("phone", phone == null ? email : phone);

			// All values target row index 0, so exactly one contact row is built, and it is marked
			// as the default.
			TableValueSetter tableValueSetter = new TableValueSetter(new String[0]);
			tableValueSetter.set("name1", name, 0);
			tableValueSetter.set("mobile1", phone, 0);
			tableValueSetter.set("email1", email, 0);
			tableValueSetter.set("isdefault_link", true, 0);
			// Existing entry_link rows are deleted first so that the prefilled contact is the only
			// row.
			this.getView().getModel().deleteEntryData("entry_link");

			// batchCreateNewEntryRow needs the model cast to AbstractFormDataModel, and the row
			// creation is bracketed by beginInit and endInit.
			this.getModel().beginInit();
			AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
			model.batchCreateNewEntryRow("entry_link", tableValueSetter);
			this.getModel().endInit();
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);

	}

	/**
	 * Sets a field and refreshes that control so the new value shows at once.
	 */
	private void setValue(String propertyName, String replaceStr) {
		this.getModel().setValue(propertyName, replaceStr);
		this.getView().updateView(propertyName);
	}

	/**
	 * Wraps the business-rule input call; any exception is logged and shown as a tip instead of
	 * propagating.
	 */
	private void input(IFormView view, IDataModel model, String propertyName, Object oldNameValue) {
		try {
			BusinessRulesServiceUtils.input(view, model, propertyName, oldNameValue);
		} catch (Exception ex) {
			log.error("加载供应商数据异常", ex);
			this.getView().showTipNotification(ExceptionUtil.wrapExceptionErrorInfo(ex));
		}
	}

	/**
	 * True when another adm_supplierreg record, not this one, already holds the same non-empty
	 * value; a null or blank value returns false.
	 */
	private boolean isExists(String propertyName) {
		Object value = this.getModel().getValue(propertyName);
		if (value != null && StringUtils.isNotEmpty(value.toString())) {
			Object id = this.getModel().getDataEntity().getPkValue();
			return QueryServiceHelper.exists("adm_supplierreg",
					new QFilter[] { new QFilter(propertyName, "=", value.toString()).and("id", "!=", id) });
		} else {
			return false;
		}
	}

	/**
	 * Builds the tip from the field's display name, then the value, then the already-registered
	 * text; nothing is shown when exists is false.
	 */
	private void showRepeatTips(String propertyName, Boolean exists) {
		if (exists) {
			IDataEntityProperty property = this.getModel().getDataEntity(true)
					.getDynamicObjectType().getProperties().get(propertyName);
			Object value = this.getModel().getValue(propertyName);
			LocaleString displayName = property.getDisplayName();

			StringBuilder msg = new StringBuilder();
			msg.append(displayName.toString());
			msg.append(value);
			msg.append(ResManager.loadKDString("已注册，不允许重复注册。", "AdmSupplierRegEdit_7", "scm-adm-formplugin", new Object[0]));
			this.getView().showTipNotification(msg.toString());
		}

	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		// Nothing happens unless the operation returned a result and succeeded.
		if (args.getOperationResult() == null) {
			return;
		}
		if (!args.getOperationResult().isSuccess()) {
			return;
		}
		String operateKey = args.getOperateKey();
		if (StringUtils.equals("submitdata", operateKey)) {
			BillShowParameter billShowParameter = new BillShowParameter();
			billShowParameter.setPkId(getModel().getValue("id"));
			// 携带自定义参数，供父页面回调使用
			billShowParameter.getCustomParams().put("isfinish", true);
			billShowParameter.setFormId("adm_regfinish");
			getView().returnDataToParent(billShowParameter);
		}
	}

	@Override
	public void beforeClick(BeforeClickEvent evt) {
		super.beforeClick(evt);
		Control source = (Control) evt.getSource();
		String itemKey = source.getKey();
		// Close is handled in beforeClick, so the parent receives the close flag before the click
		// itself proceeds.
		if (StringUtils.equals(itemKey, "bar_close")) {
			BillShowParameter billShowParameter = new BillShowParameter();
			// 携带自定义参数，供父页面回调使用
			billShowParameter.getCustomParams().put("close", true);
			getView().returnDataToParent(billShowParameter);
		}
	}
}
