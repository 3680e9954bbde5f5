/*
 * Evaluation report list built around the myconfirm feedback action. setFilter adds the
 * business-partner filter and then shows only audited reports in the trialed, approved or
 * unapproved business status. beforeDoOperation cancels myconfirm unless the selected report is
 * trialed and unconfirmed. Once myconfirm succeeds, afterDoOperation locks the report and opens
 * adm_scorecfm as a modal. closedCallBack matches the action id callbackid, releases that lock and
 * refreshes the list, and each of these steps reads the report id from the current selection of
 * billlistap.
 */
package kd.scm.adm.formplugin.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.scm.adm.common.utils.AdmBizPartnerUtil;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.enums.ConfirmStatusEnum;
import kd.scm.common.enums.SrmScoreStatusEnum;
import kd.scm.common.plugin.AbstractAdmListPlugin;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.common.util.QueryRecordUtil;
import kd.scm.common.util.SrmCommonUtil;

public class AdmScorerptList extends AbstractAdmListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilterList = e.getQFilters();
        qFilterList.add(AdmBizPartnerUtil.assembleQFilterBizPartner());
        List<String> bizStatusList = new ArrayList<>();
        bizStatusList.add(SrmScoreStatusEnum.TRIALED.getValue());
        bizStatusList.add(SrmScoreStatusEnum.APPROVED.getValue());
        bizStatusList.add(SrmScoreStatusEnum.UNAPPROVED.getValue());
        qFilterList.add(new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getVal())
                .and(new QFilter("bizstatus", QCP.in, bizStatusList)));
    }

    /**
     * Empty and without a super call, so any item-click handling the parent class defines is not
     * run for this list.
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        if (operateKey.equals("myconfirm")) {
            long billId = SrmCommonUtil.getBillSelectedId(this.getView(),this.getView().getControl("billlistap"));
            // A returned 0 cancels the operation with no message.
            if (billId == 0L) {
                args.setCancel(true);
                return;
            }
            //调用方法查询出对应主键的评估报告
            DynamicObject obj = QueryRecordUtil.queryRecordSet("adm_score", "id", "id", billId, "cfmstatus", ConfirmStatusEnum.UNCONFIRM.getVal() , "bizstatus", SrmScoreStatusEnum.TRIALED.getValue(), null, null, null, "queryOne",null);
            // A null result cancels the operation with the message that only trialed, unconfirmed
            // reports can be given feedback.
            if (obj == null) {
                this.getView().showTipNotification(ResManager.loadKDString("只有 初审通过 且 未反馈 的评估报告才能进行反馈。", "AdmScorerptList_0", "scm-adm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Runs only after a successful myconfirm, so the lock below is taken only for reports that
        // passed the checks in beforeDoOperation.
        if ("myconfirm".equals(operateKey) && Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            long billId = SrmCommonUtil.getBillSelectedId(this.getView(),this.getView().getControl("billlistap"));
            // Takes the myconfirm mutex on this report before the feedback form opens.
            // closedCallBack releases it with the same entity and operation keys. When another
            // user holds it, its message is shown and the form stays closed.
            StringBuilder lockMsg = new StringBuilder(16);
            if (!MutexHelper.require("adm_score",billId,"myconfirm",true,lockMsg)) {
                this.getView().showTipNotification(lockMsg.toString());
                return;
            }
            // closedCallBack matches the callback id callbackid to release the lock and refresh
            // the list.
            OpenFormUtil.openBillPage(this.getView(), "adm_scorecfm", billId, BillOperationStatus.EDIT, ShowType.Modal, null, new CloseCallBack(this, "callbackid"));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (closedCallBackEvent.getActionId().equals("callbackid")) {
            // The id comes from the list's current selection, as in afterDoOperation, and is
            // passed as a string to release the lock taken there.
            long billId = SrmCommonUtil.getBillSelectedId(this.getView(),this.getView().getControl("billlistap"));
            MutexHelper.release("adm_score","myconfirm",String.valueOf(billId));
            // Reloading the list applies setFilter again, so the rows reflect any change saved in
            // the feedback form.
            this.getView().invokeOperation("refresh");
        }
    }
}
