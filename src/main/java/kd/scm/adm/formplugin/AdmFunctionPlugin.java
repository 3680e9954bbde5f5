/*
 * Handles a set of clickable cards that open the registration data of the account shown in the
 * parent view. registerListener subscribes each card key; click reads the parent's number and asks
 * SrmUserUtil for that account's user and enterprise ids. Depending on the card, it opens the user
 * record in a modal, the supplier registration bill in a new window, or a list filtered to audited
 * bills of that supplier. An ORMDesignException anywhere in this flow is reported as the card
 * being unsupported on the current page.
 */
package kd.scm.adm.formplugin;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.exception.ORMDesignException;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.common.util.SrmUserUtil;

//注册入口卡片
public class AdmFunctionPlugin extends AbstractFormPlugin {

    private Log log = LogFactory.getLog(getClass());

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // These keys must match the case labels in click, or a card does nothing.
        addClickListeners("user");//用户注册资料卡片
        addClickListeners("supplierreg");
        addClickListeners("aptitude");
        addClickListeners("scene");
        addClickListeners("samplenotify");
        addClickListeners("sample");
        addClickListeners("material");
        addClickListeners("approve");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        try {
            // The account number comes from the parent view's data entity, not from this form.
            String number = this.getView().getParentView().getModel().getDataEntity()
                    .getString("number");
            Map<String, Long> availableSrmRegSupplierData = SrmUserUtil.getAvailableSrmRegSupplierData(number);
            // Stays 0 when no enterprise is found, so the supplier-based cards then filter on
            // supplier 0.
            long id = 0L;
            if (!availableSrmRegSupplierData.isEmpty()) {
                Long enterprise = availableSrmRegSupplierData.get("enterprise");
                id = enterprise == null ? 0L : enterprise;
            }
            // Used by the list cards: supplier equals the enterprise id and billstatus is audited.
            QFilter qFilter = new QFilter("supplier", "=", id)
                    .and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal()));
            Control control = (Control) evt.getSource();
            String key = control.getKey();
            switch (key) {
                case "user":
                    // A missing user id shows an error naming the number, with an empty string
                    // when the number is null.
                    Long user = availableSrmRegSupplierData.get("user");
                    if (user != null) {
                        OpenFormUtil.openBasePage(this.getView(), "adm_user", user,
                                BillOperationStatus.EDIT, ShowType.Modal,null,null);
                    } else {
                        getView().showErrorNotification(ResManager.loadResFormat(ResManager.loadKDString("没有找到手机号为：%1的用户注册资料。",
                                "AdmFunctionPlugin_0", "scm-adm-formplugin", new Object[0]),
                                "AdmFunctionPlugin_0", "scm-adm-formplugin",
                                new Object[]{number == null ? "" : number}));
                    }
                    break;
                case "supplierreg":
                    // 0 means no enterprise registration was found for the number.
                    if (id != 0L) {
                        OpenFormUtil.openBillPage(this.getView(), "adm_supplierreg", id,
                                BillOperationStatus.EDIT, ShowType.NewWindow,null,null);
                    } else {
                        getView().showErrorNotification(ResManager.loadResFormat(ResManager.loadKDString("没有找到手机号为：%1的企业注册资料。",
                                "AdmFunctionPlugin_1", "scm-adm-formplugin", new Object[0]),
                                "AdmFunctionPlugin_1", "scm-adm-formplugin", new Object[]{number == null ? "" : number}));
                    }
                    break;
                case "aptitude":
                    OpenFormUtil.openListPage(this.getView(), "adm_aptitude", ShowType.NewWindow, null, qFilter, null);
                    break;
                case "scene":
                    OpenFormUtil.openListPage(this.getView(), "adm_scene", ShowType.NewWindow, null, qFilter, null);
                    break;
                case "samplenotify":
                    OpenFormUtil.openListPage(this.getView(), "adm_samplenotify", ShowType.NewWindow, null, qFilter, null);
                    break;
                case "sample":
                    OpenFormUtil.openListPage(this.getView(), "adm_sample", ShowType.NewWindow, null, qFilter, null);
                    break;
                case "material":
                    OpenFormUtil.openListPage(this.getView(), "adm_material", ShowType.NewWindow, null, qFilter, null);
                    break;
                case "approve":
                    OpenFormUtil.openListPage(this.getView(), "adm_approve", ShowType.NewWindow, null, qFilter, null);
                    break;
                // Any other key does nothing.
                default:
                    break;
            }
        } catch (ORMDesignException e) {
            this.getView().showMessage(ResManager.loadKDString("当前页面暂不支持添加该卡片功能。", "AdmFunctionPlugin_2", "scm-adm-formplugin", new Object[0]));
            log.error("当前页面暂不支持添加该卡片功能" + e.getMessage());
        }

    }

}
