/*
 * Supplier list whose change action checks the selected adm_supplier before opening its change
 * form. setFilter adds the business-partner filter on top of the parent's filters.
 * beforeDoOperation cancels change when no row is selected, the record is not found, its audit
 * status is unaudited, or the last extension filter reports failure. Once the operation succeeds,
 * afterDoOperation opens adm_supplierchg in edit mode in a new main tab, using the selected row's
 * id as the bill id.
 */
package kd.scm.adm.formplugin.list;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.scm.adm.common.utils.AdmBizPartnerUtil;
import kd.scm.common.enums.SrmSupplierStatusEnum;
import kd.scm.common.task.SupChgFilterDefService;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.common.util.QueryRecordUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.sdk.scm.common.extpoint.ISupChgFilterService;

/**
 * 功能描述：供应商列表视图插件
 */
public class AdmSupplierList extends AbstractListPlugin {
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilterList = e.getQFilters();
        qFilterList.add(AdmBizPartnerUtil.assembleQFilterBizPartner());
    }

    /**
     * Empty and without a super call, so parent item-click handling does not run.
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        if (operateKey.equals("change")) {
            long billId = SrmCommonUtil.getBillSelectedId(this.getView(),this.getView().getControl("billlistap"));
            // A returned 0 cancels with no message, before any query is made.
            if (billId == 0L) {
                args.setCancel(true);
                return;
            }
            String select = "auditstatus,name,id";
            // Reads auditstatus, name and id of the selected supplier; a null result cancels with
            // no message.
            DynamicObject obj = QueryRecordUtil.queryRecordSet("adm_supplier", select, "id", billId, null, null, null, null, null, null, null, "queryOne",null);
            if (obj == null) {
                args.setCancel(true);
                return;
            }
            // Suppliers whose registration was rejected, which the UNAUDIT status marks, cannot
            // start a change.
            if (obj.getString("auditstatus").equals(SrmSupplierStatusEnum.UNAUDIT.getValue())) {
                this.getView().showTipNotification(ResManager.loadKDString("注册驳回状态的供应商不能进行资料变更。", "AdmSupplierList_2", "scm-adm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            //动态规则过滤
            Map<String, Object> result = null;
            Long supId = obj.getLong("id");
            PluginProxy<ISupChgFilterService> pluginProxy = PluginProxy.create(new SupChgFilterDefService(), ISupChgFilterService.class, "SCM_SRM_SRMSUPCHGFILTERSERVICE_EXT", null);
            List<ISupChgFilterService> plugins = pluginProxy.getPlugins();
            if (plugins != null && !plugins.isEmpty()) {
                for (ISupChgFilterService srmSupChgFilterService : plugins) {
                    // result keeps only the last plugin's map; with no plugins it stays null and
                    // the change is allowed.
                    result = srmSupChgFilterService.supplierChgFilter(supId);
                }
            }
            if (result != null){
                // A false success flag shows the plugin's message and cancels.
                if(!(Boolean)result.get("success")){
                    this.getView().showTipNotification(result.get("message").toString());
                    args.setCancel(true);
                    return;
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String key = afterDoOperationEventArgs.getOperateKey();
        // The change form opens only for the change key with a successful result; other operations
        // and failures open nothing.
        if (Objects.nonNull(operationResult) && operationResult.isSuccess() && key.equals("change")) {
            // The id is read again from the selection rather than passed on from
            // beforeDoOperation.
            long billId = SrmCommonUtil.getBillSelectedId(this.getView(),this.getView().getControl("billlistap"));
            OpenFormUtil.openBillPage(this.getView(), "adm_supplierchg", billId, BillOperationStatus.EDIT, ShowType.MainNewTabPage, null, null);
        }
    }
}
