/*
 * Builds a read-only status page for a supplier registration bill. Before binding, it copies
 * fields from the adm_supplierreg bill named by the "id" custom parameter into this
 * adm_registerstatus model, then picks visible labels, status text and a three-step wizard
 * position from auditstatus, and sets the top-left logo from tenant login settings. setFormData
 * must run before setFormTools, because setFormTools reads the auditstatus and primary key that
 * setFormData writes. Clicking the detail or modify label opens the registration bill for editing,
 * unless someone else holds its modify lock, in which case a confirm offers to release the lock
 * first; closing that bill refreshes this page.
 */
package kd.scm.adm.formplugin.edit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.StepsOption;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.MutexHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.LoginMCServiceUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.OpenFormUtil;

/**
 * 填写注册资料界面，点击登录，页面的处理逻辑
 */
public class AdmLoginStatusPlugin extends AbstractBasePlugIn {

    /**
     * Logger used when the logo lookup fails, when the data entity cannot be read before an item
     * click, and when a click hits missing data.
     */
    private static final Log LOG = LogFactory.getLog(AdmLoginStatusPlugin.class);

    /**
     * Subscribes this plugin to clicks on the four labels; click() then dispatches on the control
     * key, so a label not registered here would never reach it.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //详情按钮事件
        final Label detaillabel = this.getView().getControl("detaillabel");
        detaillabel.addClickListener(this);
        //状态为退回修改时，此处会显示修改
        final Label modifylabel = this.getView().getControl("modifylabel");
        modifylabel.addClickListener(this);
        //实际登录按钮事件
        final Label loginlabel = this.getView().getControl("loginlabel");
        loginlabel.addClickListener(this);
        //显示全部按钮事件
        final Label showall = this.getView().getControl("showall");
        showall.addClickListener(this);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Skips the data-change check on close, since setFormData and setFormTools write values
        // into the model on every bind even though the user edits nothing here.
        e.setCheckDataChange(false);
    }

    /**
     * 回调方法
     *
     * @param closedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        final String actionId = closedCallBackEvent.getActionId();
        // "supplierreg" is the callback set in click() and confirmCallBack() when the registration
        // form opens; refreshing rebuilds the status view from the edited bill.
        if (actionId.equals("supplierreg")) {
            this.getView().invokeOperation("refresh");
        }

    }

    /**
     * 查询并填写单据数据
     */
    private void setFormData() {
        // Without custom parameters nothing is loaded and the model keeps whatever it already
        // holds.
        final Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (customParams == null) {
            return;
        }
        Object pkid = customParams.get("id");
        final Object number = customParams.get("number");
        // A number sent with an id written as the text "null", "NULL" or empty means there is no
        // usable bill; the "idNullConfirm" callback in confirmCallBack closes the page once the
        // message is dismissed.
        if (number != null && ("null".equals(pkid) || "NULL".equals(pkid) || "".equals(pkid))) {
            this.getView().showConfirm(ResManager.loadKDString("id为空的单据不存在。", "AdmLoginStatusPlugin_0",
                    "scm-adm-formplugin"), MessageBoxOptions.OK, new ConfirmCallBackListener("idNullConfirm", this));
            return;
        }
        // With no "id" parameter at all, the model's own primary key is used as the bill id.
        if (pkid == null) {
            pkid = this.getModel().getDataEntity().getPkValue();
        }
        // The query helpers below read the bill id back through getPkValue on this data entity, so
        // the id has to be stored before they run.
        this.getModel().getDataEntity().set("id", pkid);
        // Loads the full registration bill; its values are copied into this form by property name.
        final DynamicObject regbill = BusinessDataServiceHelper.loadSingle(pkid, "adm_supplierreg");
        final DynamicObject bill = ORM.create().newDynamicObject("adm_registerstatus");
        // These three time fields are excluded from the copy because setSubmitTime, setReturnTime
        // and setRejectTime derive them from the exam history rows instead.
        final Set<String> fieldNameSet = new HashSet<>(16);
        fieldNameSet.add("submittime");
        fieldNameSet.add("rejecttime");
        fieldNameSet.add("returntime");
        final DataEntityPropertyCollection properties = bill.getDynamicObjectType().getProperties();
        // Walks the properties of a fresh adm_registerstatus object and reads each one from the
        // registration bill under the same name, so the status form's field names decide what is
        // copied.
        for (final IDataEntityProperty property : properties) {
            final String name = property.getName();
            if (fieldNameSet.contains(name)) {
                continue;
            }
            this.getModel().setValue(name, regbill.get(name));
        }
        // Runs after the copy so that the submit time taken from history is the value left in the
        // model.
        this.setSubmitTime();
    }

