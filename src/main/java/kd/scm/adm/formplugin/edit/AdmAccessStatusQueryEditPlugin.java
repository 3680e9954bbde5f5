/*
 * Handles a form where a user enters an account number to check registration progress; clicking
 * getmsg or submitting runs validateInfo on that number. validateInfo removes spaces, then looks
 * for an enabled bos_user whose phone or email matches, and otherwise for srm_user rows with that
 * number, showing a message for each failing case. For an enabled, audited srm user, it looks up
 * an expert registration (tnd_regexpert) and supplier registrations (adm_supplierreg). On submit,
 * it prefers the expert one, passes a show parameter to the parent view through jumpToNextPage,
 * and closes this view. A failed validation cancels the getmsg click.
 */
package kd.scm.adm.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;

/**
 * 进度信息查询跳转
 */

public class AdmAccessStatusQueryEditPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        // 注册事件点击
        final Button getMsg = this.getView().getControl("getmsg");
        // Adding this plugin as click listener is what routes clicks on getmsg to beforeClick.
        getMsg.addClickListener(this);
    }

    @Override
    public void beforeClick(final BeforeClickEvent evt) {
        super.beforeClick(evt);
        final Control source = (Control) evt.getSource();
        if (StringUtils.equals("getmsg", source.getKey())) {
            // Validation here passes false, so the click path only reports messages and never
            // jumps to another page; it is skipped when the click is already cancelled.
            if (!evt.isCancel() && !this.validateInfo(false)) {
                evt.setCancel(true);
            }
        }
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        final AbstractOperate operate = (AbstractOperate) args.getSource();
        final String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case "submit": {
                if (!args.isCancel()) {
                    // Passing true lets an audited account with a registration record be sent to
                    // its registration page while submitting.
                    this.validateInfo(true);
                }
                break;
            }
        }
    }

    /**
     * 用户登录校验
     *
     * @param isValidateCode 是否为提交时的校验
     * @return true：校验通过 false：校验失败
     */
    private boolean validateInfo(final boolean isValidateCode) {
        // 先去除用户名的空格，如果去除后的字符串为空字符串则校验失败
        final Object numberObj = this.getModel().getValue("number");
        if (numberObj != null) {
            // The cleaned value is written back to the model so the field shows it, e.g. "138 0000
            // 1111" becomes "13800001111".
            this.getModel().setValue("number", numberObj.toString().replace(" ", ""));
        }
        // Reads the cleaned value back; if the field was empty, number stays null and the
        // empty-account message follows.
        final String number = numberObj == null ? null : this.getModel().getValue("number").toString();
        // 是否校验成功
        boolean isSucced = true;
        // 账号不能为空
        if (number == null || number.trim().equals("")) {
            this.getView().showMessage(
                    ResManager.loadKDString("账号不能为空。", "AdmLoginPlugin_12", "scm-adm-formplugin"));
            isSucced = false;
        }
        if (isSucced) {
            // 检查当前账号是否存在可用用户
            final List<Long> availableSecUser = new ArrayList<>(1);
            // Combines phone, email and enable conditions; the query is capped at one row because
            // only whether any user exists matters.
            final QFilter qFilter = new QFilter("phone", "=", number).or("email", "=", number)
                    .and(new QFilter("enable", "=", "1"));
            final DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                    "bos_user", "id", new QFilter[] { qFilter }, "id", 1);

            try {
                // Closing in finally releases the data set even if reading a row throws.
                dataSet.forEach(row -> availableSecUser.add(row.getLong("id")));
            } finally {
                if (dataSet != null) {
                    dataSet.close();
                }
            }

            // An enabled platform user means the account is already approved; the confirm uses
            // callback id jumpToLogin. The click path returns false so the click is cancelled,
            // while submit continues with isSucced still true.
            if (!availableSecUser.isEmpty()) {
                this.getView().showConfirm(
                        ResManager.loadKDString("此账号已审批通过，请点击“登录”按钮进入系统。", "AdmLoginPlugin_13", "scm-adm-formplugin"),
                        MessageBoxOptions.OK, new ConfirmCallBackListener("jumpToLogin"));
                if (!isValidateCode) {
                    return false;
                }
            } else {
                // enableData holds only the last enabled row read, since every enabled row
                // overwrites the same keys; disableData collects the ids of disabled rows.
                final Map<String, Object> enableData = new HashMap<>();
                final Map<Long, Long> disableData = new HashMap<>();
                final DataSet srmUserDataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                        "srm_user", "id,number,name,enterprise,status,enable",
                        new QFilter[] {
                                new QFilter("number", "=", number) },
                        "id");
                try {
                    srmUserDataSet.forEach(row -> {
                        if (row.getBoolean("enable")) {
                            enableData.put("id", row.getLong("id"));
                            enableData.put("name", row.getString("name"));
                            enableData.put("number", row.getString("number"));
                            enableData.put("enterprise",
                                    row.get("enterprise"));
                            enableData.put("status", row.getString("status"));
                        } else {
                            disableData.put(row.getLong("id"),
                                    row.getLong("id"));
                        }
                    });
                } finally {
                    if (srmUserDataSet != null) {
                        srmUserDataSet.close();
                    }
                }
                // The checks run in order: no rows, enabled but not audited, only disabled rows,
                // then enabled and audited. A mix of enabled and disabled rows is judged by the
                // enabled row.
                if (disableData.isEmpty() && enableData.isEmpty()) {
                    this.getView().showMessage(ResManager.loadKDString("获取验证码失败，当前用户不存在或已被删除。",
                            "AdmLoginPlugin_5", "scm-adm-formplugin"));
                    isSucced = false;
                } else if (!enableData.isEmpty()
                        && !BillStatusEnum.AUDIT.getVal().equals(enableData.get("status"))) {
                    this.getView().showMessage(ResManager.loadKDString("当前用户还未经过采购方审核，暂时不能登录。",
                            "AdmLoginPlugin_6", "scm-adm-formplugin"));
                    isSucced = false;
                } else if (enableData.isEmpty() && !disableData.isEmpty()) {
                    this.getView().showMessage(ResManager.loadKDString("当前用户已经被禁用，不能再登录。",
                            "AdmLoginPlugin_7", "scm-adm-formplugin"));
                    isSucced = false;
                } else if (!enableData.isEmpty()
                        && BillStatusEnum.AUDIT.getVal().equals(enableData.get("status"))) {
                    // The navname custom parameter decides whether a missing registration counts
                    // as a failure.
                    final Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
                    final List<Long> supplierReg = this.querySupplierReg(number);
                    final long expertId = queryExpertReg(number);
                    // E.g. no supplier registration, expertId 0 and no navname: the message is
                    // shown, isSucced becomes false and the generic message is added.
                    if (supplierReg.isEmpty() && expertId == 0
                            && !customParams.containsKey("navname")) {
                        this.getView().showMessage(ResManager.loadResFormat(
                                ResManager.loadKDString("没有找到账号为%1所对应的企业注册资料，请联系管理员。",
                                        "AdmLoginPlugin_15", "scm-adm-formplugin"),
                                "AdmLoginPlugin_15", "scm-adm-formplugin", number));
                        isSucced = false;
                    } else if (supplierReg.isEmpty() && expertId == 0) {
                        this.getView().showMessage(ResManager.loadResFormat(
                                ResManager.loadKDString("没有找到账号为%1所对应的企业注册资料，请联系管理员。",
                                        "AdmLoginPlugin_15", "scm-adm-formplugin"),
                                "AdmLoginPlugin_15", "scm-adm-formplugin", number));
                    } else {
                        // Expert registration takes precedence over supplier registration, and
                        // jumps happen only with isValidateCode true.
                        if (expertId != 0 && isValidateCode) {
                            // 专家跳转到专家注册流程
                            this.jumpToNextPage(expertId, "tnd_registerstatus");
                            this.getView().close();
                        } else if (!supplierReg.isEmpty() && isValidateCode) {
                            // The registration status record is found by phone; if none exists, no
                            // jump happens and the view stays open.
                            final DynamicObjectCollection query = QueryServiceHelper.query("adm_registerstatus", "id",
                                    new QFilter[] { new QFilter("phone", "=", number) });
                            if (!query.isEmpty()) {
                                final DynamicObject object = query.get(0);
                                final long id = object.getLong("id");
                                this.jumpToNextPage(id, "adm_registerstatus_layout");
                                this.getView().close();
                            }
                        }

                    }
                }
            }
        }
        // Each failure gets this general message in addition to the specific one shown earlier.
        if (!isSucced) {
            this.getView().showMessage(
                    ResManager.loadKDString("登录信息不正确，请查询详情。", "AdmLoginPlugin_10", "scm-adm-formplugin"));
        }
        return isSucced;
    }

    /**
     * 查询是否存在供应商注册记录
     *
     * @param number 账号
     * @return 供应商注册记录id列表
     */
    private List<Long> querySupplierReg(final String number) {
        // Collects the ids of every enabled supplier registration whose phone matches; an empty
        // list means none.
        final List<Long> supplierReg = new ArrayList<>(1);
        final DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                "adm_supplierreg", "id",
                new QFilter[] { new QFilter("phone", "=", number)
                        .and(new QFilter("enable", "=", "1")) },
                "id");
        try {
            dataSet.forEach(row -> {
                supplierReg.add(row.getLong("id"));
            });
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return supplierReg;
    }

    /**
     * 跳转到下一个页面，如果下一个页面是供应商注册则传递供应商注册id 如果页面是布局打开走容器启动
     *
     * @param id               业务主键id
     * @param targetEntity 实体名称
     */
    private void jumpToNextPage(final long id, final String targetEntity) {
        // An id of 0, which queryExpertReg returns when nothing is found, makes this method do
        // nothing.
        if (id != 0) {
            FormShowParameter bsp = null;
            // The layout target opens the record itself by primary key in edit status; any other
            // target gets the id as the regBillId custom parameter.
            if (StringUtils.equals("adm_registerstatus_layout", targetEntity)) {
                bsp = new BaseShowParameter();
                ((BaseShowParameter) bsp).setPkId(id);
                ((BaseShowParameter) bsp).setBillStatus(BillOperationStatus.EDIT);
            } else {
                bsp = new FormShowParameter();
                bsp.setFormId(targetEntity);
                bsp.getCustomParams().put("regBillId", id);
            }
            bsp.getOpenStyle().setShowType(ShowType.InContainer);
            // Set after the branch so both kinds of parameter carry targetEntity as form id.
            bsp.setFormId(targetEntity);
            bsp.getCustomParams().put("isfinish", true);
            // The parameter is handed to the parent view rather than shown here, with isfinish
            // true added to its custom parameters.
            this.getView().returnDataToParent(bsp);
        }

    }

    /**
     * 判断是否已经存在专家注册信息
     * @param number 账号
     * @return 专家注册id，不存在时为0
     */
    private long queryExpertReg(String number) {
        // Matches the number against either telephone or email; queryOne yields one row or null.
        QFilter qFilter = new QFilter("telephone", "=",number);
        qFilter.or("email", "=", number);
        DynamicObject info = QueryServiceHelper.queryOne("tnd_regexpert", "id",
                new QFilter[] { qFilter });
        if (info != null) {
            return info.getLong("id");
        }
        // 0 is the "not found" value that validateInfo and jumpToNextPage test for.
        return 0L;
    }
}
