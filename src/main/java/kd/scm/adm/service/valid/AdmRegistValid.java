package kd.scm.adm.service.valid;

import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.skyeye.QiChaChaApiUtil;
import kd.scm.common.skyeye.config.QiChaChaConfig;
import kd.scm.common.skyeye.config.SkyEyeConfig;
import kd.scm.common.util.SrmCommonUtil;

/**
 * Checks of a supplier registration. Each check appends its fault, one line each, to sb and then
 * answers false; without a fault it answers isSucced, the result of the checks before it.
 */
public class AdmRegistValid {

    private static final String RES = "scm-adm-service";

    private static final String REG = "adm_supplierreg";

    /** A phone number with its country code, e.g. "+1-2025550100" or "852-61234567". */
    private static final Pattern INTL_PHONE = Pattern.compile("^\\+?\\d{1,4}-\\d{5,15}$");

    /** The account (phone or e-mail): given, well-formed and not registered yet. */
    public boolean validNumber(String number, StringBuilder sb, boolean isSucced) {
        if (StringUtils.isBlank(number)) {
            return fail(sb, ResManager.loadKDString("请填写注册账号（手机号或邮箱）。", "AdmRegistValid_0", RES));
        }
        if (!StringUtils.isEmail(number) && !StringUtils.isPhoneNumberValid(number)
                && !INTL_PHONE.matcher(number).matches()) {
            return fail(sb, ResManager.loadResFormat("账号(%1)不是有效的手机号或邮箱。", "AdmRegistValid_1", RES, number));
        }
        if (QueryServiceHelper.exists(REG, new QFilter[]{new QFilter("phone", "=", number)})
                || QueryServiceHelper.exists("srm_user", new QFilter[]{new QFilter("number", "=", number)})) {
            return fail(sb, ResManager.loadResFormat("账号(%1)已注册，请直接登录。", "AdmRegistValid_2", RES, number));
        }
        return isSucced;
    }

    /**
     * The company by name and credit code together: not blacklisted and not registered by another
     * account.
     */
    public boolean validEnterprise(String enterprise, String creditno, StringBuilder sb, String number,
            boolean isSucced) {
        if (StringUtils.isBlank(enterprise)) {
            return fail(sb, ResManager.loadKDString("请填写企业名称。", "AdmRegistValid_3", RES));
        }
        if (SrmCommonUtil.isBlackEnterpirse(0L, creditno, enterprise)) {
            return fail(sb, ResManager.loadResFormat("企业名称(%1)、信用代码(%2) 状态异常，请联系采购方。",
                    "AdmRegistValid_4", RES, enterprise, creditno));
        }
        if (registered(new QFilter("name", "=", enterprise).and("societycreditcode", "=", creditno), number)) {
            return fail(sb, ResManager.loadResFormat("企业名称(%1)、信用代码(%2)已注册，不允许重复注册。",
                    "AdmRegistValid_5", RES, enterprise, creditno));
        }
        return isSucced;
    }

    /** The company name: given, not blacklisted and not registered by another account. */
    public boolean validEnterprise(String enterprise, StringBuilder sb, String number, boolean isSucced) {
        if (StringUtils.isBlank(enterprise)) {
            return fail(sb, ResManager.loadKDString("请填写企业名称。", "AdmRegistValid_3", RES));
        }
        if (SrmCommonUtil.isBlackEnterpirse(0L, null, enterprise)) {
            return fail(sb, ResManager.loadResFormat("企业名称(%1) 状态异常，请联系采购方。", "AdmRegistValid_6", RES, enterprise));
        }
        if (registered(new QFilter("name", "=", enterprise), number)) {
            return fail(sb, ResManager.loadResFormat("企业名称(%1)已注册，不允许重复注册。", "AdmRegistValid_7", RES, enterprise));
        }
        return isSucced;
    }

    /** The credit code with the company name: given and not registered for another company. */
    public boolean validCreditno(String enterprise, String creditno, StringBuilder sb, boolean isSucced) {
        if (StringUtils.isBlank(creditno)) {
            return fail(sb, ResManager.loadKDString("请填写信用代码。", "AdmRegistValid_8", RES));
        }
        if (QueryServiceHelper.exists(REG, new QFilter[]{new QFilter("societycreditcode", "=", creditno)
                .and("name", "!=", enterprise)})) {
            return fail(sb, ResManager.loadResFormat("信用代码(%1)已被其他企业注册。", "AdmRegistValid_9", RES, creditno));
        }
        return isSucced;
    }

    /** The credit code: given and not registered yet. */
    public boolean validCreditno(String creditno, StringBuilder sb, boolean isSucced) {
        if (StringUtils.isBlank(creditno)) {
            return fail(sb, ResManager.loadKDString("请填写信用代码。", "AdmRegistValid_8", RES));
        }
        if (QueryServiceHelper.exists(REG, new QFilter[]{new QFilter("societycreditcode", "=", creditno)})) {
            return fail(sb, ResManager.loadResFormat("信用代码(%1)已注册，不允许重复注册。", "AdmRegistValid_10", RES, creditno));
        }
        return isSucced;
    }

    /**
     * While a company verification service is configured: the credit code is the company's by the
     * company register. Skipped while either is blank.
     */
    public boolean validSkyEye(String enterprise, String creditno, StringBuilder sb, boolean isSucced) {
        if (StringUtils.isBlank(enterprise) || StringUtils.isBlank(creditno)
                || SkyEyeConfig.getSkyEyeConfig() == null && QiChaChaConfig.getQiChaChaConfig() == null) {
            return isSucced;
        }
        if (!QiChaChaApiUtil.verifySupplier(enterprise, creditno)) {
            return fail(sb, ResManager.loadResFormat("企业名称(%1)与信用代码(%2)不匹配，请核对后重新填写。",
                    "AdmRegistValid_11", RES, enterprise, creditno));
        }
        return isSucced;
    }

    /** A registration meets the filter under an account other than number. */
    private boolean registered(QFilter filter, String number) {
        if (StringUtils.isNotBlank(number)) {
            filter.and("phone", "!=", number);
        }
        return QueryServiceHelper.exists(REG, new QFilter[]{filter});
    }

    private boolean fail(StringBuilder sb, String text) {
        sb.append(text).append('\n');
        return false;
    }
}
