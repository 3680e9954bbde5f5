/*
 * Drives the supplier registration edit form: toolbar state, record-existence checks, whitespace
 * trimming and duplicate checks on key fields, and lookup filtering. Opening starts in
 * preOpenForm, which resolves the record id from an encrypted or plain custom parameter through
 * decrypt and cancels the open when no matching record exists or the mail link has expired. After
 * binding, resetStatus sets the toolbar from the bill status, and ifDelete asks the user to log in
 * again if the record is gone. That prompt's answer returns through confirmCallBack under the id
 * "confirmActionId". Submit and withdraw are finished in afterDoOperation, which updates the
 * status fields and reuses resetStatus.
 */
package kd.scm.adm.formplugin.edit;

import java.net.URLDecoder;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.LoginMCServiceUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.adm.common.BusinessRulesServiceUtils;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.enums.SrmSupplierStatusEnum;
import kd.scm.common.util.AESUtil;
import kd.scm.common.util.BillFormUtil;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.common.util.SrmCommonValidator;

/**
 * 采购方基本信息编辑界面插件
 */
public class AdmSupplierRegEdit extends AdmGuestOpenBaseDataSuperPlugin {

    private static Log log = LogFactory.getLog(AdmSupplierRegEdit.class);
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String key = evt.getItemKey();
        if (StringUtils.isEmpty(key)) {
            return;
        }
        // Save and submit only re-run the existence check, which may raise the re-login prompt;
        // the click itself is never cancelled here.
        switch (key) {
            case "bar_save":
            case "bar_submit":
                ifDelete();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    private void setFormData() {
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        DynamicObject dynamicObject = model.getDataEntity();
        String operateKey = ((AbstractOperate) e.getSource()).getOperateKey();
        switch (operateKey) {
            case "withdraw":
                // The audit status is read from the database rather than the form model, so the
                // check uses the stored state. If no stored row is found, the withdraw is allowed
                // to proceed.
                DynamicObject queryData = QueryServiceHelper.queryOne("srm_supplierreg"
                        , "auditstatus, status", new QFilter[]{new QFilter("id", "=", dynamicObject.getLong("id"))});
                if (queryData != null && !SrmSupplierStatusEnum.SUBMIT.getValue().equals(queryData.getString("auditstatus"))) {
                    e.setCancel(true);
                    view.showErrorNotification(ResManager.loadKDString("审批状态为提交审批才能撤回。", "AdmSupplierRegEdit_2", "scm-adm-formplugin"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        DynamicObject dynamicObject = model.getDataEntity();
        Long id = dynamicObject.getLong("id");
        switch (operateKey) {
            case "submit":
                // The toolbar is reset whether or not the submit succeeded; the status form opens
                // only on success.
                resetStatus();
                OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
                if (operationResult.isSuccess()) {
                    openRegisterStatusForm();
                }
                break;
            case "withdraw":
                if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                    // A running workflow for this bill is withdrawn first. If that fails, the
                    // method returns before the local status reset, so the form and stored record
                    // keep their submitted state.
                    boolean inProcess = WorkflowServiceHelper.inProcess(id.toString());
                    if (inProcess) {
                        try {
                            DynamicObject supplierReg = BusinessDataServiceHelper.loadSingle(id, "srm_supplierreg");
                            WorkflowServiceHelper.withdraw(supplierReg);
                        } catch (Exception e) {
                            view.showErrorNotification(ResManager.loadKDString("采购方已有审批记录，无法撤回。", "AdmSupplierRegEdit_1",
                                    "scm-adm-formplugin"));
                            log.error("采购方已有审批记录，无法撤回。" + e.getMessage());
                            return;
                        }
                    }
                    // Resets audit status to INITIAL and status to "A", then saves the entity
                    // directly rather than through a form operation, so the reset is persisted at
                    // once. resetStatus then rebuilds the toolbar from the new values.
                    model.setDataChanged(false);
                    model.setValue("auditstatus", SrmSupplierStatusEnum.INITIAL.getValue());
                    model.setValue("status", "A");
                    DynamicObject obj = this.getModel().getDataEntity();
                    SaveServiceHelper.save(new DynamicObject[]{obj});
                    resetStatus();
                    view.showSuccessNotification(ResManager.loadKDString("撤回成功", "AdmSupplierRegEdit_3",
                            "scm-adm-formplugin"));
                }
                break;
            default:
                break;
        }
    }


    /**
     * 当基本信息提交成功后，显示实体注册的状态表单
     */
    private void openRegisterStatusForm() {
        // A "registerstatusform" custom parameter suppresses opening the status form. Otherwise
        // both validators must report "succed" as true, meaning the basic data and the required
        // aptitude data are complete.
        Object registerstatusform = getView().getFormShowParameter().getCustomParams().get("registerstatusform");
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        Map<String, Object> resultMap = SrmCommonValidator.supRegValidator(new ExtendedDataEntity(dataEntity, 0, 0));
        Map<String, Object> aptitudeResultMap =
                SrmCommonValidator.aptitudeMustInputValidate(new ExtendedDataEntity(dataEntity, 0, 0));

        if (registerstatusform == null && (boolean) resultMap.get("succed")
                && (boolean) aptitudeResultMap.get("succed")) {
            // The key is read through its string form, so it works whatever numeric type the
            // primary key value holds.
            long id = Long.parseLong(this.getModel().getDataEntity().getPkValue().toString());
            BaseShowParameter bsp = new BaseShowParameter();
            bsp.setFormId("adm_registerstatus");
            bsp.setPkId(id);
            bsp.setBillStatus(BillOperationStatus.EDIT);
            bsp.getOpenStyle().setShowType(ShowType.NewBrowserPage);
            this.getView().showForm(bsp);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a Yes on the re-login prompt opens the portal modally. The two other known callback
        // ids close this form whatever button was pressed.
        if (Objects.equals("confirmActionId", callBackId) &&
                messageBoxClosedEvent.getResult().compareTo(MessageBoxResult.Yes) == 0) {
            this.getView().showForm(BillFormUtil.assembleShowDynamicFormParam("srm_portal", null, null, ShowType.Modal));
        } else if (callBackId.equals("mailValidityConfirm") || callBackId.equals("idNullConfirm")) {
            this.getView().close();
        }
    }

    /**
     * Left empty without calling super, so no parent handling runs when new data is created.
     */
    @Override
    public void afterCreateNewData(EventObject e) {

    }


    /**
     * @param value 需要转码的字符串
     * @return 反解后的文本信息
     */
    public String decrypt(String value) {
        // First tries AES decryption of the raw value. On failure it URL-decodes the value as
        // UTF-8 and tries again, which covers values that arrive still encoded from a link.
        // Returns null when both attempts fail, and callers treat that like a non-numeric result.
        String decryptValue = null;
        try {
            decryptValue = AESUtil.decryptToStringNew(value);
        } catch (Exception e1) {
            log.error("decrypt value is fail value :" + value + " next to decode" + e1.getMessage());
            try {
                String decode = URLDecoder.decode(value, "UTF-8");
                decryptValue = AESUtil.decryptToStringNew(decode);
            } catch (Exception e2) {
                log.error("decode value is fail value :" + value + e2.getMessage());
            }
        }
        return decryptValue;
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The order is status toolbar first, then the existence check (which may prompt), then the
        // logo.
        resetStatus();
        ifDelete();
        setLogo();
    }
    private void setLogo() {
        try {

            // Reads the tenant login configuration as a JSON map and shows its "lefttoplogoimg"
            // entry in the "imageap" control. The entry is resolved to a real path and then to a
            // full image URL. Any failure only shows a tip and is logged, so binding continues.
            String value = LoginMCServiceUtil.getMcData("_tenant_login_config_values_");
            if (!StringUtils.isNotEmpty(value)) {
                return;
            }
            HashMap<String, String> resultMap = SerializationUtils.fromJsonString(value, HashMap.class);
            if (resultMap != null) {
                FileService imageFileService = FileServiceFactory.getImageFileService();
                String realPath = imageFileService.getRealPath(resultMap.get("lefttoplogoimg"));
                if (StringUtils.isNotBlank(realPath)) {
                    realPath = UrlService.getImageFullUrl(realPath);
                    Image imageap = this.getControl("imageap");
                    if (imageap != null) {
                        imageap.setUrl(realPath);
                    }
                }
            }

        } catch (Exception e) {
            getView().showTipNotification(ResManager.loadKDString("调用租户管理中心失败，无有效数据。",
                    "AdmSupplierRegEdit_6", "scm-adm-formplugin"));
            log.error("调用租户管理中心失败，无有效数据" + e.getMessage());
        }


    }

    public void ifDelete() {
        // Unsaved data with an empty id skips the check. When the model id is not found, the "id"
        // custom parameter is tried, decrypted first and then raw. For example, model id 123 is
        // missing, the parameter decrypts to "456", and 456 exists, so no prompt is shown.
        String id = this.getModel().getDataEntity().getString("id");
        Object idParam = this.getView().getFormShowParameter().getCustomParams().get("id");
        if (id != null && !id.trim().equals("")) {
            Long pkid = Long.valueOf(id);
            DynamicObject regsupObj = QueryServiceHelper.queryOne("srm_supplierreg", "id",
                    new QFilter[]{new QFilter("id", "=", pkid)});

            if (regsupObj == null && idParam != null) {
                String idText = idParam.toString();
                String decryptid=decrypt(idText);
                if (StringUtils.isNumeric(decryptid)){
                    pkid = Long.valueOf(decryptid);
                    regsupObj = QueryServiceHelper.queryOne("srm_supplierreg", "id",
                            new QFilter[]{new QFilter("id", "=", pkid)});
                }else if(StringUtils.isNumeric(idText)) {
                    regsupObj = QueryServiceHelper.queryOne("srm_supplierreg", "id",
                            new QFilter[]{new QFilter("id", "=", Long.valueOf(idText))});
                }
            }

            // The company-info registration form is exempt from the re-login prompt even when no
            // record is found.
            String billName = getModel().getDataEntity().getDynamicObjectType().getName();
            if (regsupObj == null && !"adm_companyinfo_register".equals(billName)) {
                this.getView().showConfirm(ResManager.loadKDString("当前用户不存在或已被删除，是否重新登录?", "AdmSupplierRegEdit_0", "scm-adm-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("confirmActionId"));

            }
        }
    }

    public void resetStatus() {
        // Marks the model unchanged before reading the status fields. A null audit status returns
        // early and leaves the toolbar as it was.
        this.getModel().setDataChanged(false);
        DynamicObject obj = this.getModel().getDataEntity();
        String status = obj.getString("status");
        String bizStatus = obj.getString("auditstatus");
        if (bizStatus == null) {
            return;
        }
        // The tab key is the lower-cased audit status plus "tab", so a status of "A" activates
        // "atab".
        BillFormUtil.activeTab(this.getView(), "status_tabap", bizStatus.toLowerCase() + "tab");
        boolean visible;
        // Only the saved-but-unsubmitted status shows save and submit and keeps the attachment
        // panel editable. Every other status shows unsubmit instead and locks the panel.
        if (status.equalsIgnoreCase(BillStatusEnum.SAVE.getVal())) {
            visible = true;
        } else {
            visible = false;
        }
        this.getView().setVisible(visible, new String[]{"bar_save"});
        this.getView().setVisible(visible, new String[]{"bar_submit"});
        this.getView().setVisible(!visible, new String[]{"bar_unsubmit"});

        this.getView().setEnable(visible, new String[]{"attachmentpanel1"});

    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propertyName = args.getProperty().getName();
        switch (propertyName) {
            case "org":
                // A cleared organisation is ignored. Otherwise business rules run against the old
                // value, then the organisation is copied into createorg and useorg, and both are
                // refreshed on screen.
                DynamicObject orgObj = (DynamicObject) args.getChangeSet()[0].getNewValue();
                if (orgObj == null) {
                    return;
                }
                Object oldOrgValue = args.getChangeSet()[0].getOldValue();
                input(getView(), getModel(), propertyName,oldOrgValue);
                getModel().setValue("createorg", orgObj);
                getModel().setValue("useorg", orgObj);
                this.getView().updateView("createorg");
                this.getView().updateView("useorg");
                break;
            case "name":
                // The first locale entry's name is checked for whitespace. If any is found, the
                // stripped value is written back, which raises this event again. That second pass,
                // with no whitespace left, runs the duplicate check. For example, "A B" becomes
                // "AB", and "AB" is then checked. Business rules run only when the name is not
                // already registered.
                LocaleDynamicObjectCollection localeDyns = (LocaleDynamicObjectCollection) args.getChangeSet()[0].getNewValue();
                if (!localeDyns.isEmpty()) {
                    String newName = localeDyns.get(0).getString("name");// 新的名称
                    String replaceStr = newName.replaceAll("\\s", "");// 剔除空格
                    if (!newName.equals(replaceStr)) {
                        setValue(propertyName, replaceStr);
                    } else {
                        boolean exists = isExists(propertyName);
                        if (!exists) {
                            Object oldNameValue = args.getChangeSet()[0].getOldValue();
                            input(getView(), getModel(), propertyName,oldNameValue);
                        }
                        showRepeatTips(propertyName, exists);
                    }
                }
                break;
            case "simplename":
                // The short name is only stripped of whitespace; it gets no duplicate check and no
                // business rules.
                LocaleDynamicObjectCollection simpleNameDyns = (LocaleDynamicObjectCollection) args.getChangeSet()[0].getNewValue();
                if (!simpleNameDyns.isEmpty()) {
                    String newName = simpleNameDyns.get(0).getString("simplename");// 新的名称
                    String replaceStr = newName.replaceAll("\\s", "");// 剔除空格
                    if (!newName.equals(replaceStr)) {
                        setValue(propertyName, replaceStr);
                    }
                }
                break;
            case "societycreditcode":
                // The credit code is stripped like the name, and the duplicate check runs on the
                // pass that finds no whitespace. Business rules are not applied to it.
                String newCode = (String)args.getChangeSet()[0].getNewValue();
                String replaceStr = newCode.replaceAll("\\s", "");// 剔除空格
                if (!newCode.equals(replaceStr)) {
                    setValue(propertyName, replaceStr);
                } else {
                    boolean exists = isExists(propertyName);
                    showRepeatTips(propertyName, exists);
                }
                break;
        }
    }
    private void setValue(String propertyName, String replaceStr) {
        this.getModel().setValue(propertyName, replaceStr);
        this.getView().updateView(propertyName);
    }
    /**
     * An empty value never counts as a duplicate. Otherwise the check looks in adm_supplierreg for
     * another record, excluding the current primary key, that has the same value.
     */
    private boolean isExists(String propertyName) {
        Object value = getModel().getValue(propertyName);
        if (value == null || StringUtils.isEmpty(value.toString())) {
            return false;
        }
        Object id = this.getModel().getDataEntity().getPkValue();
        return QueryServiceHelper.exists("adm_supplierreg", new QFilter[]{new QFilter(propertyName, "=", value.toString()).and("id", "!=", id)});
    }
    /**
     * A duplicate only raises a tip made of the field's display name, its value and the message.
     * The value stays in place and saving is not blocked here.
     */
    private void showRepeatTips(String propertyName, Boolean exists) {
        if (exists) {
            IDataEntityProperty property = getModel().getDataEntity(true).getDynamicObjectType().getProperties().get(propertyName);
            Object value = getModel().getValue(propertyName);
            LocaleString displayName = property.getDisplayName();
            StringBuilder msg = new StringBuilder();
            msg.append(displayName.toString());
            msg.append(value);
            msg.append(ResManager.loadKDString("已注册，不允许重复注册。", "AdmSupplierRegEdit_7", "scm-adm-formplugin"));
            getView().showTipNotification(msg.toString());
        }

    }
    /**
     * Rule failures are logged and shown as a tip instead of being thrown, so the property change
     * finishes.
     */
    private void input(IFormView view, IDataModel model, String propertyName,Object oldNameValue) {
        try {
            BusinessRulesServiceUtils.input(view, model, propertyName,oldNameValue);
        } catch (Exception e1) {
            log.error("加载供应商数据异常",e1);
            getView().showTipNotification(ExceptionUtil.wrapExceptionErrorInfo(e1));
        }
    }

    @Override
    public void registerListener(EventObject e) {
        // Registers lookup listeners on the two base-data fields so beforeF7Select can filter
        // their lists.
        super.registerListener(e);
        ((BasedataEdit) this.getControl("org")).addBeforeF7SelectListener(this);
        ((BasedataEdit) this.getControl("invoicetypeid")).addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        super.beforeF7Select(event);
        String key = event.getProperty().getName();
        switch (key) {
            case "org":
                // The helper returns a map in which "succed" selects the meaning of "message". On
                // success it is a QFilter applied to the organisation list; on failure it is text
                // shown to the user, and the lookup is cancelled.
                Map<String, Object> resultMap = SrmCommonUtil.getAuditOrgFilter(this.getModel());
                if (((boolean) resultMap.get("succed"))) {
                    ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
                    showParameter.getListFilterParameter().setFilter((QFilter) resultMap.get("message"));
                } else {
                    getView().showTipNotification(resultMap.get("message").toString());
                    event.setCancel(true);
                }
                break;
            case "invoicetypeid":
                // Limits invoice types to those whose application field number is "PUR", by
                // collecting their ids and filtering the list with "in".
                DynamicObjectCollection query = QueryServiceHelper.query("bd_invoicetype",
                        "id,number,name,bd_applicationfield", new QFilter[]{new QFilter("bd_applicationfield.fbasedataId.number", "=", "PUR")});
                List<Long> ids = query.stream().map(x -> x.getLong("id")).collect(Collectors.toList());
                ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
                showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", ids));
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // Runs only for base show parameters. The id comes from the "id" custom parameter, or else
        // the primary key. The decrypted id wins if it is numeric and exists in adm_supplierreg.
        // Otherwise the raw value is tried, so a plain "789" that decrypts to nothing still opens
        // record 789 if it exists.
        FormShowParameter formShowParameter = e.getFormShowParameter();
        if (formShowParameter instanceof BaseShowParameter) {
            Object pkId = formShowParameter.getCustomParams().get("id");
            if (Objects.isNull(pkId)) {
                pkId = ((BaseShowParameter) formShowParameter).getPkId();
            }
            boolean hasId = false;
            if (!Objects.isNull(pkId)) {
                String decryptId = decrypt(pkId.toString());
                BaseShowParameter baseShowParameter = (BaseShowParameter) formShowParameter;
                if (StringUtils.isNumeric(decryptId)) {
                    hasId = QueryServiceHelper.exists("adm_supplierreg",
                            new QFilter[]{new QFilter("id", "=", Long.parseLong(decryptId))});
                    if (hasId) {
                        baseShowParameter.setPkId(decryptId);
                    }
                }
                if (!hasId && StringUtils.isNumeric(pkId.toString())) {
                    hasId = QueryServiceHelper.exists("adm_supplierreg",
                            new QFilter[]{new QFilter("id", "=", Long.parseLong(pkId.toString()))});
                    if (hasId) {
                        baseShowParameter.setPkId(pkId);
                    }
                }
                // Edit status is set even when no record matched; the open is then cancelled just
                // below.
                baseShowParameter.setBillStatus(BillOperationStatus.EDIT);
                if (!hasId) {
                    e.setCancel(true);
                    e.setCancelMessage(ResManager.loadKDString("当前用户不存在或已被删除。", "AdmSupplierRegEdit_8", "scm-adm-formplugin"));
                }
            }
            // The mail-link check runs only when a "mailvalidity" parameter is present, whether or
            // not an id was given.
            Map<String, Object> param = e.getFormShowParameter().getShowParameter().getCustomParams();
            if (param.get("mailvalidity") != null) {
                if (!mailValidity(param)) {
                    e.setCancel(true);
                    e.setCancelMessage(ResManager.loadKDString("邮件链接已失效，请检查是否有最新邮件，或联系采购方进行RFI邮件重发。", "AdmSupplierRegEdit_9", "scm-adm-formplugin"));
                }
            }
        }
    }

    private boolean mailValidity(Map<String, Object> param) {
        // The "number" parameter must decrypt to a value. If an srm_issuerfi record has that value
        // as its email, "mailvalidity" must decrypt to a "yyyy-MM-dd HH:mm:ss" time later than
        // now. When no such record exists, the link is accepted.
        Object numberParam = param.get("number");
        if (Objects.isNull(numberParam)) {
            return false;
        }
        String number = decrypt(numberParam.toString());
        if (Objects.isNull(number)) {
            return false;
        }
        boolean isExist = QueryServiceHelper.exists("srm_issuerfi", new QFilter[]{new QFilter("email", "=", number)});
        if (isExist) {
            Object mailvalidity = param.get("mailvalidity");
            if (!Objects.nonNull(mailvalidity)) {
                return false;
            } else {
                String urlmailvalidity = decrypt(mailvalidity.toString());
                if (Objects.isNull(urlmailvalidity)
                        || !TimeServiceHelper.now().before(DateUtil.string2date(urlmailvalidity, "yyyy-MM-dd HH:mm:ss"))) {
                    return false;
                }
            }
        }
        return true;
    }
}
