/*
 * Drives a to-do card that counts a supplier's pending registration and unconfirmed sample
 * notifications, and opens them on click. It works only when the parent form is adm_admittance; on
 * any other host it blanks the counts and shows a notice. afterBindData resolves the supplier
 * through the user's enterprise and stores the registration id in model field "id" and the first
 * pending notification id in "billid". beforeClick and click read those two fields to decide what
 * to open. When the registration is locked for modification, beforeClick defers to a confirm
 * dialog whose answer confirmCallBack handles.
 */
package kd.scm.adm.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.BizLog;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.BillFormUtil;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.common.util.QueryRecordUtil;

/**
 * 供应商管理员首页-待办事宜 插件
 */

public class AdmTodolistPlugin extends AbstractFormPlugin {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
        // beforeClick handles supplierreg and registernum, while click handles samplenotify and
        // notifynum.
        this.addClickListeners("supplierreg");
        this.addClickListeners("samplenotify");
        this.addClickListeners("registernum");
        this.addClickListeners("notifynum");
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);

        String formId =  this.getView().getFormShowParameter().getParentFormId();
        if("adm_admittance".equals(formId)) {
            String number = this.getView().getParentView().getModel().getDataEntity().getString("number");
            if(StringUtils.isEmpty(number)) {
                BizLog.log("AdmTodolistPlugin number is null");
                return;
            }
            Map<String, Object> enableData = new HashMap<>();
            // Matches users on number or email, restricted to status C and enabled rows, ordered
            // by id.
            try (DataSet ds = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                    "srm_user", "id,enterprise,enable",
                    new QFilter[]{new QFilter("number", "=", number).or(new QFilter("email", "=", number))
                            .and(new QFilter("status", "=", "C")).and(new QFilter("enable", "=", "1"))}, "id")) {
                // The last enabled row wins because each one overwrites the same key; with no
                // match, the enterprise stays null.
                ds.forEach(row -> {
                    if (row.getBoolean("enable")) {
                        enableData.put("enterprise", row.getString("enterprise"));
                    }
                });
            }
            Long supplierId = null;
            // 获取供应商ID
            DynamicObject obj = QueryRecordUtil.queryRecordSet("adm_supplierreg", "id", "name", enableData.get("enterprise"),
                    null, null, null,
                    null, null, null, null, "queryOne", null);
            if (obj != null) {
                supplierId =   obj.getLong("id");
            }
            QFilter filter = new QFilter("id", "=", supplierId);
            QFilter[] filters = new QFilter[]{filter};
            DynamicObjectCollection supplierObjs = QueryServiceHelper.query("adm_supplierreg", "id,status", filters, "createtime");

            if (supplierObjs != null && supplierObjs.size() > 0) {
                Label registernum = this.getView().getControl("registernum");
                // The count is shown only when the first row is in saved status, but the model id
                // is stored whatever the status, so beforeClick can still react to it.
                if(BillStatusEnum.SAVE.getVal().equals(supplierObjs.get(0).getString("status")))
                    registernum.setText(String.valueOf(supplierObjs.size()));
                this.getModel().setValue("id", supplierObjs.get(0).getString("id"));
            }
            // 获取已审核且未确认的送样通知
            filter = new QFilter("supplier", "=", supplierId).and("billstatus", "=", BillStatusEnum.AUDIT.getVal())
                    .and("cfmstatus", "=", BillStatusEnum.SAVE.getVal());
            filters = new QFilter[]{filter};
            DynamicObjectCollection notifyObjs = QueryServiceHelper.query("adm_samplenotify", "id", filters, "billdate");

            if (notifyObjs != null && notifyObjs.size() > 0) {
                Label notifynum = this.getView().getControl("notifynum");
                notifynum.setText(String.valueOf(notifyObjs.size()));
                this.getModel().setValue("billid", notifyObjs.get(0).getString("id"));
            }
        } else {
            Label registernum = this.getView().getControl("registernum");
            Label notifynum = this.getView().getControl("notifynum");
            registernum.setText("");
            notifynum.setText("");
            Label labelap = this.getView().getControl("labelap");
            labelap.setText( ResManager.loadKDString("供应商端卡片不能配置在这里。","AdmTodolistPlugin_0","scm-adm-formplugin"));
            Label labelap1 = this.getView().getControl("labelap1");
            labelap1.setText("");
        }
	}

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        // On other hosts the method returns before super.beforeClick, so nothing here runs and the
        // click is not cancelled.
        String formId =  this.getView().getFormShowParameter().getParentFormId();
        if(!"adm_admittance".equals(formId)) {
            return;
        }
        super.beforeClick(evt);
        final Control source = (Control) evt.getSource();
        String key = source.getKey();
        switch(key) {
            // This empty case has no break, so a click on supplierreg falls through to the
            // registernum handling.
            case "supplierreg":{
            }
            case "registernum":{
                String id =  this.getModel().getDataEntity().getString("id");
                // A blank id means afterBindData found no registration, and the click proceeds
                // uncancelled.
                if(id == null || id.trim().equals("")) {
                    return;
                }
                // This reads srm_supplierreg by the stored id, whereas afterBindData filled the id
                // from adm_supplierreg.
                DynamicObject regsupObj = QueryServiceHelper.queryOne("srm_supplierreg", "id,status"
                    , new QFilter[]{new QFilter("id", "=", Long.valueOf(id))});
                if(regsupObj == null) {
                    // With no such row, the portal form opens modally and the click is cancelled.
                    this.getView().showForm(BillFormUtil.assembleShowDynamicFormParam("srm_portal", null, null, ShowType.Modal));
                    evt.setCancel(true);
                } else if(BillStatusEnum.SAVE.getVal().equals(regsupObj.getString("status"))) {
                    String groupId = MutexHelper.getMutexGroupId("adm_supplierreg", "modify");
                    // When no mutex group exists for modify, nothing is opened and the click is
                    // not cancelled.
                    if (groupId != null) {
                        Map<String, String> lockInfo = DataMutex.create().getLockInfo(id, groupId, "adm_supplierreg");
                        if (lockInfo == null || lockInfo.isEmpty()) {
                            // No current lock holder, so the registration opens straight in edit
                            // mode in a new window.
                            OpenFormUtil.openBasePage(this.getView(), "adm_supplierreg", Long.valueOf(id), BillOperationStatus.EDIT
                                    , ShowType.NewWindow, null, null);
                        } else {
                            evt.setCancel(true);
                            // The lock holder's details go into the page cache, and the confirm is
                            // tagged netctrlActionId so confirmCallBack can release the lock if
                            // the user agrees.
                            this.getPageCache().put(lockInfo);
                            this.getView().showConfirm(ResManager.loadKDString("您可能存在未保存的资料，确定踢除已登录的用户吗？","AdmTodolistPlugin_3","scm-adm-formplugin"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("netctrlActionId", this));
                        }
                    }
                }else if(BillStatusEnum.SUBMIT.getVal().equals(regsupObj.getString("status"))
                        ||BillStatusEnum.AUDIT.getVal().equals(regsupObj.getString("status"))) {
                    // A submitted or audited registration only produces a notice. Any other status
                    // leaves the click uncancelled and opens nothing.
                    this.getView().showSuccessNotification( ResManager.loadKDString("注册资料已填写并提交给采购方审批。","AdmTodolistPlugin_1","scm-adm-formplugin")  );
                    evt.setCancel(true);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String formId =  this.getView().getFormShowParameter().getParentFormId();
        if(!"adm_admittance".equals(formId)) {
            return;
        }
        // billid holds the earliest pending sample notification found by afterBindData; it stays
        // blank when there is none.
        String billid = this.getModel().getDataEntity().getString("billid");
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case "samplenotify":
            case "notifynum":
                if((billid == null) || (billid.trim().equals(""))) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("暂时没有未处理的送样通知。","AdmTodolistPlugin_2","scm-adm-formplugin"));
                    break;
                }
                OpenFormUtil.openBasePage(this.getView(), "adm_samplenotify", Long.valueOf(billid), BillOperationStatus.EDIT
                        , ShowType.NewWindow, null, null);
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Both branches act only when the result equals MessageBoxResult.Yes; any other answer
        // does nothing.
        if ("confirmActionId".equals(callBackId) && messageBoxClosedEvent.getResult().compareTo(MessageBoxResult.Yes) == 0) {
            this.getView().showForm(BillFormUtil.assembleShowDynamicFormParam("srm_portal", null, null, ShowType.Modal));
        } else if("netctrlActionId".equals(callBackId) && messageBoxClosedEvent.getResult().compareTo(MessageBoxResult.Yes) == 0) {
            String id =  this.getModel().getDataEntity().getString("id");
            // The modify mutex on this registration is released before the form opens in edit
            // mode, so the newly opened editor is not blocked by the previous holder.
            MutexHelper.release("adm_supplierreg", "modify", id);
            OpenFormUtil.openBasePage(this.getView(), "adm_supplierreg", Long.valueOf(id), BillOperationStatus.EDIT
                    , ShowType.NewWindow, null, null);
        }
    }
}
