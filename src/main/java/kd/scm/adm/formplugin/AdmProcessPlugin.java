/*
 * Shows a supplier's progress through six admission steps as coloured images and dated labels, and
 * opens the matching bill when a step's panel is clicked. afterBindData resolves the supplier from
 * the parent view's number. getProcessData then fetches the newest qualifying record of each step
 * form into a map keyed "1" to "6". setProcessView and renderView paint the controls whose keys
 * end in that step number. renderView also stores each record id in the model field "id" plus the
 * number, and click later reads that field to decide which bill to open.
 */
package kd.scm.adm.formplugin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.exception.ORMDesignException;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.SrmSupplierStatusEnum;
import kd.scm.common.util.BillFormUtil;
import kd.scm.common.util.QueryRecordUtil;
import kd.scm.common.util.StyleUtil;

public class AdmProcessPlugin  extends AbstractFormPlugin {

    private Log log = LogFactory.getLog(this.getClass());

    private static final String KEY_PROCESS = "process";//流程

    private static final String KEY_IMAGE = "image";//流程状态对应图片

    private static final String KEY_APPLYDATE = "applydate";//申请日期

    private static final String KEY_AUDITDATE = "auditdate";//审批日期

    private static final String COLOR_NOSTART = "#999999";//未开始的颜色

    private static final String COLOR_PROGRESS = "#5E80EB";//正在进行的颜色

    private static final String COLOR_SUCCESS = "#18BC71";//成功的颜色

    private static final String COLOR_REJECT = "#FD6C6A";//退回的颜色

    private static final String IMAGE_PATH = "icons/pc/state/";//图片基本路径

    private static final String IMAGE_NOSTART = "notdelay_notstart.png";

    private static final String IMAGE_PROGRESS = "notdelay_progressed.png";

    private static final String IMAGE_REJECT = "refuse_13_13.png";

    private static final String IMAGE_SUCCESS = "success_28_28.png";

    /**
     * Filter field for the step at the same index in ADM_FORMS. Index 0 matches the registration
     * record on its own id; the other steps match on their supplier field. getProcessData reads
     * only indexes 0 to 5.
     */
    private static final String[] ADM_KEYS = new String[]{"id", "supplier", "supplier", "supplier",
            "supplier", "supplier", "supplier", "supplier"};//供应商对应流程的字段

    /**
     * Position N-1 holds the form queried for step N and opened from panelN. For example, panel3
     * opens adm_scene. Only indexes 0 to 5 are reached by the code here.
     */
    private static final String[] ADM_FORMS = new String[]{"adm_supplierreg", "adm_aptitude", "adm_scene", "adm_sample",
            "adm_material", "adm_approve", "srm_categorychg", "srm_supquit", "srm_blackenterprise", "srm_blackperson"};// 流程多维表集合

    public AdmProcessPlugin() { }
    
