package kd.scm.adm.service.opp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The "confirm" and "reject" operations of the sample notice (adm_samplenotify): they record the
 * supplier's answer in cfmstatus and save the notice.
 */
public class AdmSampleNotifyService {

    public void confirm(DynamicObject notice) {
        answer(notice, "B");
    }

    public void reject(DynamicObject notice) {
        answer(notice, "C");
    }

    private void answer(DynamicObject notice, String cfmstatus) {
        notice.set("cfmstatus", cfmstatus);
        SaveServiceHelper.save(new DynamicObject[] {notice});
    }
}
