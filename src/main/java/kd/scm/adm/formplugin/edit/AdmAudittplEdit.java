package kd.scm.adm.formplugin.edit;

import java.util.Date;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.events.BeforeItemClickEvent;

public class AdmAudittplEdit extends AbstractBillPlugIn {

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String key = evt.getItemKey();
        // Only confirm and reject are checked.
        if(StringUtils.equals("bar_confirm",key) || StringUtils.equals("bar_reject",key)){
            DynamicObject obj = this.getModel().getDataEntity(true);
            Date expectDate = obj.getDate("expectdate");
            // The expected date must not be earlier than the current time, compared to the
            // millisecond. Cancelling stops the toolbar action. An empty date is not checked.
            if(expectDate != null && expectDate.before(new Date())){
                this.getView().showErrorNotification(ResManager.loadKDString("预计完成时间不允许早于当前时间。", "AdmAudittplEdit_0", "scm-adm-formplugin"));
                evt.setCancel(true);
                return;
            }
        }
    }
}
