/*
 * Guards the feedback and finish toolbar buttons of an improvement bill and opens the matching
 * modal form after each operation succeeds. beforeItemClick blocks both buttons when the key is
 * zero. It also blocks feedback unless the confirm status is to-do and the stored bill is audited.
 * afterDoOperation takes a per-bill lock before opening the feedback form, and opens the result
 * form only while improving or after a rejected improvement. Both popups return through
 * closedCallBack, which refreshes the bill.
 */
package kd.scm.adm.formplugin.edit;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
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
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.SrmImproveConfirmStatusEnum;
import kd.scm.common.plugin.AbstractAdmBillPlugIn;
import kd.scm.common.util.OpenFormUtil;

public class AdmImproveEdit extends AbstractAdmBillPlugIn {


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    public void beforeItemClick(BeforeItemClickEvent evt){
        String key = evt.getItemKey();
        if(StringUtils.equals("bar_confirm",key)){
            // A zero primary key, as on a bill not yet saved, cancels the click without a message.
            long billId = (long) this.getModel().getDataEntity().getPkValue();
            if(billId==0){
                evt.setCancel(true);
                return;
            }
            String confirmStatus = this.getModel().getDataEntity().getString("confirmstatus");
            // Feedback is allowed only while the status equals the to-do value. A null or any
            // other status counts as already answered.
            if(confirmStatus == null|| !confirmStatus.equals(SrmImproveConfirmStatusEnum.TODO.getVal())){
                this.getView().showTipNotification(ResManager.loadKDString("该单据已反馈，不能再次反馈。", "AdmImproveEdit_0", "scm-adm-formplugin"));
                evt.setCancel(true);
                return;
            }
            // The status is read from the database rather than the form. If no row is found or the
            // status is null, the click goes through.
            DynamicObject dynamicObject = QueryServiceHelper.queryOne(this.getView().getEntityId(),"billstatus",
                    new QFilter[]{new QFilter("id","=",this.getModel().getDataEntity().getPkValue())});
            if(Objects.nonNull(dynamicObject) && Objects.nonNull(dynamicObject.getString("billstatus"))){
                if( !"C".equals(dynamicObject.getString("billstatus"))){
                    this.getView().showTipNotification(ResManager.loadKDString("该单据状态不为已审核，不能改善反馈。", "AdmImproveEdit_2", "scm-adm-formplugin"));
                    evt.setCancel(true);
                    return ;
                }
            }

        }
        if(StringUtils.equals("bar_finish",key)){
            // Finish has only the zero-key check here. Its status check runs after the operation,
            // in afterDoOperation.
            long billId = (long) this.getModel().getDataEntity().getPkValue();
            if(billId==0){
                evt.setCancel(true);
                return;
            }

        }

    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        long billId = (long) this.getModel().getDataEntity().getPkValue();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Popups open only after a successful operation. A failed or missing result opens nothing.
        if(Objects.nonNull(operationResult) && operationResult.isSuccess()){
            switch (operateKey){
                case "myconfirm" :
                    //确认反馈页面弹出，反馈弹窗做成互斥
                    StringBuilder lockMsg = new StringBuilder(16);
                    // When another user holds the lock, its message is shown and the form stays
                    // closed. The lock taken here is released only in closedCallBack, under the
                    // "callbackid" action id.
                    if (!MutexHelper.require("adm_improve", billId, "myconfirm", true, lockMsg)) {
                        this.getView().showTipNotification(lockMsg.toString());
                        break;
                    }
                    OpenFormUtil.openBillPage(this.getView(),"adm_improvecfm", billId, BillOperationStatus.EDIT, ShowType.Modal, null,new CloseCallBack(this, "callbackid"));
                    break;
                case "finish" ://完成改善，打开完成改善结果反馈界面
                    // The result form opens only while improving or after a rejected improvement.
                    // Any other status opens nothing.
                    String confirmStatus = this.getModel().getDataEntity().getString("confirmstatus");
                    if(confirmStatus != null &&
                            (confirmStatus.equals(SrmImproveConfirmStatusEnum.IMPROVING.getVal())||confirmStatus.equals(SrmImproveConfirmStatusEnum.IMPROVE_REJECT.getVal()))){
                        OpenFormUtil.openBillPage(this.getView(),"adm_improveresult", billId, BillOperationStatus.EDIT, ShowType.Modal, null,new CloseCallBack(this, "callbackid"));
                    }
            }
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (closedCallBackEvent.getActionId().equals("callbackid")){
            long billId = (long) this.getModel().getDataEntity().getPkValue();
            // Both popups use "callbackid", so closing either one releases the "myconfirm" lock
            // before the refresh reloads the bill, but only when the current user holds it.
            if (RequestContext.get().getUserId().equals(DataMutex.create().getLockInfo(String.valueOf(billId), MutexHelper.getMutexGroupId("adm_improve", "myconfirm"), "adm_improve").get("userid"))) {
                MutexHelper.release("adm_improve","myconfirm",String.valueOf(billId));
            }
            // Refreshing reloads the bill so that changes saved in the popup appear on this form.
            this.getView().invokeOperation("refresh");
            }
        }

}
