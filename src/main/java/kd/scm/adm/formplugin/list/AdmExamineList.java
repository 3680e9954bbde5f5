/*
 * Drives the supplier side of the site-inspection list. setFilter keeps audited or canceled bills
 * for the suppliers linked to the current user, and the supplier picker in the filter bar is
 * limited the same way. tblconfirm is blocked unless the selected bill still has a to-do confirm
 * status. After a successful myconfirm, the bill is locked and adm_examinecfm opens modally.
 * closedCallBack then releases the lock, sends a message when the form returned data, and
 * refreshes the list. Lock and release each read the selected bill id at the moment they run.
 */
package kd.scm.adm.formplugin.list;

import java.util.List;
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
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.enums.SrmExamineConfirmStatusEnum;
import kd.scm.common.plugin.AbstractAdmListPlugin;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.common.util.QueryRecordUtil;
import kd.scm.common.util.SrmCommonUtil;

/**现场考察列表界面插件 */
public class AdmExamineList extends AbstractAdmListPlugin {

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
            //现场考察反馈校验，传入真实billid，判断是否存在待反馈记录，如不存在，则校验不通过
            long billId = SrmCommonUtil.getBillSelectedId(this.getView(), this.getView().<BillList>getControl("billlistap"));
            if (billId == 0) {
                evt.setCancel(true);
                return;
            }
            DynamicObject obj = QueryRecordUtil.queryRecordSet(
                    "adm_examine",
                    "id",
                    "id",
                    billId,
                    "confirmstatus",
                    SrmExamineConfirmStatusEnum.TODO.getVal(),
                    null, null, null, null, null,
                    "queryOne",
                    null);
            if (obj == null) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("该单据已反馈，不能再次反馈。", "AdmExamineList_0", "scm-adm-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Runs only after myconfirm succeeds. The bill is locked against another myconfirm, then
        // the confirmation form opens modally. closedCallBack frees the lock. When another user
        // holds it, its message is shown and the form stays closed.
        if (Objects.nonNull(operationResult) && operationResult.isSuccess() && "myconfirm".equals(operateKey)) {
            long billId = SrmCommonUtil.getBillSelectedId(this.getView(), this.getView().<BillList>getControl("billlistap"));
            StringBuilder lockMsg = new StringBuilder(16);
            // The lock is keyed by entity, bill id and the myconfirm operation, and lockMsg
            // receives the holder's message when it is refused.
            if (!MutexHelper.require("adm_examine", billId, "myconfirm", true, lockMsg)) {
                this.getView().showTipNotification(lockMsg.toString());
                return;
            }
            OpenFormUtil.openBillPage(this.getView(), "adm_examinecfm",
                    SrmCommonUtil.getBillSelectedId(this.getView(), this.getView().<BillList>getControl("billlistap")), BillOperationStatus.EDIT, ShowType.Modal, null,
                    new CloseCallBack(this, "callbackid"));
        }
    }

    /**
     * The lock is released for the currently selected bill without checking who holds it. Non-null
     * return data from the confirm form triggers the sendmsg operation on that bill, and the list
     * is refreshed either way.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (closedCallBackEvent.getActionId().equals("callbackid")) {
            long billId = SrmCommonUtil.getBillSelectedId(this.getView(), this.getView().<BillList>getControl("billlistap"));
            MutexHelper.release("adm_examine", "myconfirm", String.valueOf(billId));
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData != null) {
                OperateOption option = OperateOption.create();
                OperationServiceHelper.executeOperate("sendmsg", "adm_examine", new Object[]{ billId }, option);
            }
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * Picking a supplier in the filter bar offers only the suppliers linked to the current user,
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
