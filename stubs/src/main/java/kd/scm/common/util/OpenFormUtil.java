// Stand-in for the shared form opener: builds the show parameter for a bill, basedata, list or dynamic form and shows it.
package kd.scm.common.util;

import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class OpenFormUtil {

    /** Opens a bill; a null pk opens a new one. */
    public static void openBillPage(IFormView view, String formId, Object pk, BillOperationStatus status,
            ShowType showType, Map<String, Object> params, CloseCallBack callBack) {
        open(view, new BillShowParameter(), formId, pk, status, showType, params, callBack);
    }

    /** Opens a basedata record; a null pk opens a new one. */
    public static void openBasePage(IFormView view, String formId, Object pk, BillOperationStatus status,
            ShowType showType, Map<String, Object> params, CloseCallBack callBack) {
        open(view, new BaseShowParameter(), formId, pk, status, showType, params, callBack);
    }

    private static void open(IFormView view, BillShowParameter p, String formId, Object pk, BillOperationStatus status,
            ShowType showType, Map<String, Object> params, CloseCallBack callBack) {
        if (pk != null) {
            p.setPkId(pk);
        }
        p.setBillStatus(status);
        view.showForm(BillFormUtil.fill(p, formId, showType, params, callBack));
    }

    /** Opens the list of entity formId, limited by filter when it is given. */
    public static void openListPage(IFormView view, String formId, ShowType showType, Map<String, Object> params,
            QFilter filter, CloseCallBack callBack) {
        ListShowParameter p = new ListShowParameter();
        if (filter != null) {
            p.getListFilterParameter().getQFilters().add(filter);
        }
        view.showForm(BillFormUtil.fill(p, formId, showType, params, callBack));
    }

    /** Opens a dynamic form; params and callBack may be null. */
    public static void openDynamicPage(IFormView view, String formId, ShowType showType, Map<String, Object> params,
            CloseCallBack callBack) {
        view.showForm(BillFormUtil.assembleShowDynamicFormParam(formId, params, callBack, showType));
    }
}
