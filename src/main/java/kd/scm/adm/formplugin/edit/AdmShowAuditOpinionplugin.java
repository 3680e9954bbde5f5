/*
 * Before binding, copies the "auditopinion" custom parameter from the opening form into the model
 * field of the same name; a missing parameter sets the field to null.
 */
package kd.scm.adm.formplugin.edit;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * edit  供应商审批-驳回-审核意见框
 */
public class AdmShowAuditOpinionplugin extends AbstractFormPlugin {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object auditopinion = customParams.get("auditopinion");
        this.getModel().setValue("auditopinion", auditopinion);
    }
}
