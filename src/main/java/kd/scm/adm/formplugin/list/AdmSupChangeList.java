/*
 * Supplier change-bill list with two actions. setFilter adds the business-partner filter and then
 * shows rows whose origin is 1, or whose origin is 2 with cfmstatus B. For change,
 * beforeDoOperation finds the audited srm_supplier of the current user, stores its id in the page
 * cache under billid and runs the extension filters. afterDoOperation then reads that cache entry
 * to open adm_supplierchg in a new tab. For quickchange, afterDoOperation takes the selected
 * change bill, validates it and opens adm_supplierchg for the supplier the validator returns.
 */
package kd.scm.adm.formplugin.list;

import java.util.HashMap;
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
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.adm.common.utils.AdmBizPartnerUtil;
import kd.scm.common.enums.SrmSupplierStatusEnum;
import kd.scm.common.plugin.AbstractAdmListPlugin;
import kd.scm.common.task.SupChgFilterDefService;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.common.util.SupplierChangeValidator;
import kd.sdk.scm.common.extpoint.ISupChgFilterService;

/**
 * 变更单
 */
public class AdmSupChangeList extends AbstractAdmListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilterList = e.getQFilters();
        qFilterList.add(AdmBizPartnerUtil.assembleQFilterBizPartner());
        // For example, a row with origin 2 and cfmstatus A is hidden, while any row with origin 1
        // is shown whatever its cfmstatus.
        qFilterList.add(new QFilter("origin", QCP.equals, "1")
                .or(new QFilter("origin", QCP.equals, "2").and(new QFilter("cfmstatus", QCP.equals, "B"))));
    }

    /**
     * Empty and without a super call, so any parent item-click handling is skipped.
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        if (operateKey.equals("change")) {
            //查询当前用户对应的已审核供应商
            QFilter qFilter = new QFilter("status", QCP.equals, SrmSupplierStatusEnum.AUDIT.getValue()).and(new QFilter("supplier", QCP.equals, BizPartnerUtil.getCurSupplierId()));
            DynamicObject supplier = QueryServiceHelper.queryOne("srm_supplier", "id", new QFilter[]{qFilter});
            if (supplier != null) {
                // The page cache carries this id to afterDoOperation, which parses it in the
                // change case.
                this.getPageCache().put("billid", supplier.getString("id"));
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("当前用户没有对应的供应商，不能进行变更。", "AdmSupChangeList_0", "scm-adm-formplugin", new Object[0]));
                args.setCancel(true);
            }
            // This is checked again because the branch above does not return after cancelling;
            // with no supplier, the extension filters are skipped.
            if (supplier != null){
                Long supId = supplier.getLong("id");
                Map<String, Object> result = null;
                // Loads the ISupChgFilterService plugins registered under this key; if getPlugins
                // returns null or an empty list, result stays null and the change goes ahead.
                PluginProxy<ISupChgFilterService> pluginProxy = PluginProxy.create(new SupChgFilterDefService(), ISupChgFilterService.class, "SCM_SRM_SRMSUPCHGFILTERSERVICE_EXT", null);
                List<ISupChgFilterService> plugins = pluginProxy.getPlugins();
                if (plugins != null && !plugins.isEmpty()) {
                    for (ISupChgFilterService srmSupChgFilterService : plugins) {
                        // Each plugin is called, but result keeps only the map from the last one,
                        // so only that map's success flag is checked.
                        result = srmSupChgFilterService.supplierChgFilter(supId);
                    }
                }
                if (result != null){
                    // A false success value cancels the change and shows the plugin's message
                    // text.
                    if(!(Boolean)result.get("success")){
                        this.getView().showTipNotification(result.get("message").toString());
                        args.setCancel(true);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String operateKey = afterDoOperationEventArgs.getOperateKey();

        if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            long bill;
            switch (operateKey) {
                case "change":
                    //执行变更操作
                    bill = Long.parseLong(this.getPageCache().get("billid"));
                    OpenFormUtil.openBillPage(this.getView(), "adm_supplierchg", bill, BillOperationStatus.EDIT, ShowType.MainNewTabPage, null, null);
                    break;
                case "quickchange":
                    //执行快速变更操作
                    bill = SrmCommonUtil.getBillSelectedId(this.getView(),this.getView().getControl("billlistap"));
                    // When the selection returns 0, nothing is opened.
                    if (bill == 0L) {
                        return;
                    }
                    // A false result from the validator ends here; the validator also supplies the
                    // supplier id used to open the form.
                    SupplierChangeValidator.Message message = SupplierChangeValidator.validQuickChange(this.getView(), bill,"adm_supchange");
                    if (!message.getResult()) {
                        return;
                    }

                    long supplierId = message.getSupplierId();
                    Map<String, Object> paramMap = new HashMap<>(16);
                    paramMap.put("supchange_id",bill);
                    DynamicObject query = QueryServiceHelper.queryOne("adm_supchange","billstatus,billno",new QFilter[]{new QFilter("id", QCP.equals,bill)});
                    String billstatus = query.getString("billstatus");
                    // The bill number is passed only when the change bill's status is A, while
                    // supchange_id is always passed.
                    if("A".equals(billstatus)){
                        paramMap.put("supchange_billno",query.get("billno"));
                    }
                    OpenFormUtil.openBasePage(this.getView(), "adm_supplierchg", supplierId, BillOperationStatus.EDIT, ShowType.MainNewTabPage, paramMap, null);
                    break;
                default:
            }
        }

    }
}
