/*
 * Handles the registration-finished page. After a "regquery" or "companyedit" operation, it opens
 * a modal form for the current record, adm_registerstatus_layout or adm_companyinfo_register,
 * passing "isfinish" as true.
 */
package kd.scm.adm.formplugin.edit;

import java.util.EventObject;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;

/**
 * 采购方编辑界面-注册完成
 */
public class AdmSupplierRegFinishEditPlugin extends AbstractBillPlugIn {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(new String[]{"regquery","close","companyedit"});
        this.addClickListeners( new String[]{ "close"});
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        // The parameter is built for every operation, but it is shown only for the two keys below;
        // any other key leaves it unused.
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setPkId(this.getModel().getValue("id"));
        Map<String, Object> customParams = baseShowParameter.getCustomParams();
        customParams.put("isfinish",true);
        if (StringUtils.equals("regquery", operateKey)) {
            baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            baseShowParameter.setFormId("adm_registerstatus_layout");
            this.getView().showForm(baseShowParameter);
        } else if (StringUtils.equals("companyedit", operateKey)) {
            baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            baseShowParameter.setFormId("adm_companyinfo_register");
            this.getView().showForm(baseShowParameter);
        }
    }
}