    /**
     * 页面上各种信息及样式显示
     */
    private void setFormTools() {
        // Shows nothing when the page was opened without custom parameters, matching setFormData.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (customParams == null) {
            return;
        }
        // Each auditstatus branch sets the detail label text, the status sentence, the visible
        // controls and the wizard step; any other value leaves the layout untouched.
        String auditstatus = this.getModel().getDataEntity(true).getString("auditstatus");
        Label detaillabel = this.getView().getControl("detaillabel");
        if (auditstatus != null) {
            switch (auditstatus) {
                case "A":
                    // Status A covers two cases: a bill never submitted, and a bill sent back for
                    // changes. isReturnModify tells them apart by checking whether the last exam
                    // row has status E.
                    if (this.isReturnModify()) {
                        detaillabel.setText(ResManager.loadKDString("详情 >", "AdmLoginStatusPlugin_5", "scm-adm-formplugin"));
                        this.setLabelName(ResManager.loadKDString("审批不通过，退回修改。", "AdmLoginStatusPlugin_9", "scm-adm-formplugin"));
                        this.setReturnTime();
                        this.getView().setVisible(true, "submittime", "detaillabel", "auditopinion", "modifylabel", "returntime", "auditstatusnextlabel");
                        this.getView().setVisible(false, "waitlabel", "logintipslabel", "uncompletelabel", "logintipsextlabel", "loginlabel", "auditstatuslabel", "auditstatusextlabel");
                        final String auditopinion = this.getModel().getDataEntity(true).getString("auditopinion");
                        // Long opinions get a "show all" link that opens the full text in a modal
                        // through click(); for example, a 20-character opinion shows the link and
                        // a 15-character one does not.
                        if (StringUtils.isNotBlank(auditopinion) && auditopinion.length() > 15) {
                            this.getView().setVisible(true, "showall");
                        } else {
                            this.getView().setVisible(false, "showall");
                        }
                        // Wizard steps are indexed 0 to 2 (submit, in approval, result); a
                        // returned bill marks the result step as an error.
                        this.createTabStatusPage(2, "error");
                    } else {
                        detaillabel.setText(ResManager.loadKDString("填写资料 >", "AdmLoginStatusPlugin_4", "scm-adm-formplugin"));
                        this.setLabelName(ResManager.loadKDString("资料未提交", "AdmLoginStatusPlugin_6", "scm-adm-formplugin"));
                        this.getView().setVisible(true, "uncompletelabel", "detaillabel", "logintipslabel", "auditstatusnextlabel");
                        this.getView().setVisible(false, "waitlabel", "submittime", "loginlabel", "logintipsextlabel", "auditopinion", "auditdate", "modifylabel", "showall", "returntime", "auditstatuslabel", "auditstatusextlabel");
                        // A bill that has not been submitted sits on the first step, still in
                        // progress.
                        this.createTabStatusPage(0, "process");
                    }
                    break;
                case "B":
                    detaillabel.setText(ResManager.loadKDString("详情 >", "AdmLoginStatusPlugin_5", "scm-adm-formplugin"));
                    this.setLabelName(ResManager.loadKDString("资料审批中", "AdmLoginStatusPlugin_2", "scm-adm-formplugin"));
                    this.getView().setVisible(true, "waitlabel", "submittime", "logintipslabel", "detaillabel", "auditstatusnextlabel");
                    this.getView().setVisible(false, "uncompletelabel", "loginlabel", "logintipsextlabel", "auditopinion", "auditdate", "modifylabel", "showall", "returntime", "auditstatuslabel", "auditstatusextlabel");
                    // Status B: a submitted bill waiting for approval is on the middle step.
                    this.createTabStatusPage(1, "process");
                    break;
                case "C":
                    detaillabel.setText(ResManager.loadKDString("详情 >", "AdmLoginStatusPlugin_5", "scm-adm-formplugin"));
                    this.setLabelName(ResManager.loadKDString("审批通过", "AdmLoginStatusPlugin_7", "scm-adm-formplugin"));
                    this.getView().setVisible(true, "submittime", "auditdate", "detaillabel", "loginlabel", "logintipsextlabel", "auditstatuslabel");
                    this.getView().setVisible(false, "waitlabel", "logintipslabel", "uncompletelabel", "auditopinion", "modifylabel", "showall", "returntime", "auditstatusnextlabel", "auditstatusextlabel");
                    // Status C: approved, so the login link and its extra tip are shown and the
                    // result step is finished.
                    this.createTabStatusPage(2, "finish");
                    break;
                case "D":
                    detaillabel.setText(ResManager.loadKDString("详情 >", "AdmLoginStatusPlugin_5", "scm-adm-formplugin"));
                    this.setLabelName(ResManager.loadKDString("审批不通过，驳回终止。", "AdmLoginStatusPlugin_8", "scm-adm-formplugin"));
                    this.getView().setVisible(true, "submittime", "auditdate", "detaillabel", "auditopinion", "submittime", "auditdate", "auditstatusextlabel");
                    this.getView().setVisible(false, "waitlabel", "logintipslabel", "uncompletelabel", "logintipsextlabel", "loginlabel", "modifylabel", "returntime", "auditstatuslabel", "auditstatusnextlabel");
                    // The reject time is filled only when the last two exam rows are a submit
                    // followed by a rejection; otherwise the audit date stays visible.
                    this.setRejectTime();
                    this.createTabStatusPage(2, "error");
                    final String auditopinion = this.getModel().getDataEntity(true).getString("auditopinion");
                    if (StringUtils.isNotBlank(auditopinion) && auditopinion.length() > 15) {
                        this.getView().setVisible(true, "showall");
                    } else {
                        this.getView().setVisible(false, "showall");
                    }
                    break;
                // These later statuses all display as approved, like C, but without the extra
                // login tip label.
                case "E":
                case "F":
                case "G":
                case "H":
                case "I":
                case "J":
                case "K":
                case "L":
                case "Z":
                case "M":
                    detaillabel.setText(ResManager.loadKDString("详情 >", "AdmLoginStatusPlugin_5", "scm-adm-formplugin"));
                    this.setLabelName(ResManager.loadKDString("审批通过", "AdmLoginStatusPlugin_7", "scm-adm-formplugin"));
                    this.getView().setVisible(true, "submittime", "auditdate", "detaillabel", "loginlabel", "auditstatuslabel");
                    this.getView().setVisible(false, "waitlabel", "logintipslabel", "uncompletelabel", "auditopinion", "modifylabel", "showall", "returntime", "auditstatusnextlabel", "auditstatusextlabel");
                    this.createTabStatusPage(2, "finish");
                    break;
                default:
                    break;
            }
            // Sends the panel and the status label to the client again so that the text and
            // visibility set above are displayed.
            this.getView().updateView("flexpanelap11");
            this.getView().updateView("auditstatusnextlabel");
            // When the page was opened without an "id" parameter, the populated status data is
            // saved as an adm_registerstatus bill.
            if (Objects.isNull(customParams.get("id"))) {
                OperationServiceHelper.executeOperate("save", "adm_registerstatus", new DynamicObject[]{this.getModel().getDataEntity()}, OperateOption.create());
            }
        }

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The data must be filled first because the layout depends on the copied auditstatus.
        this.setFormData();
        this.setFormTools();
        this.setLogo();
    }

    /**
     * 左上角LOGO区赋值
     */
    private void setLogo() {
        try {
            // The tenant login settings come back as a JSON string; when it is empty the default
            // logo is kept.
            final String value = LoginMCServiceUtil.getMcData("_tenant_login_config_values_");
            if (!StringUtils.isNotEmpty(value)) {
                return;
            }
            // "lefttoplogoimg" holds a file-service path, which is turned into a real path and
            // then into a full image URL for the image control.
            final HashMap<String, String> resultMap = SerializationUtils.fromJsonString(value, HashMap.class);
            if (resultMap != null) {
                FileService imageFileService = FileServiceFactory.getImageFileService();
                String realPath = imageFileService.getRealPath(resultMap.get("lefttoplogoimg"));
                if (StringUtils.isNotBlank(realPath)) {
                    realPath = UrlService.getImageFullUrl(realPath);
                    final Image imageap = this.getControl("imageap");
                    if (imageap != null) {
                        imageap.setUrl(realPath);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in the service call, JSON parsing or file lookup is reported as a tip
            // and logged, and the page still opens without the custom logo.
            this.getView().showTipNotification(ResManager.loadKDString("调用租户管理中心失败，无有效数据。", "AdmLoginStatusPlugin_10", "scm-adm-formplugin"));
            LOG.error("调用租户管理中心失败，无有效数据" + e.getMessage());
        }

    }

    /**
     * 创建页签
     *
     * @param currentStep
     * @param currentStatus
     */
    private void createTabStatusPage(final int currentStep, final String currentStatus) {
        // Rebuilds three steps, each marked "finish"; the currentStep map then sets which step is
        // active and its status. For example, (1, "process") shows "资料审批中" as the step in
        // progress.
        final Wizard wizard = this.getControl("status_wizardap");
        final List<StepsOption> stepsOptions = wizard.getStepsOptions();
        // Clearing the list first stops steps from piling up when the page binds again, for
        // example after refresh.
        stepsOptions.clear();
        final StepsOption submitOption = new StepsOption();
        submitOption.setTitle(new LocaleString(ResManager.loadKDString("资料提交", "AdmLoginStatusPlugin_1", "scm-adm-formplugin")));
        submitOption.setDescription(new LocaleString(""));
        submitOption.setStatus("finish");
        stepsOptions.add(submitOption);
        final StepsOption processOption = new StepsOption();
        processOption.setTitle(new LocaleString(ResManager.loadKDString("资料审批中", "AdmLoginStatusPlugin_2", "scm-adm-formplugin")));
        processOption.setDescription(new LocaleString(""));
        processOption.setStatus("finish");
        stepsOptions.add(processOption);
        final StepsOption resultOption = new StepsOption();
        resultOption.setTitle(new LocaleString(ResManager.loadKDString("审批结果", "AdmLoginStatusPlugin_3", "scm-adm-formplugin")));
        resultOption.setDescription(new LocaleString(""));
        resultOption.setStatus("finish");
        stepsOptions.add(resultOption);
        wizard.setWizardStepsOptions(stepsOptions);
        final Map<String, Object> currentStepMap = new HashMap<>(2);
        currentStepMap.put("currentStep", currentStep);
        currentStepMap.put("currentStatus", currentStatus);
        wizard.setWizardCurrentStep(currentStepMap);
    }

    /**
     * 判断要登录的供应商资料是否已被退回修改
     *
     * @return returnModifyStatus
     */
    private boolean isReturnModify() {
        // The query returns one row per exam entry, and the last row is taken as the latest
        // action; with no history the result is false.
        final String billid = this.getModel().getDataEntity().getPkValue().toString();
        final DynamicObjectCollection query = QueryServiceHelper.query("adm_supplierreg",
                "entry_exam.examstatus", new QFilter[]{new QFilter("id", "=", Long.parseLong(billid))});
        boolean returnModifyStatus = false;
        if (!query.isEmpty()) {
            final DynamicObject newRow = query.get(query.size() - 1);
            final String examstatus = newRow.getString("entry_exam.examstatus");
            if ("E".equals(examstatus)) {
                returnModifyStatus = true;
            }
        }
        return returnModifyStatus;
    }

    /**
     * 设置提交时间
     */
    private void setSubmitTime() {
        // Scans from the newest row backwards, so the most recent B row wins. For rows B(t1),
        // E(t2), B(t3) the submit time is t3; if there is no B row, submittime is left as it was.
        final String billid = this.getModel().getDataEntity().getPkValue().toString();
        final DynamicObjectCollection query = QueryServiceHelper.query("adm_supplierreg",
                "entry_exam.examstatus,entry_exam.examtime",
                new QFilter[]{new QFilter("id", "=", Long.parseLong(billid))});
        for (int i = query.size() - 1; i >= 0; i--) {
            final DynamicObject row = query.get(i);
            final String examStatus = row.getString("entry_exam.examstatus");
            final String examTime = row.getString("entry_exam.examtime");
            if (StringUtils.isNotBlank(examStatus) && examStatus.equals("B")) {
                this.getModel().setValue("submittime", examTime);
                break;
            }
        }
    }

    /**
     * 设置退回时间；取审核记录最后一行的时间视为退回修改时间
     */
    private void setReturnTime() {
        // Takes the last exam row's time whatever its status, and shows the return time in place
        // of the audit date.
        final String billid = this.getModel().getDataEntity().getPkValue().toString();
        final DynamicObjectCollection query = QueryServiceHelper.query("adm_supplierreg",
                "entry_exam.examtime", new QFilter[]{new QFilter("id", "=", Long.parseLong(billid))});
        if (!query.isEmpty()) {
            final DynamicObject lastRow = query.get(query.size() - 1);
            final String returnTime = lastRow.getString("entry_exam.examtime");
            this.getModel().setValue("returntime", returnTime);
            this.getView().setVisible(true, "returntime");
            this.getView().setVisible(false, "auditdate");
        }
    }

    /**
     * 设置驳回时间；通过审核记录最后两行判断是否为提交后不通过驳回。
     */
    private void setRejectTime() {
        // Needs at least two history rows. For rows B(t5), D(t6) the reject time becomes t6 and
        // the audit date is hidden; for rows C, D nothing changes.
        final String billid = this.getModel().getDataEntity().getPkValue().toString();
        final DynamicObjectCollection query = QueryServiceHelper.query("adm_supplierreg",
                "entry_exam.examstatus,entry_exam.examtime",
                new QFilter[]{new QFilter("id", "=", Long.parseLong(billid))});
        if (query.size() > 1) {
            final DynamicObject rejectInfo = query.get(query.size() - 1);
            final DynamicObject submitInfo = query.get(query.size() - 2);
            final String rejectExamStatus = rejectInfo.getString("entry_exam.examstatus");
            final String submitExamStatus = submitInfo.getString("entry_exam.examstatus");
            if ("B".equals(submitExamStatus) && "D".equals(rejectExamStatus)) {
                final String rejectExamTime = rejectInfo.getString("entry_exam.examtime");
                this.getModel().setValue("rejecttime", rejectExamTime);
                this.getView().setVisible(true, "rejecttime");
                this.getView().setVisible(false, "auditdate");
            }
        }
    }

    /**
     * 设置状态显示文字
     *
     * @param status
     */
    private void setLabelName(final String status) {
        // Writes the status sentence into auditstatusnextlabel, the label whose visibility
        // setFormTools switches for each status.
        final Label labelap = this.getControl("auditstatusnextlabel");
        labelap.setText(status);
    }

    public void beforeItemClick(final BeforeItemClickEvent evt) {
        // Reading the data entity acts as a probe: if it throws KDException, the item click is
        // cancelled and the error is logged.
        try {
            this.getModel().getDataEntity();
        } catch (KDException e) {
            evt.setCancel(true);
            LOG.error(e.getMessage());
        }
    }

    @Override
    public void click(final EventObject evt) {
        super.click(evt);
        final Control control = (Control) evt.getSource();
        final String key = control.getKey();
        try {
            // The detail and modify labels share one path: both open the registration bill for
            // editing.
            if (!key.equals("detaillabel") && !key.equals("modifylabel")) {
                if (key.equals("loginlabel")) {
                    // Opens login.html under the current domain, with no trailing-slash
                    // duplication.
                    final String url = CommonUtil.getDomainUrlWidthouSlash() + "/login.html";
                    this.getView().openUrl(url);
                } else if (key.equals("showall")) {
                    // Passes the stored audit opinion to a modal page that shows it in full.
                    final Object auditopinion = this.getModel().getValue("auditopinion");
                    final Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("auditopinion", auditopinion);
                    OpenFormUtil.openDynamicPage(getView(), "adm_showauditopinion", ShowType.Modal, paramMap, null);
                }
            } else {
                final String billid = this.getModel().getDataEntity().getPkValue().toString();
                // With no mutex group configured for modify, the click does nothing.
                final String groupId = MutexHelper.getMutexGroupId("adm_supplierreg", "modify");
                if (groupId != null) {
                    // Non-empty lock info means another session holds this bill's modify lock. It
                    // is kept in the page cache, and the user is asked whether to remove that
                    // session; the answer arrives in confirmCallBack as "netctrlActionId".
                    final Map<String, String> lockInfo = DataMutex.create().getLockInfo(billid, groupId, "adm_supplierreg");
                    if (lockInfo != null && !lockInfo.isEmpty()) {
                        this.getPageCache().put(lockInfo);
                        this.getView().showConfirm(ResManager.loadKDString("您可能存在未保存的资料，确定踢除已登录的用户吗？",
                                "AdmLoginStatusPlugin_11",
                                "scm-adm-formplugin"),
                                MessageBoxOptions.OKCancel, new ConfirmCallBackListener("netctrlActionId", this));
                    } else {
                        final String formId = this.getView().getFormShowParameter().getFormId();
                        final BaseShowParameter bsp = new BaseShowParameter();
                        // The layout variant of this page opens the company info registration
                        // form; any other form id opens the supplier registration bill.
                        if (StringUtils.equals(formId, "adm_registerstatus_layout")) {
                            bsp.setFormId("adm_companyinfo_register");
                        } else {
                            bsp.setFormId("adm_supplierreg");
                        }
                        bsp.setPkId(billid);
                        final Map<String, Object> mp = new HashMap<>();
                        mp.put("registerstatusform", "1");
                        bsp.setCustomParams(mp);
                        bsp.setBillStatus(BillOperationStatus.EDIT);
                        bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                        // Opens the bill in edit status in a new main tab, and its close callback
                        // makes closedCallBack refresh this page.
                        bsp.setCloseCallBack(new CloseCallBack(this, "supplierreg"));
                        this.getView().showForm(bsp);
                    }
                }
            }
        } catch (KDException e) {
            // A KDException here, such as a deleted bill, is only logged at info level and the
            // click has no effect.
            LOG.info("您要读取的填写注册资料数据在系统中不存在，可能已经被删除：" + e.getMessage());
        }
    }

    @Override
    public void confirmCallBack(final MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        final String callBackId = messageBoxClosedEvent.getCallBackId();
        // Either confirm closes the whole status page as soon as the message box is dismissed,
        // whatever button was pressed.
        if (callBackId.equals("mailValidityConfirm") || callBackId.equals("idNullConfirm")) {
            this.getView().close();
        }
        // Acts only when the user answered Yes to removing the other session; Cancel leaves the
        // lock in place.
        if ("netctrlActionId".equals(callBackId) && messageBoxClosedEvent.getResult().compareTo(MessageBoxResult.Yes) == 0) {
            // 释放修改互斥锁后重新打开注册资料
            final String billid = this.getModel().getDataEntity().getString("id");
            // The lock is released first so that the form opened next can take the modify lock
            // itself.
            MutexHelper.release("adm_supplierreg", "modify", billid);
            final BaseShowParameter bsp = new BaseShowParameter();
            // As in click(), the layout variant opens the company info registration form.
            if (StringUtils.equals(this.getView().getFormShowParameter().getFormId(), "adm_registerstatus_layout")) {
                bsp.setFormId("adm_companyinfo_register");
            } else {
                bsp.setFormId("adm_supplierreg");
            }
            bsp.setPkId(billid);
            final Map<String, Object> mp = new HashMap<>();
            mp.put("registerstatusform", "1");
            bsp.setCustomParams(mp);
            bsp.setBillStatus(BillOperationStatus.EDIT);
            bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            bsp.setCloseCallBack(new CloseCallBack(this, "supplierreg"));
            this.getView().showForm(bsp);
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Only delegates to the base class and adds no behaviour.
        super.afterDoOperation(afterDoOperationEventArgs);
    }

}