    @Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
        // The six panels map to the six steps, and click relies on each key being "panel" followed
        // by a single digit.
        Container panel1 = this.getView().getControl("panel1");
        panel1.addClickListener(this);
        Container panel2 = this.getView().getControl("panel2");
        panel2.addClickListener(this);
        Container panel3 = this.getView().getControl("panel3");
        panel3.addClickListener(this);
        Container panel4 = this.getView().getControl("panel4");
        panel4.addClickListener(this);
        Container panel5 = this.getView().getControl("panel5");
        panel5.addClickListener(this);
        Container panel6 = this.getView().getControl("panel6");
        panel6.addClickListener(this);
	}

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case "panel1":
            case "panel2":
            case "panel3":
            case "panel4":
            case "panel5":
            case "panel6":
                // 面板序号，取 "panel" 之后的数字
                int i = Integer.parseInt(key.substring(5));
                // The field "id"+i is filled only by renderView, so it stays zero until
                // afterBindData has found a record for that step. For example, panel3 reads id3
                // and, when that is nonzero, opens the adm_scene bill read-only.
                long billId = this.getModel().getDataEntity().getLong("id" + i);
                if (billId != 0) {
                    this.getView().showForm(BillFormUtil.assembleShowBillFormParam(ADM_FORMS[i-1], ShowType.NewWindow, OperationStatus.VIEW, billId, new HashMap<>(), null));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        try {

            // The number comes from the parent view's data entity; when it is blank nothing is
            // queried and every step keeps its default look.
            String number = this.getView().getParentView().getModel().getDataEntity().getString("number");
            if (StringUtils.isNotBlank(number)) {
                //获取手机号对应的供应商id
                Map<String, Object> enableData = new HashMap<>();
                try (DataSet ds = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                        "srm_user", "id,enterprise,enable",
                        new QFilter[]{new QFilter("number", "=", number)
                                .and(new QFilter("status", "=", "C"))
                                .and(new QFilter("enable", "=", "1"))}, "id")) {
                    // forEach overwrites the same key, so when several enabled users match, the
                    // enterprise of the last row in id order is kept. When none match, the
                    // enterprise stays null.
                    ds.forEach(row -> {
                        if (row.getBoolean("enable")) {
                            enableData.put("enterprise", row.getString("enterprise"));
                        }
                    });
                }
                // Looks up one srm_supplierreg row, passing the number against phone and the
                // resolved enterprise against name; no row means the view is left untouched.
                DynamicObject objs = QueryRecordUtil.queryRecordSet("srm_supplierreg", "id", "phone", number,
                        "name", enableData.get("enterprise"), null, null, null, null, null, "queryOne", null);

                if (objs != null) {
                    long supplierId = objs.getLong("id");
                    Map<String, Map<String, Object>> processData = getProcessData(supplierId);
                    setProcessView(processData);
                }
            }
        } catch (ORMDesignException ex) {
            // An ORMDesignException raised by the lookups or the model writes is shown to the user
            // and logged instead of propagating.
            this.getView().showMessage(ResManager.loadKDString("当前页面暂不支持添加该卡片功能：",
                    "AdmProcessPlugin_3", "scm-adm-formplugin"));
            this.log.error("当前页面暂不支持添加该卡片功能：" + ex.getMessage());
        }

    }

    /**
     * 获取供应商流程信息
     */
    private Map<String, Map<String, Object>> getProcessData(long supplierId){
        // Steps with no qualifying record are simply absent from the result, not stored as empty
        // entries.
        Map<String, Map<String, Object>> processData = new HashMap<>();
        for (int index = 0; index < 6; index++) {
            // Records whose auditstatus is not greater than the initial status are excluded from
            // every step.
            QFilter filter = new QFilter(ADM_KEYS[index], "=", supplierId).and("auditstatus", ">", SrmSupplierStatusEnum.INITIAL.getValue());
            QFilter[] filters = new QFilter[]{filter};
            // Sorting by createtime descending puts the newest record in row 0, with ties broken
            // by the higher auditstatus; only that row is kept.
            DynamicObjectCollection objs = QueryServiceHelper.query(ADM_FORMS[index], "id,createtime,auditdate,auditstatus", filters,"createtime desc, auditstatus desc");
            if (objs == null || objs.size() == 0) {
                continue;
            }
            Map<String, Object> tempData = new HashMap<>();
            long billId = 0;
            Date createTime = null;
            Date auditDate = null;
            String auditStatus = null;
            if (objs != null) {
                billId = objs.get(0).getLong("id");
                createTime = objs.get(0).getDate("createtime");
                auditDate = objs.get(0).getDate("auditdate");
                auditStatus = objs.get(0).getString("auditstatus");
            }
            tempData.put("id",billId);
            tempData.put("createtime",createTime);
            tempData.put("auditdate",auditDate);
            tempData.put("auditstatus",auditStatus);
            // The key index+1 matches the control suffixes. For example, index 2 becomes "3" and
            // drives process3, image3, applydate3 and auditdate3.
            processData.put(String.valueOf(index+1),tempData);
        }
        return processData;
    }

    /**
     * 前端界面赋值
     */
    private void setProcessView(Map<String, Map<String, Object>> processData) {
        // All six images are reset first, because steps missing from processData never reach
        // renderView and would otherwise keep their earlier picture.
        for (int index = 0; index < 6; index++) {
            Image image = this.getView().getControl(KEY_IMAGE + String.valueOf(index + 1));
            image.setUrl(IMAGE_PATH + IMAGE_NOSTART);
        }
        // Each entry only touches controls with its own suffix, so the unordered HashMap iteration
        // does not affect the result.
        processData.entrySet().stream().forEach(entry -> {
            String processName = entry.getKey();
            Map<String, Object> proData = entry.getValue();

            long billId = 0;
            Date applyDate = null;
            Date auditDate = null;
            String auditStatus = null;

            if(proData != null) {
                billId = (long) proData.get("id");
                applyDate = (Date) proData.get("createtime");
                auditDate = (Date) proData.get("auditdate");
                auditStatus = (String) proData.get("auditstatus");

                renderView(billId, processName, applyDate, auditDate, auditStatus);
            }
        });
    }
    
    private void renderView(long billId, String processName, Date requestTime, Date auditTime, String auditStatus) {
        Label process = this.getView().getControl(KEY_PROCESS + processName);
        Image image = this.getView().getControl(KEY_IMAGE + processName);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Label label4RT = this.getView().getControl(KEY_APPLYDATE + processName);
        Label label4AT = this.getView().getControl(KEY_AUDITDATE + processName);
        if (billId != 0) {
            // The id is written to the model so that click can open this record; a zero id leaves
            // the field as it was.
            this.getModel().setValue("id" + processName, billId);
        }
        if (requestTime != null) {
            label4RT.setText(ResManager.loadResFormat(ResManager.loadKDString("申请日期：%1","AdmProcessPlugin_0","scm-adm-formplugin"),"AdmProcessPlugin_0","scm-adm-formplugin", format.format(requestTime)));
        }
        if (auditTime != null) {
            label4AT.setText(ResManager.loadResFormat(ResManager.loadKDString("审批日期：%1","AdmProcessPlugin_1","scm-adm-formplugin"),"AdmProcessPlugin_1","scm-adm-formplugin", format.format(auditTime)));//审批日期：%1
        }
        // A record in any of these statuses counts as having passed its step and is painted in the
        // success style.
        List<String> statusList = new ArrayList<>(10);
        statusList.add(SrmSupplierStatusEnum.AUDIT.getValue());
        statusList.add(SrmSupplierStatusEnum.APTITUDE.getValue());
        statusList.add(SrmSupplierStatusEnum.SCENE.getValue());
        statusList.add(SrmSupplierStatusEnum.SAMPLE.getValue());
        statusList.add(SrmSupplierStatusEnum.MATERIAL.getValue());
        statusList.add(SrmSupplierStatusEnum.SUCCESS.getValue());
        if (statusList.contains(auditStatus)) {
            image.setUrl(IMAGE_PATH + IMAGE_SUCCESS);
            StyleUtil.setControlerColor(this.getView(), process.getKey(), COLOR_SUCCESS,"");
            StyleUtil.setControlerColor(this.getView(), label4RT.getKey(), COLOR_SUCCESS,"");
            StyleUtil.setControlerColor(this.getView(), label4AT.getKey(), COLOR_SUCCESS,"");
        } else if (auditStatus.equals("D")) {
            image.setUrl(IMAGE_PATH + IMAGE_REJECT);
            StyleUtil.setControlerColor(this.getView(), process.getKey(), COLOR_REJECT,"");
            StyleUtil.setControlerColor(this.getView(), label4RT.getKey(), COLOR_REJECT,"");
            StyleUtil.setControlerColor(this.getView(), label4AT.getKey(), COLOR_REJECT,"");
        } else if (auditStatus.equals("B")) {
            image.setUrl(IMAGE_PATH + IMAGE_PROGRESS);
            StyleUtil.setControlerColor(this.getView(), process.getKey(), COLOR_PROGRESS,"");
            StyleUtil.setControlerColor(this.getView(), label4RT.getKey(), COLOR_PROGRESS,"");
            StyleUtil.setControlerColor(this.getView(), label4AT.getKey(), COLOR_PROGRESS,"");
        } else {
            image.setUrl(IMAGE_PATH + IMAGE_NOSTART);
            StyleUtil.setControlerColor(this.getView(), process.getKey(), COLOR_NOSTART,"");
            StyleUtil.setControlerColor(this.getView(), label4RT.getKey(), COLOR_NOSTART,"");
            StyleUtil.setControlerColor(this.getView(), label4AT.getKey(), COLOR_NOSTART,"");
        }
    }
}
