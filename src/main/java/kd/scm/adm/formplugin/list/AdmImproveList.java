/*
 * Drives the supplier side of the improvement list. setFilter keeps audited or canceled bills for
 * the user's linked suppliers, and the filter bar's supplier picker is limited the same way.
 * tblconfirm is allowed only for a bill still awaiting feedback, and tblfinish only when a bill is
 * selected. After a successful myconfirm, the bill is locked and adm_improvecfm opens. After a
 * successful finish on a bill that is improving or rejected, adm_improveresult opens. Both forms
 * close into closedCallBack, which releases the lock if the current user holds it and then
 * refreshes the list.
 */
package kd.scm.adm.formplugin.list;

import java.util.List;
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
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.BillList;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.enums.SrmImproveConfirmStatusEnum;
import kd.scm.common.plugin.AbstractAdmListPlugin;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.common.util.SrmCommonUtil;

/** 整改列表插件类 */
public class AdmImproveList extends AbstractAdmListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilterList = e.getQFilters();
        //供应商过滤
        List<Long> supIdList = BizPartnerUtil.getSupplierByUserOfBizPartner();
        //状态过滤
        qFilterList.add(
                new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal()).or(
                        new QFilter("billstatus", "=", BillStatusEnum.CANCELED.getVal())).and(
                                new QFilter("supplier", "in", supIdList)));

    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String key = evt.getItemKey();
        if (StringUtils.equals("tblconfirm", key)) {
            //供应商反馈按钮，传入真实billid，判断是否存在待反馈记录，如不存在，则校验不通过
            long billId = SrmCommonUtil.getBillSelectedId(this.getView(), this.getView().<BillList>getControl("billlistap"));
            // An id of 0 means no bill is selected, and the click is cancelled without a message.
            if (billId == 0) {
                evt.setCancel(true);
                return;
            }
            QFilter idFilter = new QFilter("id", "=", billId);
            QFilter confirmStatusFilter = new QFilter("confirmstatus", "=", SrmImproveConfirmStatusEnum.TODO.getVal());
            QFilter[] filters = new QFilter[] { idFilter, confirmStatusFilter };
            DynamicObject obj = QueryServiceHelper.queryOne("adm_improve", "id", filters);
            if (obj == null) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("该单据已反馈，不能再次反馈。", "AdmImproveList_0", "scm-adm-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
        }

        // Only the selection is checked here. The bill's confirm status is checked after the
        // finish operation succeeds.
        if (StringUtils.equals("tblfinish", key)) {
            //完成按钮，未选中单据时取消
            long billId = SrmCommonUtil.getBillSelectedId(this.getView(), this.getView().<BillList>getControl("billlistap"));
            if (billId == 0) {
                evt.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            // Nothing happens after a failed or missing operation result. The forms below read the
            // selection again rather than using billId.
            long billId = SrmCommonUtil.getBillSelectedId(this.getView(), this.getView().<BillList>getControl("billlistap"));
            switch (operateKey) {
                case "myconfirm":
                    // The lock is taken only for myconfirm. Both follow-up forms use the same
                    // "callbackid", so closing either one runs the same release and refresh. When
                    // another user holds the lock, its message is shown and the form stays closed.
                    StringBuilder lockMsg = new StringBuilder(16);
                    if (!MutexHelper.require("adm_improve", billId, "myconfirm", true, lockMsg)) {
                        this.getView().showTipNotification(lockMsg.toString());
                        break;
                    }
                    OpenFormUtil.openBillPage(this.getView(), "adm_improvecfm",
                            SrmCommonUtil.getBillSelectedId(this.getView(), this.getView().<BillList>getControl("billlistap")), BillOperationStatus.EDIT,
                            ShowType.Modal, null,
                            new CloseCallBack(this, "callbackid"));
                    break;

                // The bill is queried again with its confirm status limited to IMPROVING or
                // IMPROVE_REJECT, and the returned status is checked once more. The result form
                // opens only in those two states, and no lock is taken. Otherwise nothing opens
                // and no message is shown.
                case "finish":
                    QFilter idFilter = new QFilter("id", "=",
                            SrmCommonUtil.getBillSelectedId(this.getView(), this.getView().<BillList>getControl("billlistap")));
                    QFilter confirmStatusFilter = new QFilter("confirmstatus",
                            "=",
                            SrmImproveConfirmStatusEnum.IMPROVING.getVal()).or(
                                    new QFilter("confirmstatus", "=",
                                            SrmImproveConfirmStatusEnum.IMPROVE_REJECT.getVal()));
                    QFilter[] filters = new QFilter[] { idFilter, confirmStatusFilter };
                    DynamicObject obj = QueryServiceHelper.queryOne("adm_improve", "id,confirmstatus", filters);
                    if (null != obj && obj.getString("confirmstatus") != null
                            && (obj.getString("confirmstatus").equals(SrmImproveConfirmStatusEnum.IMPROVING.getVal())
                                    || obj.getString("confirmstatus").equals(SrmImproveConfirmStatusEnum.IMPROVE_REJECT.getVal()))) {
                        OpenFormUtil.openBillPage(this.getView(), "adm_improveresult",
                                SrmCommonUtil.getBillSelectedId(this.getView(), this.getView().<BillList>getControl("billlistap")),
                                BillOperationStatus.EDIT,
                                ShowType.Modal,
                                null,
                                new CloseCallBack(this, "callbackid"));
                    }

                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (closedCallBackEvent.getActionId().equals("callbackid")) {
            long billId = SrmCommonUtil.getBillSelectedId(this.getView(), this.getView().<BillList>getControl("billlistap"));
            // Only the user who holds the lock releases it.
            if (RequestContext.get().getUserId().equals(DataMutex.create().getLockInfo(String.valueOf(billId), MutexHelper.getMutexGroupId("adm_improve", "myconfirm"), "adm_improve").get("userid"))) {
                MutexHelper.release("adm_improve", "myconfirm", String.valueOf(billId));
            }
            // The list is refreshed whether or not a lock was released.
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * Only the parent's column filtering is applied; nothing is added here.
     */
    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
    }

    /**
     * The supplier picker in the filter bar offers only the suppliers linked to the current user,
     * the same set that setFilter applies.
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);

        //供应商过滤
        if ("bd_supplier".equals(args.getRefEntityId())) {
            List<Long> supIdList = BizPartnerUtil.getSupplierByUserOfBizPartner();
            args.addCustomQFilter(new QFilter("id", "in", supIdList));
        }
    }
}
