/*
 * Extends the login page for supplier accounts that sign in with a phone number or email and a
 * one-time code. After data binding, it hides the concurrency-check controls and sets the logo
 * from the tenant login configuration. Clicking getmsg validates the account without checking the
 * code, throttles requests through a distributed counter keyed by tenant id plus number, and opens
 * the adm_getverifycodeimg modal; when that modal closes, AdmCommonUtils.getMsg sends the code.
 * The login operation reruns validateInfo with the code check, which looks at bos_user, srm_user
 * and adm_supplierreg in turn and may redirect to login.html or to the registration-status form.
 */
package kd.scm.adm.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.algo.DataSet;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.util.PhoneValidator;
import kd.bos.portal.util.LoginMCServiceUtil;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.adm.common.AdmCommonUtils;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.OpenFormUtil;

/**
 * 登录页扩展插件
 */
public class AdmLoginPlugin extends AbstractFormPlugin {
    private Log log = LogFactory.getLog(this.getClass());
    /**
     * Looked up by account number in validateInfo to get the value compared with the entered code;
     * the same cache is handed to AdmCommonUtils when checking and sending codes.
     */
    protected IAppCache verifyCodeExpire = AppCache.get("loginVerifyCodeExpire");
    /**
     * Static, so every instance of this plugin shares the counters; values are counts stored as
     * strings, each written with a 180-second lifetime.
     */
    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache("SCM_ADM_LOGIN_DATA");

    /**
     * Hides the html and progress-bar controls that the concurrency check registered in
     * registerListener works with, then loads the logo.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //并发验证控件
        this.getView().setVisible(false, "htmlap");

        this.getView().setVisible(false,"progressbarap");
        //Logo地址设置
        setLogo();
    }

    /**
     * Reads the tenant login configuration as a JSON map and turns the stored lefttoplogoimg path
     * into a full image URL; any exception only shows a tip and logs, so the page still opens with
     * its default image.
     */
    private void setLogo() {
        String value;
        try {
            value = LoginMCServiceUtil.getMcData("_tenant_login_config_values_");
            // A null or empty configuration value ends the method with no message.
            if(!StringUtils.isNotEmpty(value)) {
                return;
            }
            HashMap<String,String> resultMap = SerializationUtils.fromJsonString(value, HashMap.class);
            if(resultMap != null) {
                //logo图片地址设置，由文件服务的存储路径转换为完整访问地址
                FileService imageFileService = FileServiceFactory.getImageFileService();
                String realPath = imageFileService.getRealPath(resultMap.get("lefttoplogoimg"));
                if(StringUtils.isNotBlank(realPath)){
                    realPath = UrlService.getImageFullUrl(realPath);
                    Image imageap = this.getControl("imageap");
                    // Forms without an imageap control keep working; the URL is simply not
                    // applied.
                    if(imageap == null) {
                        return;
                    }
                    imageap.setUrl(realPath);
                }
            }
        } catch (Exception e) {
            getView().showTipNotification(ResManager.loadKDString("调用租户管理中心失败，无有效数据。","AdmLoginPlugin_16", "scm-adm-formplugin",new Object[0]));
            log.error("调用租户管理中心失败，无有效数据" + e.getMessage());
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // beforeClick only fires for getmsg because this click listener is registered here.
        Button getMsg = this.getView().getControl("getmsg");
        getMsg.addClickListener(this);
        //并发验证监听
        AdmCommonUtils.addOnProgressListener(this,"progressbarap", "getmsg", "htmlap");
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control)evt.getSource();
        // Validates without the code first; the modal only opens when the account passes every
        // check in validateInfo.
        if (StringUtils.equals("getmsg", source.getKey())) {
            if(!this.validateInfo(false)){
                return;
            }
            String verifycodeaccept = this.getView().getPageCache().get("verifycodeaccept");
            String number = this.getModel().getValue("number").toString();
            // With no verifycodeaccept entry in the page cache, throttling uses the local counter;
            // otherwise AdmCommonUtils.getMsgValid decides and its msg is shown on refusal.
            if(StringUtils.isBlank(verifycodeaccept)){
                if(isRegisterPhoneBusy(number)){
                    getView().showTipNotification(ResManager.loadKDString("操作频繁，请稍后再试。","AdmLoginPlugin_17", "scm-adm-formplugin",new Object[0]));
                    evt.setCancel(true);
                    return;
                }
                OpenFormUtil.openDynamicPage(this.getView(),"adm_getverifycodeimg",ShowType.Modal,null,new CloseCallBack(this,"verifycode"));
            }else{
                //验证获取验证码条件
                Map<String, Object> resultMap = AdmCommonUtils.getMsgValid(number, verifyCodeExpire);
                if(!(Boolean) resultMap.get("success")){
                    this.getView().showMessage(resultMap.get("msg").toString());
                    evt.setCancel(true);
                    return;
                }
                OpenFormUtil.openDynamicPage(this.getView(),"adm_getverifycodeimg",ShowType.Modal,null,new CloseCallBack(this,"verifycode"));
            }
        }

    }

