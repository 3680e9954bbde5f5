// Stand-in for the shared form helper: builds show parameters for bills and dynamic forms, activates tabs.
package kd.scm.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;

public class BillFormUtil {

    /** Activates page tabPageKey of the tab control tabKey, when the view has it. */
    public static void activeTab(IFormView view, String tabKey, String tabPageKey) {
        Object control = view.getControl(tabKey);
        if (control instanceof Tab) {
            ((Tab) control).activeTab(tabPageKey);
        }
    }

    /** A bill's show parameter: form id, record pk, status, open style, custom params, close callback. */
    public static FormShowParameter assembleShowBillFormParam(String formId, ShowType showType, OperationStatus status,
            long pk, Map<String, Object> params, CloseCallBack callBack) {
        BillShowParameter p = new BillShowParameter();
        p.setPkId(pk);
        p.setStatus(status);
        return fill(p, formId, showType, params, callBack);
    }

    /** A dynamic form's show parameter; params and callBack may be null. */
    public static FormShowParameter assembleShowDynamicFormParam(String formId, Map<String, Object> params,
            CloseCallBack callBack, ShowType showType) {
        return fill(new FormShowParameter(), formId, showType, params, callBack);
    }

    /** Sets the parts every show parameter has; returns p. */
    static <T extends FormShowParameter> T fill(T p, String formId, ShowType showType, Map<String, Object> params,
            CloseCallBack callBack) {
        p.setFormId(formId);
        p.getOpenStyle().setShowType(showType);
        if (params != null) {
            p.setCustomParams(new HashMap<>(params));
        }
        if (callBack != null) {
            p.setCloseCallBack(callBack);
        }
        return p;
    }
}
