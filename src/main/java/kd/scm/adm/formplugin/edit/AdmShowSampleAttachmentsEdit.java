/*
 * After binding, reads the attachments stored for the current record's primary key under form
 * "srm_sampleexam" and panel key ATTACHKEY, and binds them into that panel of this view.
 */
package kd.scm.adm.formplugin.edit;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;

/**
 * edit  供应商测试单列表-查看附件
 */
public class AdmShowSampleAttachmentsEdit extends AbstractFormPlugin {
    public static  final   String ATTACHKEY = "attachmentpanel";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Object pkValue = this.getModel().getDataEntity().getPkValue();
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("srm_sampleexam", pkValue, ATTACHKEY);
        // A null or empty lookup leaves the panel untouched instead of binding an empty list.
        if(!CollectionUtils.isEmpty(attachments)){
            AttachmentPanel attach = this.getView().getControl(ATTACHKEY);
            attach.bindData(attachments);
        }
    }
}
