/*
 * Runs a supplier self-registration form. On load it may redirect to a custom page; otherwise it
 * hides the verification icons and progress bar and shows the tenant logo. Editing the enterprise
 * name or credit code can look up the company's code and show matching success or failure icons.
 * The get-message button validates and normalises the fields, counts sends per tenant and account
 * in a shared distributed cache, then opens a captcha dialog whose close callback sends the code.
 * Submitting validates again, adding the code and agreement checks, may ask for confirmation, then
 * submits through the service and opens the new registration record.
 */
package kd.scm.adm.formplugin;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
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
import kd.bos.i18n.api.model.TelephoneVerifyResult;
import kd.bos.i18n.mservice.I18nServiceHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.LoginMCServiceUtil;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.adm.common.AdmCommonUtils;
import kd.scm.adm.service.opp.AdmRegistUserSubmitService;
import kd.scm.adm.service.valid.AdmRegistValid;
import kd.scm.common.cloudkingdee.CloudDataUtils;
import kd.scm.common.cloudkingdee.CompanyInfo;
import kd.scm.common.skyeye.QiChaChaApiUtil;
import kd.scm.common.skyeye.config.QiChaChaConfig;
import kd.scm.common.skyeye.config.SkyEyeConfig;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.common.util.SupplierLifeCycleManagerUtil;

/**
 * 供应商门户 注册页面
 */
public class AdmRegisterPlugin extends AbstractFormPlugin{
    /**
     * Resource project passed with every ResManager key so the localised strings resolve from this
     * module.
     */
    private static final String SCM_ADM_FORMPLUGIN = "scm-adm-formplugin";
    /**
     * Per-account application cache. AdmCommonUtils stores the sent verification code here, and
     * validateInfo reads it back under the same normalised number to check what the user typed.
     */
    protected IAppCache verifyCodeExpire = AppCache.get("verifyCodeExpire");
    private static Log log = LogFactory.getLog("AdmRegisterPlugin");
    /**
     * 定制化跳转标识
     */
    public static final String JUMP_SIGN = "sign";
    public AdmRegistValid admRegistValid = new AdmRegistValid();
    public AdmRegistUserSubmitService admRegistUserSubmitService=new AdmRegistUserSubmitService();
    /**
     * Distributed counter store shared by isRegisterPhoneBusy and closedCallBack. Each key is the
     * tenant id joined directly to the account string, each value is a decimal count string, and
     * every write passes 180 as the expiry argument.
     */
    private static DistributeSessionlessCache cache=CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("SCM_ADM_LOGIN_DATA");

    @Override
    public void initialize() {
        // The show parameters decide the whole path. When they carry the "sign" key, adm_register
        // replaces this form in place and none of the default initialisation below runs.
        Map<String, Object> customParams=this.getView().getFormShowParameter().getShowParameter().getCustomParams();
        if(customParams.containsKey(JUMP_SIGN)){
            //如果是定制化的跳转，调用自定义的页面
            OpenFormUtil.openDynamicPage(getView(), "adm_register", ShowType.InCurrentForm,null, null);
        } else {
            //初始化默认页面
            super.initialize();
            // Links the progress bar, the get-message button and the html panel through this
            // plugin's listener; registerListener makes the same call again.
            AdmCommonUtils.addOnProgressListener(this, "progressbarap", "getmsg", "htmlap");
        }
    }

