/*
 * Drives the supplier change bill form. After a successful "quickchange" operation, the bill is
 * checked through SupplierChangeValidator. The "adm_supplierchg" page is then opened for the
 * returned supplier with this bill's id, plus its number when status is "A", and this form closes.
 * After binding, progress panels are hidden for attachment pairs whose old and new panels are both
 * empty, and "advconap3" is hidden when "picchangedentry" has no rows. Any failure there is only
 * logged. A change of the supplier field copies that supplier's bizpartner into the bill.
 */
package kd.scm.adm.formplugin.edit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.adm.common.utils.AdmSupplierChgConfigFieldsUtil;
import kd.scm.common.plugin.AbstractAdmBillPlugIn;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.common.util.SupplierChangeValidator;

/**
 * -描述:<br> 资料变更实体的动态插件
 */
public class AdmSupChangeEdit extends AbstractAdmBillPlugIn {
    /**
     * Logger named after the runtime class; it only records exceptions caught in afterBindData.
     */
    private Log log = LogFactory.getLog(getClass().getName());

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        AbstractOperate op = (AbstractOperate) afterDoOperationEventArgs.getSource();
        OperationResult result = afterDoOperationEventArgs.getOperationResult();
        // A null or failed result skips all follow-up, including the validation.
        if (null != result && result.isSuccess()) {
            if ("quickchange".equals(op.getOperateKey())) {

                // The returned message carries both the pass or fail outcome and the supplier id
                // used to open the page below.
                SupplierChangeValidator.Message message = SupplierChangeValidator.validQuickChange(this.getView(), getModel().getDataEntity().getPkValue(), "adm_supchange");

                // On a failed check nothing is opened and this form stays open.
                if (!message.getResult()) {
                    return;
                }

                // 快速变更需要带上变更单id参数
                Map<String, Object> paramMap = new HashMap<>();

                paramMap.put("supchange_id", getModel().getDataEntity().getPkValue());

                String billstatus = getModel().getDataEntity().getString("billstatus");
                // Only status "A" adds the bill number; other statuses pass just the id.
                if ("A".equals(billstatus)) {
                    //添加单号参数
                    paramMap.put("supchange_billno", getModel().getDataEntity().get("billno"));
                }

                OpenFormUtil.openBasePage(this.getView(), "adm_supplierchg", message.getSupplierId(), BillOperationStatus.EDIT, ShowType.MainNewTabPage, paramMap, null);
                // The form closes after the page is opened, so both do not remain as separate
                // tabs.
                getView().close();
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        try {
            //动态设置附件面板的可见性
            Map<String, String> chgAttachFieldsMap = AdmSupplierChgConfigFieldsUtil.getChgAttachFieldsMap(true);
            Map<String, String> chgAttachAdvconapMap = AdmSupplierChgConfigFieldsUtil.getChgAttachAdvconapMap();
            for (Map.Entry<String, String> entry : chgAttachFieldsMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                AttachmentPanel oldAttachField = this.getControl(key);
                AttachmentPanel newAttachField = this.getControl(value);
                // Pairs whose controls are not on this form are skipped.
                if(Objects.nonNull(oldAttachField)&&Objects.nonNull(newAttachField)){
                    //原附件字段和新附件字段的值都为空时，则隐藏对应的进度字段
                    if(oldAttachField.getAttachmentData().size()==0&&newAttachField.getAttachmentData().size()==0){
                        String advconap = chgAttachAdvconapMap.get(value);
                        // A missing or blank mapping hides nothing.
                        if(StringUtils.isNotBlank(advconap)){
                            getView().setVisible(Boolean.FALSE,new String[]{advconap});
                        }
                    }
                }
            }
            //其他变更项目为空时隐藏对应的面板
            DynamicObjectCollection picchangedentry = getModel().getDataEntity(true).getDynamicObjectCollection("picchangedentry");
            // A missing collection counts as empty, so "advconap3" is hidden in both cases.
            if(picchangedentry==null||picchangedentry.isEmpty()){
                getView().setVisible(Boolean.FALSE,new String[]{"advconap3"});
            }

        }catch (Exception ex ){
            // Errors from the config reads or the controls are only logged at info level. Panels
            // hidden before the failure stay hidden, and the rest keep their default visibility.
            log.info("变更单中设置附件可见性时读取配置异常"+ex.getMessage());
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs arg) {
        super.propertyChanged(arg);
        String propertyName= arg.getProperty().getName();
        // Only "supplier" is handled; other property changes pass through untouched.
        switch (propertyName){
            case "supplier":
                DynamicObject supplier = getModel().getDataEntity().getDynamicObject(propertyName);
                if(supplier==null){
                    // Clearing the supplier returns early, so the previous bizpartner value stays
                    // in place.
                    return;
                }
                DynamicObject bizpartner = supplier.getDynamicObject("bizpartner");
                // Any change event this raises for "bizpartner" matches no case in the switch.
                getModel().setValue("bizpartner",bizpartner);
                break;
        }
    }
}