    /**
     * Only the verifycode modal is handled, and the code is sent only when that modal returns
     * data.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if("verifycode".equals(actionId)){
            String number = this.getModel().getValue("number").toString();
            String tenantId = RequestContext.get().getTenantId();
            String key = tenantId + number;
            String value = (String)cache.get(key);
            // If the counter key is missing, for example because it expired after 180 seconds,
            // nothing is sent and no message appears.
            if(StringUtils.isNotBlank(value)){
                int time = Integer.parseInt(value);
                ++time;
                // This check and isRegisterPhoneBusy both add to the same counter, so one click
                // followed by closing the modal counts twice: the first click stores 1 and the
                // close stores 2.
                if(time > 6){
                    getView().showTipNotification(ResManager.loadKDString("操作频繁，请稍后再试。","AdmLoginPlugin_17", "scm-adm-formplugin",new Object[0]));
                }else {
                    // Each write restarts the 180-second lifetime, so steady requests keep the
                    // counter alive.
                    cache.put(key,"" + time,180);
                    Object returnData = closedCallBackEvent.getReturnData();
                    if(Objects.nonNull(returnData)){
                        AdmCommonUtils.getMsg(this,verifyCodeExpire,ResManager.loadKDString("登录","AdmLoginPlugin_18", "scm-adm-formplugin",new Object[0]));
                    }
                }
            }
        }
    }


    /**
     * Counts getmsg requests per tenant and number; the first call stores "1". When the stored
     * value is "6", time becomes 7 and the method returns true without writing, so the number
     * stays blocked until the key expires.
     */
    private boolean isRegisterPhoneBusy(String number){
        //调用获取验证码接口频繁控制
        String tenantId = RequestContext.get().getTenantId();
        String key = tenantId + number;
        String value = (String)cache.get(key);
        if(StringUtils.isNotBlank(value)){
            int time = Integer.parseInt(value);
            ++time;
            if(time > 6){
                return true;
            }else {
                cache.put(key,"" + time,180);
            }
        }else {
            cache.put(key,"1",180);
        }
        return false;
    }

    /**
     * Login re-runs the full validation, including the verification code, and is cancelled when
     * it fails.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate formOperate = (AbstractOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only the login operation is checked; other operation keys pass through unchanged.
        switch (operateKey){
            case "login":
                if (!validateInfo(true)) {
                    args.setCancel(true);
                }
                break;
        }
    }

    /**
     * 设置手机号
     */
    private void solPhoneValid() {
        String number = this.getModel().getValue("number").toString();

        if(StringUtils.isNotBlank(number)) {
            int charnum = 0;
            for (int i = 0; i < number.length(); i++) {
                if (number.charAt(i) == '-') {
                    charnum++;
                }
            }
            if (charnum != 0) {
                String[] split = number.split("-", 2);
                if (split[0].equals("86")) {
                    // Drops three characters, which covers "86" plus its hyphen only when the
                    // hyphen comes right after 86.
                    number = number.substring(3);
                    charnum--;
                }
            }
            for (int i = 0; i < charnum - 1; i++) {
                int index = number.indexOf('-');
                number = number.substring(0, index) + number.substring(index + 1);
            }
            this.getModel().setValue("number",number);
            this.getView().updateView("number");
        }
    }

