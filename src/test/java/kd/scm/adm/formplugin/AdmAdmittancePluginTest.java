/*
 * Tests the admittance page opened from a link and supplies static helpers that the card tests
 * import. The link carries a user id and an AES-encrypted number, name and enterprise as custom
 * params. page builds the show parameter from name/value pairs, host sets only the number on a
 * page, and card opens a child form with that page as its parent. supplier saves an audited,
 * enabled srm_user and an adm_supplierreg record under NUMBER. The cases cover filling the page,
 * refresh, return to the portal, mail-link validity, an unencrypted number and a deleted user.
 */
package kd.scm.adm.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.container.GridContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.AESUtil;

/** The admittance page [adm_admittance] opened from an encrypted link; helpers for its cards. */
public class AdmAdmittancePluginTest {
    /**
     * supplier() saves both the user and the registration under this account, and the card tests
     * open their host pages with it.
     */
    static final String NUMBER = "13900002222";

    @Before
    public void setUp() {
        Host.reset();
    }

    static String enc(String text) throws Exception {
        // Link params are encrypted with the default key; the tests pass these strings where the
        // plug-in expects encrypted values.
        return AESUtil.encryptToString(text, AESUtil.getDefaultKey());
    }

    /** Opens the page as the link does, with these custom params (name/value pairs). */
    static FormView page(Object... params) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("adm_admittance");
        // Params are read two at a time, so names must be Strings and the count must be even. With
        // an odd count, params[i + 1] throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            p.setCustomParam((String) params[i], params[i + 1]);
        }
        return FormView.open(p, new AdmAdmittancePlugin());
    }

    /** The page holding a card: only its number is set, as the page's plug-in sets it. */
    static FormView host(String number) {
        FormView page = page();
        page.getModel().setValue("number", number);
        return page;
    }

    /** Opens a card form inside the page, as the portal does: with these plug-ins, or its schema's. */
    static FormView card(FormView page, String formId, AbstractFormPlugin... plugin) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        p.setParentFormId("adm_admittance");
        // The page is passed as the parent view, so the card can read the page's model, such as
        // its number.
        return FormView.open(p, page, plugin);
    }

    static Object[] concat(Object[] a, Object... b) {
        // copyOf pads the copy with nulls up to the combined length, and arraycopy then fills that
        // tail. For example, {1, 2} joined with {3} gives {1, 2, 3}.
        Object[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** An audited, enabled supplier user of enterprise Acme and its registration with these fields. */
    static DynamicObject supplier(Object... pairs) {
        TestHost.save("srm_user", "number", NUMBER, "status", "C", "enable", true, "enterprise", "Acme");
        // The extra pairs are appended after name and phone.
        return TestHost.save("adm_supplierreg", concat(new Object[] {"name", "Acme", "phone", NUMBER}, pairs));
    }

    static String text(FormView view, String key) {
        return view.<Label>getControl(key).getText();
    }

    @Test
    public void linkFillsPageRefreshRereadsEnterpriseAndReturnOpensPortal() throws Exception {
        // The account id "acc1" set here reappears twice in the portal URL checked below.
        RequestContext.get().setAccountId("acc1");
        DynamicObject user = TestHost.save("srm_user", "number", NUMBER, "enterprise", "Old Ltd");
        FormView view = page("id", user.getPkValue().toString(), "number", enc(NUMBER),
                "name", URLEncoder.encode(enc("Li Lei"), "UTF-8"), "enterprise", enc("Old Ltd"));
        assertEquals(NUMBER, view.getModel().getValue("number"));
        assertEquals("Li Lei", text(view, "name"));
        assertEquals("Old Ltd", text(view, "enterprise"));

        // The enterprise is changed only in storage; the label keeps "Old Ltd" until refresh reads
        // it again.
        user.set("enterprise", "New Ltd");
        SaveServiceHelper.save(new DynamicObject[] {user});
        view.click("refresh");
        assertEquals("New Ltd", text(view, "enterprise"));
        // A single refresh click triggers the grid container once.
        assertEquals(1, view.<GridContainer>getControl("gridcontainerap").getTriggerCount());

        view.click("return");
        // The URL holds account acc1, app srm and form srm_portal, both before and after the '#'.
        assertEquals("http://localhost:8080/ierp/index.html?accountId=acc1&appNumber=srm&formId=srm_portal"
                + "#/dform?accountId=acc1&appNumber=srm&formId=srm_portal", view.getOpenedUrls().get(0));
        assertTrue(view.isClosed());
    }

    /** A link to the page for user id with an encrypted number, name and enterprise, plus more params. */
    private static FormView link(String id, String number, Object... more) throws Exception {
        // Name and enterprise are always validly encrypted here, so each case varies only the id,
        // the number and the extra params.
        return page(concat(new Object[] {"id", id, "number", number, "name", enc("Li Lei"),
            "enterprise", enc("A Ltd")}, more));
    }

    @Test
    public void rfiMailLinkIsCheckedForValidity() throws Exception {
        // A saved srm_issuerfi row holds the number as its email; with it in place, the link's
        // mailvalidity value is checked.
        TestHost.save("srm_issuerfi", "email", NUMBER);
        String id = TestHost.save("srm_user", "number", NUMBER).getPkValue().toString();
        FormView valid = link(id, enc(NUMBER), "mailvalidity", enc("2999-01-01 00:00:00"));
        assertEquals("Li Lei", text(valid, "name"));
        assertNull(valid.getConfirmMessage());
        // opened from the login: no validity asked
        assertEquals("Li Lei", text(link(id, enc(NUMBER), "reglogin", "1"), "name"));

        // A past date and a missing validity both give the expiry confirm and leave the name
        // empty; answering Yes closes the page.
        for (String validity : new String[] {enc("2000-01-01 00:00:00"), null}) {
            FormView expired = link(id, enc(NUMBER), "mailvalidity", validity);
            assertTrue(expired.getConfirmMessage().startsWith("邮件链接已失效"));
            assertNull(text(expired, "name"));
            expired.answerConfirm(MessageBoxResult.Yes);
            assertTrue(expired.isClosed());
        }
    }

    @Test
    public void badNumberLeavesPageEmptyAndDeletedUserClosesIt() throws Exception {
        // A number that is not encrypted leaves "number" as an empty string and the name unset. Id
        // 999 matches no saved user, so that page closes.
        FormView plain = link("1", NUMBER);
        assertEquals("", plain.getModel().getValue("number"));
        assertNull(text(plain, "name"));
        assertTrue(link("999", enc(NUMBER)).isClosed());
    }
}