    /**
     * 数据触发后，初始化界面時觸發
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // Each new record starts with all four verification icons, the html panel and the progress
        // bar hidden, so icons only appear after a verification has run.
        super.afterCreateNewData(e);
        //初始化注册认证时两个图标和提示为invisible
        setStatusVisible(true);
        Map<String, Object> customParams=this.getView().getFormShowParameter().getShowParameter().getCustomParams();
        Object agree = customParams.get("agree");
        // Only an "agree" parameter whose text is exactly "true" pre-ticks the agreement box and
        // locks it; any other value, or none, leaves the box editable.
        if (Objects.nonNull(agree) && "true".equals(agree.toString())) {
            getView().getModel().setValue("isagreed",agree);
            getView().setEnable(Boolean.FALSE,"isagreed");
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The logo is applied after data binding and is refreshed on every bind.
        setLogo();
    }

    /**
     * 动态加载供应商门户注册的logo
     */
    private void setLogo(){
        // Any exception from the tenant config call, the JSON parse or the file service is caught
        // here; it becomes a tip plus an error log, and the form still opens without the logo.
        try{
            String value= LoginMCServiceUtil.getMcData("_tenant_login_config_values_");
            // When no tenant login config exists, the method returns quietly, with no tip and no
            // log.
            if(!StringUtils.isNotEmpty(value)){
                return;
            }
            // The config is read as a flat string map. Only the lefttoplogoimg key is used: the
            // file service resolves it to a real path, and that path becomes a full image URL.
            HashMap<String,String> resultMap = SerializationUtils.fromJsonString(value, HashMap.class);
            if(resultMap!=null){
                //存bos文件对象，LEFTTOPLOGOIMG为图片在容器中存储的地址
                FileService imageFileService = FileServiceFactory.getImageFileService();
                String realPath=imageFileService.getRealPath(resultMap.get("lefttoplogoimg")); //之前存放的文件的key（id）
                // A blank real path leaves the image control unchanged.
                if(StringUtils.isNotBlank(realPath)){
                    String imageFullUrl = UrlService.getImageFullUrl(realPath);
                    Image imageap = this.getControl("imageap");
                    if(imageap!=null){
                        imageap.setUrl(imageFullUrl);
                    }
                }
            }
        }catch(Exception e){
            getView().showTipNotification(ResManager.loadKDString("调用租户管理中心失败，无有效数据。","AdmRegisterPlugin_31",SCM_ADM_FORMPLUGIN));
            log.error("调用租户管理中心失败，无有效数据"+e.getMessage());
        }
    }

