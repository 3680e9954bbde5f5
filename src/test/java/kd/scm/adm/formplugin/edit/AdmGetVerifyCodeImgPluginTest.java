/*
 * Tests the picture-code dialog. On opening, it stores a four-character code in the
 * SCM_ADM_LOGIN_DATA cache under a key kept in the page cache under codekey, and shows the code as
 * a JPEG data URL. Refresh replaces the key, the image and the typed text. A correct code typed in
 * any letter case returns the key, closes the dialog and removes the code from the cache.
 */
package kd.scm.adm.formplugin.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.scm.adm.formplugin.TestHost;

/** The picture-code dialog. */
public class AdmGetVerifyCodeImgPluginTest {
    /**
     * A new dialog is opened before each test, so its key and code differ from test to test.
     */
    private FormView dialog;

    @Before
    public void setUp() {
        Host.reset();
        dialog = TestHost.open("adm_getverifycodeimg", new AdmGetVerifyCodeImgPlugin());
    }

    /**
     * Reads the code text stored in the distributed cache under the dialog's current key; the
     * value is null once the code has been used.
     */
    private String picture() {
        return (String) CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("SCM_ADM_LOGIN_DATA")
                .get(dialog.getPageCache().get("codekey"));
    }

    @SuppressWarnings("unchecked")
    private String shownImage() {
        // The image is the text entry of the custom control's data map.
        return ((Map<String, String>) ((CustomControl) dialog.getControl("customcontrolap")).getData()).get("text");
    }

    @Test
    public void showsAGeneratedImageAndRefreshMakesANewCode() throws Exception {
        String image = shownImage();
        String prefix = "data:image/jpeg;base64,";
        assertTrue(image.startsWith(prefix));
        String key = dialog.getPageCache().get("codekey");
        // The stored code is four characters long.
        assertEquals(4, picture().length());

        dialog.getModel().setValue("verifycode", "x");
        // The refreshcode event makes a new key and image, keeps the four-character length and
        // clears the typed text.
        dialog.customEvent("customcontrolap", "refreshcode", null);
        assertNotEquals(key, dialog.getPageCache().get("codekey"));
        assertNotEquals(image, shownImage());
        assertEquals(4, picture().length());
        assertEquals("", dialog.getModel().getValue("verifycode"));
    }

    @Test
    public void rightTextInAnyCaseReturnsTheKeyElseATip() {
        // OK with no text gives the first message, and the wrong code "1" gives the second; the
        // dialog stays open.
        dialog.click("btnok");
        dialog.getModel().setValue("verifycode", "1");
        dialog.click("btnok");
        assertEquals(List.of("请输入图形验证码。", "图形验证码错误，请重新输入。"), dialog.getMessages());
        assertFalse(dialog.isClosed());

        String key = dialog.getPageCache().get("codekey");
        String text = picture();
        // Swaps the case of each letter, leaving digits as they are, so passing proves the check
        // ignores case.
        StringBuilder swapped = new StringBuilder();
        text.chars().forEach(c -> swapped.append((char) (Character.isUpperCase(c)
                ? Character.toLowerCase(c) : Character.toUpperCase(c))));
        dialog.getModel().setValue("verifycode", swapped.toString());
        dialog.click("btnok");
        // Success returns the key rather than the code, closes the dialog and removes the code
        // from the cache.
        assertEquals(key, dialog.getReturnData());
        assertTrue(dialog.isClosed());
        assertNull(picture());
    }
}
