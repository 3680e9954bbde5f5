/*
 * Controls the "give feedback" flow of an examination bill. beforeItemClick lets bar_confirm go
 * ahead only for a saved bill whose confirm status is still to do and whose stored bill status is
 * "C". After a successful "myconfirm" operation, afterDoOperation takes a mutex on the bill and
 * opens the confirm form modally. closedCallBack then releases the mutex, runs "sendmsg" when the
 * form returned data, and always refreshes.
 */
package kd.scm.adm.formplugin.edit;

import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.MutexHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.enums.SrmExamineConfirmStatusEnum;
import kd.scm.common.plugin.AbstractAdmBillPlugIn;
import kd.scm.common.util.OpenFormUtil;

/**
 * 考察单表单插件
 *
 */
public class AdmExamineEdit extends AbstractAdmBillPlugIn {

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String key = evt.getItemKey();
        if (StringUtils.equals("bar_confirm", key)) { // 我来反馈
            long billId = (long)this.getModel().getDataEntity().getPkValue();
            // A primary key of 0 means the bill is not saved yet, so feedback is cancelled without
            // a message.
            if (billId == 0L) {
                evt.setCancel(true);
                return;
            }
            String cfmStatus = this.getModel().getDataEntity().getString("confirmstatus");
            // Feedback is given once: only the to-do confirm status may continue.
            if (!SrmExamineConfirmStatusEnum.TODO.getVal().equals(cfmStatus)) {
                this.getView().showTipNotification(ResManager.loadKDString("该单据已反馈，不能再次反馈。", "AdmExamineEdit_0", "scm-adm-formplugin"));
                evt.setCancel(true);
                return;
            }
            // Reads billstatus from the stored bill rather than the form, so unsaved form edits
            // don't count; if no row or no status comes back, this check is skipped.
            DynamicObject dynamicObject = QueryServiceHelper.queryOne(this.getView().getEntityId(), "billstatus", new QFilter[] {new QFilter("id", "=", this.getModel().getDataEntity().getPkValue())});
            if (Objects.nonNull(dynamicObject) && Objects.nonNull(dynamicObject.getString("billstatus"))) {
                String billStatus = dynamicObject.getString("billstatus");
                if(!"C".equals(billStatus)) {
                    this.getView().showTipNotification(ResManager.loadKDString("该单据状态不为已审核，不能反馈。", "AdmExamineEdit_1", "scm-adm-formplugin"));
                    evt.setCancel(true);
                    return;
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        long billId = (long)this.getModel().getDataEntity().getPkValue();

        if (Objects.nonNull(operationResult) && operationResult.isSuccess() && "myconfirm".equals(operateKey)) {
            // A "myconfirm" mutex on the bill is held while the modal confirm form is open.
            // closedCallBack releases it under the same entity and operation key. When another
            // user holds it, its message is shown and the form stays closed.
            StringBuilder lockMsg = new StringBuilder(16);
            if (!MutexHelper.require("adm_examine", billId, "myconfirm", true, lockMsg)) {
                this.getView().showTipNotification(lockMsg.toString());
                return;
            }
            // Opens the confirm bill with the same id in edit mode; the "callbackid" action id
            // routes its close to closedCallBack.
            OpenFormUtil.openBillPage(this.getView(), "adm_examinecfm", billId, BillOperationStatus.EDIT, ShowType.Modal, null, new CloseCallBack(this, "callbackid"));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (closedCallBackEvent.getActionId().equals("callbackid")) {
            long billId = (long)this.getModel().getDataEntity().getPkValue();
            MutexHelper.release("adm_examine", "myconfirm", String.valueOf(billId));
            Object returnData = closedCallBackEvent.getReturnData();
            // Data returned by the confirm form triggers the "sendmsg" operation on this bill with
            // default options.
            if (returnData != null) {
                OperateOption option = OperateOption.create();
                OperationServiceHelper.executeOperate("sendmsg", "adm_examine", new Object[] {billId},
                    option);
            }
            // Refreshes whether or not a message was sent, so the new confirm status shows.
            this.getView().invokeOperation("refresh");
        }
    }
}