    /**
     * 手机号登录前置条件
     */
    private Map<String, Object> isPhone(){
        // The result uses the key "succed"; callers read that key and "message", which is set only
        // on failure.
        Map<String, Object> resultMap = new HashMap<>();
        String number = this.getModel().getValue("number").toString();
        resultMap.put("succed",Boolean.TRUE);

        try {
            // check() signals an invalid number by throwing KDBizException, which is turned into
            // the failure entry.
            PhoneValidator phoneValidator = new PhoneValidator(number, true);
            phoneValidator.check();
        } catch (KDBizException e) {
            resultMap.put("succed",Boolean.FALSE);
            resultMap.put("message",ResManager.loadKDString("“账号”格式不正确，请重新输入。","AdmLoginPlugin_19", "scm-adm-formplugin",new Object[0]));
            this.log.error("“账号”格式不正确：" + e.getMessage());
        }
        return resultMap;
    }

    /**
     * 校验登录信息及验证码
     */
    private boolean validateInfo(boolean isValidateCode) {
        // Set to false by each failed check, and a failure shows its own message; the generic
        // message is added at the end.
        boolean isSucced = true;

        IDataModel model = this.getModel();
        String validate = model.getValue("validate").toString();
        //在这里判断，若号码含有空格，需要去掉
        Object numberobj = this.getModel().getValue("number");
        if(numberobj != null){
            this.getModel().setValue("number",numberobj.toString().replace(" ",""));
        }
        String number = this.getModel().getValue("number").toString();
        // Only non-blank values that are neither a valid email nor a valid phone are reshaped by
        // solPhoneValid before the checks below.
        if(!StringUtils.isBlank(number) && !StringUtils.isEmail(number) && !StringUtils.isPhoneNumberValid(number)){
            this.solPhoneValid();
            number = this.getModel().getValue("number").toString();
        }
        if(StringUtils.isNotBlank(number)) {
            if (number.startsWith("+86")) {
                // Keeps the digits after the prefix, for example "+8613800001111" and
                // "+86-13800001111" give "13800001111"; AdmCommonUtils.getMsg keeps the code
                // under them too.
                number = number.substring(3).replace("-", "");
            }

            // Emails and valid phone numbers pass; anything else is reshaped again and then judged
            // by PhoneValidator through isPhone.
            if(StringUtils.isEmail(number)){
                isSucced = true;
            }else if (StringUtils.isPhoneNumberValid(number)) {
                isSucced = true;
            } else {
                this.solPhoneValid();
                if ((Boolean) this.isPhone().get("succed")) {
                    isSucced = true;
                } else {
                    this.getView().showMessage(this.isPhone().get("message").toString());
                    isSucced = false;
                }
            }
        }

        if(number == null || number.trim().equals("")){
            this.getView().showMessage(ResManager.loadKDString("账号不能为空。","AdmLoginPlugin_12", "scm-adm-formplugin",new Object[0]));
            isSucced =  false;
        }
        if(isValidateCode){
            // The stored value is looked up with the normalised number, so "+86" input matches
            // codes stored under the bare digits; a non-blank info means the code check failed.
            String info = AdmCommonUtils.validateVerycode((String) verifyCodeExpire.get(number, String.class), validate);
            if(StringUtils.isNotBlank(info)){
                isSucced = false;
                this.getView().showMessage(info);
            }
        }
        // The user lookups run only when the format, non-empty and code checks all passed.
        if(isSucced){
            List<Long> availableSecUser = new ArrayList<>(1);
            // The match is against phone or email with the enable flag set, and the query reads at
            // most one row.
            QFilter qFilter = new QFilter("phone", "=", number).or("email", "=", number).and(new QFilter("enable", "=", "1"));
            try(DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),"bos_user","id", new QFilter[]{qFilter},"id", 1)){
                dataSet
                        .forEach(row -> availableSecUser.add(row.getLong("id")));
            }

