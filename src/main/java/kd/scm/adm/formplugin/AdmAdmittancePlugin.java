/*
 * Fills an admittance page from custom show parameters that arrive AES-encrypted, sometimes still
 * URL-encoded. afterCreateNewData decrypts the number first. When an RFI issue record exists for
 * that email and no reglogin parameter is present, the link's encrypted mailvalidity time must
 * still lie ahead, or an expiry box is shown and answering it closes the page. Otherwise setValue
 * decrypts id, name, enterprise and number, writes them to the model and labels, and closes the
 * page if the srm_user row no longer exists. The return control opens the portal URL and closes
 * the page, and refresh reloads the enterprise label and the grid container.
 */
package kd.scm.adm.formplugin;

import java.net.URLDecoder;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.container.GridContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.common.util.AESUtil;
import kd.scm.common.util.BillFormUtil;
import kd.scm.common.util.DateUtil;

public class AdmAdmittancePlugin extends AbstractFormPlugin {
    private static Log log = LogFactory.getLog(AdmAdmittancePlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both controls are handled in click.
        this.addClickListeners(new String[]{"return"});
        this.addClickListeners(new String[]{"refresh"});
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();

        if ("confirmActionId".equals(callBackId)) {
            // Answering Yes to the confirmActionId box opens the srm_portal form as a modal before
            // this page closes.
            if (messageBoxClosedEvent.getResult().compareTo(MessageBoxResult.Yes) == 0) {
                // 跳转到SRM门户
                this.getView().showForm(BillFormUtil.assembleShowDynamicFormParam("srm_portal", null, null, ShowType.Modal));
                this.getView().close();
            }
        }else if ("mailValidityConfirm".equals(callBackId)) {
            // The box has only OK, answered as Yes: the page closes.
            if (messageBoxClosedEvent.getResult().compareTo(MessageBoxResult.Yes) == 0) {
                this.getView().close();
            }
        }

    }

    /**如果用户信息不存在，关闭页面*/
    public void ifDelete(Long id){
        // Nothing is looked up when there is no id.
        if (id == null || id.toString().trim().equals("")){
            return;
        }
        DynamicObject regsupObj = QueryServiceHelper.queryOne("srm_user", "id",
                new QFilter[]{new QFilter("id", "=", id)});
        // No srm_user row with this id closes the page; setValue carries on after this call
        // returns.
        if (regsupObj == null){
            this.getView().close();
        }
    }

