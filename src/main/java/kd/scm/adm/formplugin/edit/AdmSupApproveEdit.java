/*
 * After binding, reshapes the approval-result bill according to the flag from
 * SrmCommonUtil.enableNewAccessFlow. With the flag on, four test and sample fields are hidden. The
 * "advconap" panel is then retitled or hidden depending on the entry rows and the category-config
 * service. With the flag off, those fields are shown and "pl_nodeaccess" is hidden.
 */
package kd.scm.adm.formplugin.edit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scm.common.util.SrmCommonUtil;

/**
 * 单据：供应商测试审批结果表-编辑界面
 *
 */
public class AdmSupApproveEdit extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        boolean enableNewAccessFlow = SrmCommonUtil.enableNewAccessFlow();
        if (enableNewAccessFlow) {
            // 新准入流程隐藏检测编号、检测结果、试样编号、试样结果
            getView().setVisible(false, "sampleno", "testresult", "tryno", "tryresult");

            DynamicObject dataEntity = getModel().getDataEntity();
            DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection("entryentity");
            if (entryentity != null && !entryentity.isEmpty()) {
                // The service is looked up by app "scm", cloud "srm" and service name, with no
                // arguments, and its result is cast to Boolean.
                boolean isCategoryConfig = (Boolean) DispatchServiceHelper.invokeBizService("scm", "srm",
                        "ISrmCategoryConfigService", "isCategoryConfig", new Object[0]);
                if (isCategoryConfig) {
                    // Only the first entry row's sub-entries decide the retitle; later rows are
                    // not inspected.
                    DynamicObject firstEntry = entryentity.get(0);
                    DynamicObjectCollection subentryentity = firstEntry.getDynamicObjectCollection("subentryentity");
                    if (subentryentity != null && !subentryentity.isEmpty()) {
                        // A one-entry map suffices because only the "text" property of the control
                        // is replaced.
                        Map<String, Object> props = new HashMap<>(1);
                        props.put("text", new LocaleString(
                                ResManager.loadResFormat(ResManager.loadKDString("准入进度", "AdmSupApproveEdit_0", "scm-adm-formplugin"), "AdmSupApproveEdit_0", "scm-adm-formplugin")));
                        getView().updateControlMetadata("advconap", props); // 标题改为准入进度
                    }
                }
            } else {
                // The panel is hidden only when there are no entry rows. With rows but config off,
                // or an empty first sub-entry, it stays visible with its default title.
                getView().setVisible(false, "advconap"); // 隐藏
            }
        } else {
            // 老准入流程显示检测编号、检测结果、试样编号、试样结果
            getView().setVisible(true, "sampleno", "testresult", "tryno", "tryresult");
            getView().setVisible(false, "pl_nodeaccess");// 隐藏
        }
    }
}