            if(!availableSecUser.isEmpty()) {
                // An account that already exists as a platform user gets a confirm dialog whose OK
                // opens login.html through confirmCallBack. When getting a code, false is returned
                // so no modal opens; during login the method goes on and returns true.
                this.getView().showConfirm(ResManager.loadKDString("此账号已审批通过，请点击“登录”按钮进入系统。","AdmLoginPlugin_13", "scm-adm-formplugin",new Object[0]), MessageBoxOptions.OK, new ConfirmCallBackListener("jumpToLogin"));
                if(!isValidateCode){
                    return false;
                }
            }else{
                Map<String, Object> enableData = new HashMap<>();
                Map<Long, Long> disableData = new HashMap<>();
                try(DataSet srmUserDataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "srm_user", "id,number,name,enterprise,status,enable", new QFilter[]{new QFilter("number", "=", number)}, "id")){
                    // When several enabled srm_user rows share the number, each one overwrites
                    // enableData, so the last row read wins; disabled rows only record their ids.
                    srmUserDataSet.forEach(row->{
                        if(row.getBoolean("enable")){
                            enableData.put("id", row.getLong("id"));
                            enableData.put("name", row.getString("name"));
                            enableData.put("number", row.getString("number"));
                            enableData.put("enterprise", row.get("enterprise"));
                            enableData.put("status", row.getString("status"));
                        }else{
                            disableData.put(row.getLong("id"),row.getLong("id"));
                        }
                    });
                }

                // Four outcomes: no rows means the user does not exist, enabled but not audited is
                // refused, only disabled rows is refused, and enabled and audited goes on to the
                // registration lookup.
                if(disableData.isEmpty() && enableData.isEmpty()){
                    getView().showMessage(ResManager.loadKDString("获取验证码失败，当前用户不存在或已被删除。","AdmLoginPlugin_5", "scm-adm-formplugin",new Object[0]));
                    isSucced = false;
                } else if(!enableData.isEmpty() && !BillStatusEnum.AUDIT.getVal().equals(enableData.get("status"))){
                    getView().showMessage(ResManager.loadKDString("当前用户还未经过采购方审核，暂时不能登录。","AdmLoginPlugin_6", "scm-adm-formplugin",new Object[0]));
                    isSucced = false;
                }else if(enableData.isEmpty() && !disableData.isEmpty()){
                    getView().showMessage(ResManager.loadKDString("当前用户已经被禁用，不能再登录。","AdmLoginPlugin_7", "scm-adm-formplugin",new Object[0]));
                    isSucced = false;
                }else if(!enableData.isEmpty() && BillStatusEnum.AUDIT.getVal().equals(enableData.get("status"))){
                    List<Long> supplierReg = new ArrayList<>(1);
                    // Requires an enabled supplier registration whose phone equals the number; an
                    // email account therefore finds none here.
                    try(DataSet supplierRegDataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "adm_supplierreg", "id", new QFilter[]{new QFilter("phone", "=", number).and(new QFilter("enable", "=", "1"))}, "id")){
                        supplierRegDataSet.forEach(row->{
                            supplierReg.add(row.getLong("id"));
                        });
                    }
                    if (supplierReg.isEmpty()) {
                        getView().showMessage(ResManager.loadResFormat("没有找到账号为%1所对应的企业注册资料，请联系管理员。","AdmLoginPlugin_15", "scm-adm-formplugin",new Object[]{number}));
                        isSucced = false;
                    }else{

                        // Only during login: opens the first matching registration-status record
                        // in edit mode in a new browser page, then closes this view whether or not
                        // a record was found.
                        if(isValidateCode){
                            //手机号在注册资料中找到相应的数据
                            DynamicObjectCollection registerstatus = QueryServiceHelper.query("adm_registerstatus","id",new QFilter[]{new QFilter("phone", "=", number)});
                            if(!registerstatus.isEmpty()){
                                long id = registerstatus.get(0).getLong("id");
                                BaseShowParameter bsp = new BaseShowParameter();
                                bsp.setFormId("adm_registerstatus");
                                bsp.setPkId(id);
                                //EDIT 状态
                                bsp.setBillStatus(BillOperationStatus.EDIT);
                                bsp.getOpenStyle().setShowType(ShowType.NewBrowserPage);
                                this.getView().showForm(bsp);
                            }
                            this.getView().close();
                        }
                    }
                }
            }
        }
        // Any failed check also shows this general message after the specific one.
        if(!isSucced){
            this.getView().showMessage(ResManager.loadKDString("登录信息不正确，请查询详情。","AdmLoginPlugin_10", "scm-adm-formplugin",new Object[0]));
        }
        return isSucced;
    }
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Only the jumpToLogin confirm from validateInfo is handled: it opens login.html on the
        // current domain and closes this page.
        if ("jumpToLogin".equals(messageBoxClosedEvent.getCallBackId())) {

            String url = CommonUtil.getDomainUrlWidthouSlash() + "/login.html";

            this.getView().openUrl(url);
            this.getView().close();
        }
    }
}
