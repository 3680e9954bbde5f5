/*
 * Handles the supplier master form. After binding, it clears the dirty flag and activates the
 * status tab whose key is derived from "auditstatus". Before the "change" operation, it rejects
 * suppliers whose auditstatus equals the UNAUDIT value. It then runs the supplier-change filter
 * plugins resolved through PluginProxy and cancels with their message when they report failure.
 * After a successful "change", it opens "adm_supplierchg" in edit mode on a new main tab for this
 * supplier's id.
 */
package kd.scm.adm.formplugin.edit;

import java.util.EventObject;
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
import kd.bos.form.operate.AbstractOperate;
import kd.scm.common.enums.SrmSupplierStatusEnum;
import kd.scm.common.plugin.AbstractAdmBillPlugIn;
import kd.scm.common.task.SupChgFilterDefService;
import kd.scm.common.util.BillFormUtil;
import kd.scm.common.util.OpenFormUtil;
import kd.sdk.scm.common.extpoint.ISupChgFilterService;

/**
 * -描述:<br> 供应商基本信息主数据动态插件
 */
public class AdmSupplierEdit extends AbstractAdmBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        resetStatus();
    }

    public void beforeItemClick(BeforeItemClickEvent evt) {}

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate formOperate = (AbstractOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if (operateKey.equals("change")) {
            // Compares the stored status string with the enum's value; a match shows a tip and
            // cancels the operation before any filter runs.
            if (this.getModel().getDataEntity().getString("auditstatus").equals(SrmSupplierStatusEnum.UNAUDIT.getValue())) {
                getView().showTipNotification(ResManager.loadKDString("注册驳回状态的供应商不能进行资料变更。", "AdmSupplierEdit_3", "scm-adm-formplugin"));
                args.setCancel(true);
                return;
            }

            // 在变更供应商页面，点击变更对供应商进行规则过滤
            Map<String, Object> result = null;
            // The primary key is converted through its string form, so it must be numeric text for
            // parseLong.
            Long supId = Long.parseLong(getModel().getDataEntity().getPkValue().toString());
            // Plugins registered for this extension point are collected, with
            // SupChgFilterDefService passed as the default implementation.
            PluginProxy<ISupChgFilterService> pluginProxy= PluginProxy.create(new SupChgFilterDefService(), ISupChgFilterService.class,"SCM_SRM_SRMSUPCHGFILTERSERVICE_EXT",null);
            List<ISupChgFilterService> plugins = pluginProxy.getPlugins();
            if (plugins != null && !plugins.isEmpty()) {
                for(ISupChgFilterService srmSupChgFilterService : plugins){
                    // Each plugin gets the same supplier id, and each call overwrites result, so
                    // only the map from the last plugin is checked below.
                    result = srmSupChgFilterService.supplierChgFilter(supId);
                }
            }
            // No plugins or a null map lets the change go ahead. A map with success false must
            // also hold "message"; for example, {success=false, message="x"} shows "x" and
            // cancels.
            if (result != null && !(boolean)result.get("success")) { //不执行变更逻辑
                getView().showTipNotification(result.get("message").toString());
                args.setCancel(true);
                return;
            }

        }
    }
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs){
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String key = afterDoOperationEventArgs.getOperateKey();
        // The follow-up runs only for a successful "change" result, matched by the operation key
        // from the event.
        if (Objects.nonNull(operationResult)&&operationResult.isSuccess()&&key.equals("change")){
            OpenFormUtil.openBasePage(this.getView() ,"adm_supplierchg",
                    this.getModel().getDataEntity().getLong("id") ,
                    BillOperationStatus.EDIT , ShowType.MainNewTabPage, null, null);
        }
    }


    private void resetStatus() {
        // The dirty flag is cleared before the null checks, so it is reset even when the method
        // returns early.
        getModel().setDataChanged(false);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        if (dataEntity == null) {
            return;
        }
        String bizStatus = dataEntity.getString("auditstatus");
        if (bizStatus == null) {
            return;
        }
        // The tab key is the lower-cased status plus "tab"; for example, status "C" activates
        // "ctab" in "status_tabap".
        BillFormUtil.activeTab(getView(), "status_tabap", bizStatus.toLowerCase() + "tab");
    }
}
