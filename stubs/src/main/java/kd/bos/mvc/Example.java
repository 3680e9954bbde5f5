// Example run of the host: a supplier logs in with a code through the login form's plug-ins.
package kd.bos.mvc;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.bill.BillShowParameter;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.login.utils.MessageUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Does the host's part and no more: sets the request context, saves a supplier user and its
 * registration, opens the login form by its id (its schema names its plug-ins), enters the account, asks for a code,
 * confirms the picture code in its dialog, logs in with the code from the SMS outbox and prints
 * what the view showed and which form it opened.
 */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) {
        String account = args.length > 0 ? args[0] : "13800001111";
        RequestContext context = RequestContext.get();
        context.setTenantId("demo");
        context.setAccountId("demo-account");
        context.setUserId("1");

        DynamicObject user = BusinessDataServiceHelper.newDynamicObject("srm_user");
        user.set("number", account);
        user.set("name", "Demo Supplier User");
        user.set("enterprise", "Demo Supplies Ltd");
        user.set("status", "C");
        user.set("enable", true);
        DynamicObject reg = BusinessDataServiceHelper.newDynamicObject("adm_supplierreg");
        reg.set("name", "Demo Supplies Ltd");
        reg.set("phone", account);
        reg.set("enable", true);
        SaveServiceHelper.save(new DynamicObject[] {user, reg});

        FormShowParameter param = new FormShowParameter();
        param.setFormId("adm_login");
        FormView login = FormView.open(param);
        login.getModel().setValue("number", account);
        login.click("getmsg");

        FormView dialog = login.getChildView("adm_getverifycodeimg");
        // The person reads the picture; the host reads the same text from where the dialog keeps it.
        String picture = (String) CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache("SCM_ADM_LOGIN_DATA").get(dialog.getPageCache().get("codekey"));
        dialog.getModel().setValue("verifycode", picture.toLowerCase());
        dialog.click("btnok");
        System.out.println("picture code dialog: " + dialog.getMessages() + ", closed=" + dialog.isClosed());

        List<String[]> outbox = MessageUtils.getOutbox();
        String[] sms = outbox.get(outbox.size() - 1);
        System.out.println("SMS to " + sms[0] + ": " + sms[1]);
        Matcher code = Pattern.compile("\\d{6}").matcher(sms[1]);
        login.getModel().setValue("validate", code.find() ? code.group() : "");
        login.invokeOperation("login");

        System.out.println("messages: " + login.getMessages());
        for (FormShowParameter shown : login.getShownForms()) {
            Object pk = shown instanceof BillShowParameter ? ((BillShowParameter) shown).getPkId() : null;
            System.out.println("opened form: " + shown.getFormId() + (pk == null ? "" : " pk=" + pk));
        }
        System.out.println("registration id: " + reg.getPkValue() + ", login form closed: " + login.isClosed());
    }
}