    /**
     * 初始化时隐藏校验结果图标和进度条
     * @param isInit
     */
    private void setStatusVisible(boolean isInit){
        // Only a true argument changes anything; false leaves visibility as it is. Every call in
        // this class passes true.
        if(isInit){
            getView().setVisible(Boolean.FALSE,"namefail");
            getView().setVisible(Boolean.FALSE,"namesuccess");
            getView().setVisible(Boolean.FALSE,"nofail");
            getView().setVisible(Boolean.FALSE,"nosuccess");
            getView().setVisible(Boolean.FALSE,"htmlap");
            getView().setVisible(Boolean.FALSE,"progressbarap");
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The agreement link and the get-message button both route to this plugin: agreement to
        // click, getmsg to beforeClick.
        this.addClickListeners("agreement");
        Button getMsg=this.getView().getControl("getmsg");
        getMsg.addClickListener(this);
        AdmCommonUtils.addOnProgressListener(this, "progressbarap", "getmsg", "htmlap");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Only the enterprise and creditno fields are handled, each in its own block, and each
        // block works from the first entry of the change set.
        String fieldKey = e.getProperty().getName();
        ChangeData[] changedData = e.getChangeSet();
        if (StringUtils.equals("enterprise", fieldKey)) {
            //查询是否在管理端维护可共享供应商基础资料
            DynamicObject obj = QueryServiceHelper.queryOne("srm_declarationref", "cfmstatus",
                    new QFilter[]{new QFilter("isdisplay", "=", "1")});
            // cfmstatus comes from a single displayed srm_declarationref record. With no record it
            // stays "", which the check below treats like any status other than "B" and stops the
            // lookup.
            String cfmstatus = "";
            if (Objects.nonNull(obj)) {
                cfmstatus = obj.getString("cfmstatus");
            }
            // The enterprise field is a multi-language value, so both old and new values arrive as
            // locale collections. The name comes from the first row, and an empty collection reads
            // as "".
            LocaleDynamicObjectCollection newLocalDyo = (LocaleDynamicObjectCollection) changedData[0].getNewValue();
            LocaleDynamicObjectCollection oldLocalDyo = (LocaleDynamicObjectCollection) changedData[0].getOldValue();
            String newValue =newLocalDyo.size() > 0 ? newLocalDyo.get(0).getString("enterprise") : "";
            String oldValue =oldLocalDyo.size() > 0 ? oldLocalDyo.get(0).getString("enterprise") : "";
            String creditNo = (String) getModel().getValue("creditno");
            // Clearing the name while a code is filled in also clears the code and hides all four
            // icons, so no stale verification result stays on screen.
            if(StringUtils.isBlank(newValue) && StringUtils.isNotBlank(creditNo)) {
                    getModel().setValue("creditno", null);
                    getView().setVisible(Boolean.FALSE, "namefail");
                    getView().setVisible(Boolean.FALSE, "nofail");
                    getView().setVisible(Boolean.FALSE, "namesuccess");
                    getView().setVisible(Boolean.FALSE, "nosuccess");
                return;
            }
            // An unchanged name returns before any lookup or external call.
            if (StringUtils.equals(newValue, oldValue)) {
                return;
            } else {
                //判断是否维护可共享供应商基础资料,如果没维护则返回
                if(!"B".equals(cfmstatus)){
                    return ;
                }
                // When the lookup finds no company, the value is null; the user's own code is then
                // kept and used for verification.
                String creditno = getCreditno(newValue);
                if(creditno!=null){
                    getModel().setValue("creditno", creditno);
                    creditNo = creditno;
                }
                // Verification uses the code just filled in, or the entered one, and is skipped
                // when there is none.
                if (!StringUtils.isNotBlank(creditNo)) {
                    return;
                }
                // Verification runs only when SkyEyeConfig returns a record; without one the icons
                // keep their previous state. The name and number icons always show the same
                // outcome, success or failure, together.
                DynamicObject skyEyeDyo = SkyEyeConfig.getSkyEyeConfig();
                if (null != skyEyeDyo) {
                    if (QiChaChaApiUtil.verifySupplier(newValue, creditNo)) {
                        getView().setVisible(Boolean.FALSE, "namefail");
                        getView().setVisible(Boolean.FALSE, "nofail");
                        getView().setVisible(Boolean.TRUE, "namesuccess");
                        getView().setVisible(Boolean.TRUE, "nosuccess");
                    } else {
                        getView().setVisible(Boolean.FALSE, "namesuccess");
                        getView().setVisible(Boolean.FALSE, "nosuccess");
                        getView().setVisible(Boolean.TRUE, "namefail");
                        getView().setVisible(Boolean.TRUE, "nofail");
                    }
                }
            }

        }
        if (StringUtils.equals("creditno", fieldKey)) {
            // Blank old or new values become "", so clearing the field and an unchanged value can
            // be told apart below.
            String newValue = StringUtils.isNotBlank(changedData[0].getNewValue()) ? String.valueOf(changedData[0].getNewValue()) : "";
            String oldValue = StringUtils.isNotBlank(changedData[0].getOldValue()) ? String.valueOf(changedData[0].getOldValue()) : "";
            //企业名称
            String companyName = this.getModel().getValue("enterprise").toString();
            // Clearing the code while a name is present hides all four icons and skips
            // verification.
            if(StringUtils.isBlank(newValue) && StringUtils.isNotBlank(companyName)){
                getView().setVisible(Boolean.FALSE, "namesuccess");
                getView().setVisible(Boolean.FALSE, "nosuccess");
                getView().setVisible(Boolean.FALSE, "namefail");
                getView().setVisible(Boolean.FALSE, "nofail");
                return ;
            }
            if (StringUtils.equals(newValue, oldValue)) {
                return;
            } else {
                // Unlike the enterprise block, there is no cfmstatus check here. Verification
                // depends only on a name being present and on QiChaChaConfig returning a record.
                if(StringUtils.isNotBlank(companyName)){
                    DynamicObject qiChaChaDyo = QiChaChaConfig.getQiChaChaConfig();
                    if (null != qiChaChaDyo) {
                        if (QiChaChaApiUtil.verifySupplier(companyName, newValue)) {
                            getView().setVisible(Boolean.FALSE, "namefail");
                            getView().setVisible(Boolean.FALSE, "nofail");
                            getView().setVisible(Boolean.TRUE, "namesuccess");
                            getView().setVisible(Boolean.TRUE, "nosuccess");
                        } else {
                            getView().setVisible(Boolean.FALSE, "namesuccess");
                            getView().setVisible(Boolean.FALSE, "nosuccess");
                            getView().setVisible(Boolean.TRUE, "namefail");
                            getView().setVisible(Boolean.TRUE, "nofail");
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the social credit code that CloudDataUtils finds for the company name, or null when
     * it finds no company.
     */
    private String getCreditno(String companyName){
        String creditno=null;
        CompanyInfo companyInfo=CloudDataUtils.getCompanyInfo(companyName);
        if(companyInfo!=null){
            creditno=companyInfo.getSocialCreditCode();
        }
        return creditno;
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control)evt.getSource();
        // Steps run in a fixed order: field validation without the code check, the send counter,
        // the phone format check, getMsgValid, and finally the captcha dialog.
        if (StringUtils.equals("getmsg", source.getKey())){
            StringBuilder sb = new StringBuilder();
            // validateInfo also rewrites the model, removing spaces and reshaping the phone
            // number, so the number read below is already normalised.
            boolean isSucced = validateInfo(sb,false);
            if(!isSucced){
                this.getView().showMessage(ResManager.loadKDString("注册资料不符合要求，请查看详情：","AdmRegisterPlugin_22",SCM_ADM_FORMPLUGIN),sb.toString(),MessageTypes.Permission);
                return;
            }
            String number=this.getModel().getValue("number").toString();
            // This call counts every click that passes validation, even when a later step stops
            // the send.
            if(isRegisterPhoneBusy(number)){
                this.getView().showTipNotification(ResManager.loadKDString("操作频繁，请稍后再试。","AdmRegisterPlugin_32",SCM_ADM_FORMPLUGIN));
                evt.setCancel(true);
                return ;
            }
            String resMsg="";
            Map<String,Object> resMap=null;
            // Emails and numbers that pass the platform's phone check skip isPhone. Because of
            // short-circuit evaluation, resMap is assigned only when both of those tests fail; a
            // failing isPhone shows its message, and a passing one falls through to the send path.
            if(!(StringUtils.isEmail(number) || StringUtils.isPhoneNumberValid(number))
                    && !(Boolean)(resMap=isPhone()).get("succed")){
                resMsg=resMap.get("message").toString();
                this.getView().showTipNotification(resMsg);
            }else{
                // getMsgValid checks the number against the code cache; a failure cancels the
                // click and shows its msg.
                Map<String, Object> resultMap =AdmCommonUtils.getMsgValid(number,verifyCodeExpire);
                if(!(Boolean)resultMap.get("success")){
                    this.getView().showMessage(resultMap.get("msg").toString());
                    evt.setCancel(true);
                    return;
                }
                // When the modal captcha closes, closedCallBack receives action id "verifycode".
                OpenFormUtil.openDynamicPage(getView(),"adm_getverifycodeimg",ShowType.Modal,null, new CloseCallBack(this, "verifycode"));
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Uses the same counter as isRegisterPhoneBusy, so each send costs two counts. First
        // click: "1", close: "2". Second click: "3", close: "4". Third click: "5", close: "6". A
        // fourth click reads 6, raises it to 7 and is refused, so at most three codes go out while
        // the entry lives.
        if ("verifycode".equals(closedCallBackEvent.getActionId())) {
            String number=this.getModel().getValue("number").toString();
            String tenantId = RequestContext.get().getTenantId();
            String key=tenantId+number;
            String value=(String)cache.get(key);
            // If the counter entry has expired by the time the dialog closes, nothing is sent and
            // no tip is shown.
            if(StringUtils.isNotBlank(value)){
                int time=Integer.parseInt(value);
                if(++time>6){
                    this.getView().showTipNotification(ResManager.loadKDString("操作频繁，请稍后再试。","AdmRegisterPlugin_32",SCM_ADM_FORMPLUGIN));
                }else{
                    cache.put(key,time+"",180);
                    Object returnData = closedCallBackEvent.getReturnData();
                    // A dialog closed without return data still counts as an attempt, but sends no
                    // code.
                    if (Objects.nonNull(returnData)) {
                        AdmCommonUtils.getMsg(this, verifyCodeExpire,ResManager.loadKDString("注册","AdmRegisterPlugin_33",SCM_ADM_FORMPLUGIN));
                    }
                }
            }
        }
    }

    /**
     * The first call stores "1"; each later call adds one and rewrites the entry with 180. Once
     * the stored value is 6, calls return true without writing, so the count stays at 6 until the
     * entry expires.
     */
    private boolean isRegisterPhoneBusy(String phone){
        String tenantId = RequestContext.get().getTenantId();
        String key=tenantId+phone;
        String value=(String)cache.get(key);
        if(StringUtils.isNotBlank(value)){
            int time=Integer.parseInt(value);
            if(++time>6){
                return true;
            }
            cache.put(key,time+"",180);
        }else{
            cache.put(key,"1",180);
        }
        return false;
    }

    /**
     * 替换空格
     */
    private void delSpace(){
        // Removes only the ASCII space character from the four fields; tabs and other whitespace
        // stay. A blank field is left as it is.
        Object enterpriseobj = this.getModel().getValue("enterprise");
        if(enterpriseobj!=null && StringUtils.isNotBlank(enterpriseobj.toString())){
            getModel().setValue("enterprise",enterpriseobj.toString().replace(" ",""));
        }
        Object creditnoobj = this.getModel().getValue("creditno");
        if(creditnoobj!=null && StringUtils.isNotBlank(creditnoobj.toString())){
            getModel().setValue("creditno",creditnoobj.toString().replace(" ",""));
        }
        Object nameobj = this.getModel().getValue("name");
        if(nameobj!=null && StringUtils.isNotBlank(nameobj.toString())){
            getModel().setValue("name",nameobj.toString().replace(" ",""));
        }
        Object numberobj = this.getModel().getValue("number");
        if(numberobj!=null && StringUtils.isNotBlank(numberobj.toString())){
            getModel().setValue("number",numberobj.toString().replace(" ",""));
        }
        this.getView().updateView();
    }

    /**
     * 去掉手机号的"86-"前缀及多余的"-"，只保留一个"-"
     */
    private void solPhoneValid() {
        // Example "86-138-1234-5678": it has three dashes; the "86" prefix is cut, giving
        // "138-1234-5678" with two; the loop then removes the first dash, giving "1381234-5678".
        // "+86-..." is not cut, because its first part is "+86".
        String number=this.getModel().getValue("number").toString();
        if(StringUtils.isNotBlank(number)){
            // 判断字符串中有几个-
            int charnum = 0;
            for (int i=0;i<number.length();i++){
                if (number.charAt(i) == '-'){
                    charnum++;
                }
            }
            // 以86-开头时去掉该前缀
            if (charnum != 0){
                String[] split = number.split("-", 2);
                if(split[0].equals("86")) {
                    // substring(3) removes exactly the three characters "86-".
                    number = number.substring(3);
                    charnum--;
                }
            }
            // 从第一个-开始去掉，只保留最后一个-
            for(int i = 0;i < charnum-1; i++){
                int index = number.indexOf('-');
                number = number.substring(0, index) + number.substring(index + 1);
            }
            this.getModel().setValue("number", number);
            this.getView().updateView("number");
        }
    }

    /**
     * 手机号校验通过则true,否则false
     */
    private Map<String,Object> isPhone() {
        // The result starts as success. Only a KDBizException from formatting or validation flips
        // it and adds the message; other exceptions pass on to the caller.
        Map<String,Object> resultMap=new HashMap<>();
        String number=this.getModel().getValue("number").toString();
        resultMap.put("succed",Boolean.TRUE);
        try {
            number=getFullPhoneFormat(number);
            List<String> phoneList = Collections.singletonList(number);
            validatePhone(phoneList);
        } catch (KDBizException e) {
            resultMap.put("succed",Boolean.FALSE);
            resultMap.put("message",e.getMessage());
        }
        return resultMap;
    }

    private String getFullPhoneFormat(String phone){
        // Converts the number to international form. "852-12345678" becomes "+852-12345678",
        // "13812345678" becomes "+86-13812345678", and a number that already starts with "+" is
        // kept.
        if(!phone.startsWith("+")) {
            if(phone.contains("-")){
                phone = "+" + phone;
            }else {
                //此处为默认前缀
                phone = "+86-" + phone;
            }
        }
        return phone;
    }

    private void validatePhone(List<String> phoneList) {
        List<TelephoneVerifyResult> resultList = I18nServiceHelper.batchVerifyTelephoneNumber(phoneList);
        StringBuilder msg = new StringBuilder();
        // A parse failure throws its parse error at once. A verify failure throws only when its
        // result map holds a non-blank message; one with no message passes without error.
        for (TelephoneVerifyResult item : resultList) {
            if (!item.isParseSuccess()) {
                // 手机号格式正确性校验不通过，抛出异常，返回校验失败信息
                throw new KDBizException(item.getParseErrorMsg());
            }
            if (!item.isVerifySuccess()) {
                Map<String, String> result = item.getVerifyResult();
                String message = CollectionUtils.isEmpty(result) ? "" : result.get("message");
                if (StringUtils.isNotBlank(message)) {
                    msg.append(ResManager.loadResFormat(ResManager.loadResFormat("账号：%1","AdmRegisterPlugin_29",SCM_ADM_FORMPLUGIN,message),"AdmRegisterPlugin_29",SCM_ADM_FORMPLUGIN));
                    throw new KDBizException(msg.toString());
                }
            }
        }
    }
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate ao = (AbstractOperate)args.getSource();
        String operateKey = ao.getOperateKey();
        // Only the "submit" operation is handled; all other operations go through unchanged.
        switch (operateKey) {
            case "submit":
                String name = this.getModel().getValue("name").toString();
                //不能注册用户名为administrator的用户
                if(StringUtils.equals("administrator",name)) {
                    this.getView().showTipNotification(ResManager.loadKDString("不能注册用户名为“administrator”的用户。","AdmRegisterPlugin_34",SCM_ADM_FORMPLUGIN));
                    return;
                }
                StringBuilder sb = new StringBuilder();
                // The true flag adds the verification-code and agreement checks to the same
                // validation used by the get-message button.
                boolean isSucced = validateInfo(sb,true);
                if(!isSucced){
                    this.getView().showMessage(ResManager.loadKDString("注册资料不符合要求，请查看详情：","AdmRegisterPlugin_22",SCM_ADM_FORMPLUGIN),sb.toString(),MessageTypes.Permission);
                    return;
                }
                //企业名称
                String enterprise = this.getModel().getValue("enterprise").toString();
                //信用代码
                String creditno = this.getModel().getValue("creditno").toString();
                //实际信用代码
                String realcreditno = getCreditno(enterprise);
                //查询是否在管理端维护可共享供应商基础资料
                DynamicObject obj = QueryServiceHelper.queryOne("srm_declarationref", "cfmstatus",
                        new QFilter[]{new QFilter("isdisplay", "=", "1")});
                String cfmstatus = "";
                if (Objects.nonNull(obj)) {
                    cfmstatus = obj.getString("cfmstatus");
                }
                // A confirmation is shown only when the setting status is "B", the lookup found a
                // code, and that code differs from the entered one. The answer arrives in
                // confirmCallBack under "submitCallBackId"; in every other case submission goes
                // ahead directly.
                if("B".equals(cfmstatus) && StringUtils.isNotBlank(realcreditno) && !creditno.equals(realcreditno)){
                    this.getView().showConfirm(ResManager.loadKDString("您输入的企业名称和信用代码信息不匹配，请确认是否提交注册资料给采购方审核？","AdmRegisterPlugin_35",SCM_ADM_FORMPLUGIN), MessageBoxOptions.OKCancel,
                            new ConfirmCallBackListener("submitCallBackId"));
                }else{
                    submitAndLogin();
                }
                break;
        }
    }

    private boolean validateInfo(StringBuilder sb,boolean codeValidate){
        IDataModel model = this.getModel();
        // Validation first rewrites the model: spaces are removed here, and the phone is reshaped
        // below, so every later read sees normalised values.
        delSpace();
        //企业名称
        String enterprise = model.getValue("enterprise").toString();
        //信用代码
        String creditno = model.getValue("creditno").toString();
        //姓名
        String name = model.getValue("name").toString();
        //注册账号，支持手机或邮箱
        String number =null;
        // A "+86-" number is kept as its local number, in the model too, so the code is sent, kept
        // and checked, and the account saved, under it; solPhoneValid reshapes the other forms.
        if(!model.getValue("number").toString().trim().isEmpty()){
            number = model.getValue("number").toString();
            if(number.startsWith("+86") && number.length()>14){ //判断当number里为+86-1xxx时，执行number.length()>14，当number里为+86空时，就跳过该判断
                // Example "+86-13812345678" has length 15: substring(3) gives "-13812345678", and
                // removing dashes gives "13812345678".
                number = number.substring(3).replace("-", "");
                model.setValue("number", number);
            }
        }
        // A value that is neither an email nor a valid phone is reshaped by solPhoneValid and read
        // back, so "86-138-1234-5678" becomes "1381234-5678".
        if(!StringUtils.isBlank(number) && !StringUtils.isEmail(number) && !StringUtils.isPhoneNumberValid(number)){
            solPhoneValid();
            number = model.getValue("number").toString();
        }
        boolean isagreed = (boolean)model.getValue("isagreed");
        boolean isSucced = true;

        // The name is read with toString, so only a blank or all-space name fails here.
        if(name==null || name.trim().equals("")){
            sb.append(ResManager.loadKDString("请填写正确的姓名。","AdmRegisterPlugin_12",SCM_ADM_FORMPLUGIN));
            sb.append("\n");
            isSucced = false;
        }

        // 启用供应商生命周期管理且无未完成的资质单据时，按企业名称和信用代码联合校验
        boolean supplierlifecycle = SupplierLifeCycleManagerUtil.isEnableSupplierLifeCycleManager();
        boolean hasUncompletedSrmAptitudeBill = SupplierLifeCycleManagerUtil.hasUncompletedSrmAptitudeBill(enterprise, creditno);
        log.info("供应商门户注册参数@supplierlifecycle："+supplierlifecycle+"@hasUncompletedSrmAptitudeBill"+hasUncompletedSrmAptitudeBill);

        boolean validEnterprise=true; //企业名称
        boolean validCreditno=true; //信用代码
        boolean validAccount=true; //注册账号
        boolean validSkyeye=true; //接口信用代码校验
        boolean isBlackEnterprise=false;
        boolean isBlackCreditno=false;

        // Both blacklist calls pass 0L: one checks the name alone, the other the code alone. A
        // blacklist hit skips the enterprise and code validators, which stay true, and sets
        // isSucced to false.
        if (StringUtils.isNotBlank(enterprise) && SrmCommonUtil.isBlackEnterpirse(0L,null,enterprise)) {
            isBlackEnterprise=true;
        }
        if (StringUtils.isNotBlank(creditno) && SrmCommonUtil.isBlackEnterpirse(0L,creditno,null)) {
            isBlackCreditno=true;
        }
        if(isBlackEnterprise && isBlackCreditno){
            isSucced=false;
            sb.append(ResManager.loadResFormat("企业名称(%1)、信用代码(%2) 状态异常，请联系采购方。","AdmRegisterPlugin_13",SCM_ADM_FORMPLUGIN,enterprise,creditno));
        }else if(isBlackEnterprise){
            isSucced=false;
            sb.append(ResManager.loadResFormat("企业名称(%1) 状态异常，请联系采购方。","AdmRegisterPlugin_4",SCM_ADM_FORMPLUGIN,enterprise));
        }else if(isBlackCreditno){
            isSucced=false;
            sb.append(ResManager.loadResFormat("信用代码(%1) 状态异常，请联系采购方。","AdmRegisterPlugin_8",SCM_ADM_FORMPLUGIN,creditno));
        }else if(supplierlifecycle && !hasUncompletedSrmAptitudeBill){
            validEnterprise = admRegistValid.validEnterprise(enterprise,creditno,sb,number,isSucced);
            validCreditno = admRegistValid.validCreditno(enterprise,creditno,sb,isSucced);
        }else{
            validEnterprise = admRegistValid.validEnterprise(enterprise,sb,number,isSucced);
            validCreditno = admRegistValid.validCreditno(creditno,sb,isSucced);
        }
        // The account and external checks run in every branch, so sb collects all their messages
        // together.
        validAccount = admRegistValid.validNumber(number,sb,isSucced);
        validSkyeye = admRegistValid.validSkyEye(enterprise,creditno,sb,isSucced);

        // Any failed validator returns at once, skipping the code and agreement checks. A
        // blacklist-only failure continues and still returns false at the end.
        if((!validEnterprise)|| (!validCreditno) || (!validAccount) || (!validSkyeye)){
            return false;
        }
        // The stored code is fetched under the normalised number, the same key used when the code
        // was sent.
        if(codeValidate && Objects.nonNull(number)) {
            String validate = this.getModel().getValue("validate").toString();
            String info = AdmCommonUtils.validateVerycode((String) verifyCodeExpire.get(number, String.class), validate);
            if (StringUtils.isNotBlank(info)) {
                isSucced = false;
                sb.append(info);
            }
            // The agreement box is checked only on submit, not when requesting a code.
            if (!isagreed) {
                sb.append(ResManager.loadKDString("已阅读并同意协议必须勾选。\n", "AdmRegisterPlugin_36", SCM_ADM_FORMPLUGIN));
                isSucced = false;
            }
        }
        return isSucced;
    }

    /**
     * 消息框 回调时发生
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Submission runs only when the message-box result equals Yes. The separate "confirm" id
        // closes the page after a success prompt.
        if("submitCallBackId".equals(callBackId) && messageBoxClosedEvent.getResult().compareTo(MessageBoxResult.Yes) == 0){
            submitAndLogin();
        }
        // 提交成功在出现提示框时自动关闭当前页面
        if("confirm".equals(callBackId)) {
            this.getView().close();
        }
    }

    /**
     * 提交并登录
     */
    private void submitAndLogin(){
        // The number is read before submit; it is then used to find the new adm_supplierreg record
        // by its phone field.
        Object number = this.getModel().getValue("number");
        Map<String, Object> resultMap=submit();
        if((Boolean)resultMap.get("succed")){
            DynamicObjectCollection query = QueryServiceHelper.query("adm_supplierreg", "id", new QFilter[]{new QFilter("phone","=",number)});
            // When several records match, the first row is opened in edit status in a new browser
            // page. When none match, the page simply closes.
            if(!query.isEmpty()){
                long id=query.get(0).getLong("id");
                BaseShowParameter bsp = new BaseShowParameter();
                bsp.setFormId("adm_supplierreg");
                bsp.setPkId(id);
                bsp.setBillStatus(BillOperationStatus.EDIT);
                bsp.getOpenStyle().setShowType(ShowType.NewBrowserPage);
                this.getView().showForm(bsp);
            }
            this.getView().close();
            return;
        }
        // On failure the form stays open, and the service's "message" text is shown as the detail.
        this.getView().showMessage(ResManager.loadKDString("注册资料提交失败，请查看详情：","AdmRegisterPlugin_25",SCM_ADM_FORMPLUGIN),resultMap.get("message").toString(),MessageTypes.Default);
    }

    /**
     * 提交注册资料
     *
     * @return 提交结果
     */
    private Map<String, Object> submit(){
        IDataModel model = this.getModel();
        String enterprise = model.getValue("enterprise").toString();
        String creditno = model.getValue("creditno").toString();
        String name = model.getValue("name").toString();
        String number = model.getValue("number").toString();
        // The service receives exactly these four model values as strings, under the keys it
        // reads.
        HashMap<String, String> param = new HashMap<>(4);
        param.put("number",number);
        param.put("enterprise",enterprise);
        param.put("creditno",creditno);
        param.put("name",name);
        return admRegistUserSubmitService.submit(param);
    }
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        switch (key) {
            case "agreement":
                // Published help records of biztype "2", status "1" and billstatus "C" make up the
                // agreement set.
                QFilter qFilter = new QFilter("biztype", "=", "2");
                qFilter.and(new QFilter("status","=","1"));
                qFilter.and(new QFilter("billstatus","=","C"));
                DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("srm_srmhelp", "id,necessaryreg", new QFilter[]{qFilter});
                if (!CollectionUtils.isEmpty(dynamicObjects)) {
                    StringBuilder noticeIds = new StringBuilder(32);
                    for (DynamicObject dynamicObject : dynamicObjects) {
                        // Ids are joined with a trailing comma, for example "101,102,", and passed
                        // as the StringBuilder itself under noticeId.
                        noticeIds.append(dynamicObject.get("id").toString()).append(",");
                    }
                    if (noticeIds.length() > 0) {
                        Map<String, Object> paramMap = new HashMap<>(2);
                        paramMap.put("noticeId", noticeIds);
                        OpenFormUtil.openBillPage(getView(), "srm_srmreg_query", null, BillOperationStatus.VIEW, ShowType.NewWindow, paramMap , null);
                    }
                } else {
                    // With no matching help record, only a tip is shown and no page opens.
                    getView().showTipNotification(ResManager.loadKDString("注册协议未发布，请与采购方联系。","AdmRegisterPlugin_26",SCM_ADM_FORMPLUGIN));
                }
                break;
        }
    }
}
