package kd.scm.adm.service.opp;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.adm.service.valid.AdmRegistValid;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.enums.SrmSupplierStatusEnum;

/**
 * Submits a supplier's self-registration from the portal register page.
 */
public class AdmRegistUserSubmitService {

    /**
     * Saves a draft registration (adm_supplierreg, enabled, not yet submitted) of the company and
     * the supplier user (srm_user, audited and enabled) of the account, so the account can log in
     * to complete and submit the registration.
     *
     * @param param "number" the account (phone or e-mail), "enterprise" the company name,
     *              "creditno" its credit code, "name" the contact person
     * @return "succed" (Boolean) and "message", the faults when not saved
     */
    public Map<String, Object> submit(Map<String, String> param) {
        Map<String, Object> result = new HashMap<>(2);
        String number = param.get("number");
        StringBuilder sb = new StringBuilder();
        if (!new AdmRegistValid().validNumber(number, sb, true)) {
            result.put("succed", Boolean.FALSE);
            result.put("message", sb.toString());
            return result;
        }
        boolean email = StringUtils.isEmail(number);
        DynamicObject reg = BusinessDataServiceHelper.newDynamicObject("adm_supplierreg");
        reg.set("name", param.get("enterprise"));
        reg.set("societycreditcode", param.get("creditno"));
        reg.set("linkman", param.get("name"));
        // the registration is found by its account in "phone", an e-mail account included
        reg.set("phone", number);
        if (email) {
            reg.set("email", number);
        }
        reg.set("status", BillStatusEnum.SAVE.getVal());
        reg.set("auditstatus", SrmSupplierStatusEnum.INITIAL.getValue());
        reg.set("enable", Boolean.TRUE);
        SaveServiceHelper.save(new DynamicObject[]{reg});

        DynamicObject user = BusinessDataServiceHelper.newDynamicObject("srm_user");
        user.set("number", number);
        user.set("name", param.get("name"));
        user.set(email ? "email" : "phone", number);
        user.set("enterprise", param.get("enterprise"));
        user.set("status", BillStatusEnum.AUDIT.getVal());
        user.set("enable", Boolean.TRUE);
        SaveServiceHelper.save(new DynamicObject[]{user});

        result.put("succed", Boolean.TRUE);
        result.put("message", "");
        return result;
    }
}
