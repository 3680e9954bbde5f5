package kd.scm.adm.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.login.utils.MessageUtils;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.scm.adm.formplugin.edit.AdmGetVerifyCodeImgPlugin;

/** A1: login with a code, opened as the host opens the login form. */
public class AdmLoginPluginTest {
    private static final String ACCOUNT = "13800001111";

    @Before
    public void setUp() {
        Host.reset();
        FormView.register("adm_getverifycodeimg", AdmGetVerifyCodeImgPlugin.class);
    }

    static FormView openLogin(String account) {
        FormView login = TestHost.open("adm_login", new AdmLoginPlugin());
        login.getModel().setValue("number", account);
        return login;
    }

    /** Clicks getmsg and confirms the picture code; answers the code that reached the outbox. */
    static String requestCode(FormView login) {
        login.click("getmsg");
        FormView dialog = login.getChildView("adm_getverifycodeimg");
        String picture = (String) CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache("SCM_ADM_LOGIN_DATA").get(dialog.getPageCache().get("codekey"));
        dialog.getModel().setValue("verifycode", picture.toLowerCase());
        dialog.click("btnok");
        assertTrue(dialog.isClosed());
        List<String[]> outbox = MessageUtils.getOutbox();
        Matcher code = Pattern.compile("\\d{6}").matcher(outbox.get(outbox.size() - 1)[1]);
        assertTrue(code.find());
        return code.group();
    }

    @Test
    public void auditedSupplierLogsInWithCodeAndOpensItsStatusPage() {
        TestHost.save("srm_user", "number", ACCOUNT, "status", "C", "enable", true);
        DynamicObject reg = TestHost.save("adm_supplierreg", "name", "Demo Ltd", "phone", ACCOUNT, "enable", true);
        FormView login = openLogin(ACCOUNT);

        login.getModel().setValue("validate", requestCode(login));
        login.invokeOperation("login");

        assertEquals(ACCOUNT, MessageUtils.getOutbox().get(0)[0]);
        FormShowParameter shown = login.getShownForms().get(login.getShownForms().size() - 1);
        assertEquals("adm_registerstatus", shown.getFormId());
        assertEquals(reg.getPkValue(), ((BaseShowParameter) shown).getPkId());
        assertTrue(login.isClosed());
    }
}