    /**
     * 邮件连接是否失效判断，失效则提示
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Map<String,Object> param = this.getView().getFormShowParameter().getShowParameter().getCustomParams();
        Object numberParam = param.get("number");
        // Without a number, or with one that does not decrypt, nothing is filled and no expiry
        // check is made.
        if ( Objects.isNull(numberParam)){
            return;
        }
        String number = decrypt(numberParam.toString());
        if (Objects.isNull(number)){
            return;
        }
        // 按邮箱查询RFI发布记录
        DynamicObject issuerfiObj = QueryServiceHelper.queryOne("srm_issuerfi", "id", new QFilter[]{new QFilter("email", "=", number)});
        Object reglogin = param.get("reglogin");
        // Only an email that has an RFI issue record and was opened without reglogin needs a valid
        // link time; every other case fills the fields straight away.
        if(Objects.nonNull(issuerfiObj) && reglogin == null){
            // 存在记录时校验邮件链接是否已过期
            Object mailvalidity = param.get("mailvalidity");
            if(Objects.nonNull(mailvalidity)){
                String urlmailvalidity = decrypt(mailvalidity.toString());
                // The decrypted time must match "yyyy-MM-dd HH:mm:ss". Fields are filled only
                // while the current time is before it; a value that does not decrypt has expired.
                if(urlmailvalidity != null && TimeServiceHelper.now().before(DateUtil.string2date(urlmailvalidity, "yyyy-MM-dd HH:mm:ss"))){
                    setValue();
                }else{
                    this.getView().showConfirm(ResManager.loadKDString("邮件链接已失效，请检查是否有最新邮件，或联系采购方进行RFI邮件重发。", "AdmAdmittancePlugin_0", "scm-adm-formplugin"),
                            MessageBoxOptions.OK, new ConfirmCallBackListener("mailValidityConfirm", this));
                }
            }else{
                // A link that carries no mailvalidity at all gets the same expiry box.
                this.getView().showConfirm(ResManager.loadKDString("邮件链接已失效，请检查是否有最新邮件，或联系采购方进行RFI邮件重发。", "AdmAdmittancePlugin_0", "scm-adm-formplugin"),
                        MessageBoxOptions.OK, new ConfirmCallBackListener("mailValidityConfirm", this));
            }
        }else{
            setValue();
        }
    }

    private void openDealPage(String pageKey, ShowType showType) {
        // 打开页面
        Map<String, Object> paramMap = new HashMap<>();
        // The close callback points at this plugin, so when the opened form closes, closedCallBack
        // closes this page as well.
        this.getView().showForm(BillFormUtil.assembleShowDynamicFormParam(pageKey, paramMap, new CloseCallBack(this, ""), showType));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Every form opened with a callback to this plugin closes this page when it closes.
        this.getView().close();
    }

    public void setValue(){
        long id = 0;
        String number = null;
        String name = null;
        String enterprise = null;
        //读取携带参数
        Map<String,Object> param = this.getView().getFormShowParameter().getShowParameter().getCustomParams();
			// All four parameters are required; if any one is missing, the method returns before
			// anything is set.
			Object idParam = param.get("id");
        	if ( Objects.isNull(idParam)){
                return;
			}
            Object nameParam = param.get("name");
        		if ( Objects.isNull(nameParam)){
                    	return;
				}
                Object enterpriseParam = param.get("enterprise");
            		if ( Objects.isNull(enterpriseParam)){
                        	return;
					}
					Object numberParam = param.get("number");
						if ( Objects.isNull(numberParam)){
						return;
					}
            	// The id arrives as plain digits, while name, enterprise and number are decrypted.
            	id = Long.parseLong(idParam.toString());
				name = decrypt(nameParam.toString());
				log.info("name"+name);
				enterprise = decrypt(enterpriseParam.toString());
				log.info("enterprise"+enterprise);
				number = decrypt(numberParam.toString());
				log.info("number"+number);
		//邮箱或手机号
		if (number != null) {
			// A value that failed to decrypt is null, and its field is left untouched.
			this.getModel().setValue("number", number);
		}
		//如果用户被删除，则关闭窗口
		this.ifDelete(id);

		// An id of zero leaves the model's id as it is.
		if(id != 0L) {
			this.getModel().setValue("id", id);
		}
		//用户名称
		if (name != null) {
			Label label = this.getControl("name");
			label.setText(name);
		}
		//公司名称
		if (enterprise != null) {
			Label label = this.getControl("enterprise");
			label.setText(enterprise);
		}
    }

    public String  decrypt(String value) {
        String  decryptValue =null;
        try {
            // The first attempt decrypts the value as received.
            decryptValue =  AESUtil.decryptToStringNew(value);
        } catch (Exception e1) {
            log.error("decrypt value is fail value :"+value+" next to decode"+e1.getMessage());
            try {
                // The second attempt covers values that arrive still URL-encoded: they are decoded
                // as UTF-8, then decrypted.
                String  decode = URLDecoder.decode(value,"UTF-8");
                decryptValue =  AESUtil.decryptToStringNew(decode);
            } catch (Exception e2) {
                log.error("decode value is fail value :"+value+e2.getMessage());
            }
        }
        // Null when both attempts fail; the callers treat null as an absent value.
        return decryptValue;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        switch(key) {
            case "return": //点击“返回srm”时打开门户并关闭当前页
                String tenantId = RequestContext.get().getTenantId();
                String accountId = RequestContext.get().getAccountId();
                // The portal URL carries accountId, appNumber and formId twice: once in the query
                // and once in the hash route after "#".
                String url = UrlService.getDomainContextUrlByTenantCode(tenantId)+"/index.html?accountId="+accountId+"&appNumber=srm&formId=srm_portal#/dform?accountId="+accountId+"&appNumber=srm&formId=srm_portal";
                this.getView().openUrl(url);
                this.getView().close();
                break;
            case "refresh": //点击“刷新认证状态”时刷新界面
                // Looks up the srm_user row by the number now in the model, so the label shows the
                // current enterprise.
                DynamicObject dynamicObject = QueryServiceHelper.queryOne("srm_user", "id,number,enterprise",new QFilter[]{
                    new QFilter("number", "=", this.getModel().getValue("number") )
                });
                if (dynamicObject != null){
                    String enterprise = dynamicObject.getString("enterprise");
                    if (enterprise != null) {
                        Label label = this.getControl("enterprise");
                        label.setText(enterprise);
                    }
                }
                GridContainer gc = this.getControl("gridcontainerap");
                // Triggering the grid container reloads the cards it holds.
                gc.trigger();

            default:
                break;

        }

    }

}
