// Stand-in for the platform's contact-change confirm dialog (pbd_chguserinfotips): OK hands the opener the change it was asked to confirm, as JSON text; cancel closes with nothing.
package kd.scm.common.plugin;

import java.util.EventObject;

import com.alibaba.fastjson.JSON;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

public class ChgUserInfoTipsPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok", "btncancel");
    }

    @Override
    public void click(EventObject evt) {
        if ("btnok".equals(((Control) evt.getSource()).getKey())) {
            getView().returnDataToParent(JSON.toJSONString(getView().getFormShowParameter().getCustomParams()));
        }
        getView().close();
    }
}
