/*
 * Shows a help record: after binding, the stored "content" text goes into the rich text editor and
 * any attachments are bound to the attachment panel.
 */
package kd.scm.adm.formplugin.edit;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;

public class AdmHelpQueryEdit extends AbstractFormPlugin {

    public static final String FORMID = "srm_srmhelp";

    public static final String ATTACHKEY = "attachmentpanel";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        IDataModel dataModel = this.getModel();
        // Skipped when content is null, so the editor keeps its default text.
        if(dataModel.getValue("content")!=null){
            RichTextEditor richTextEditor = this.getControl("richtexteditorap");
            richTextEditor.setText(dataModel.getValue("content").toString());
        }

        Object pkValue = this.getModel().getDataEntity().getPkValue();
        // Attachments are always fetched under the "srm_srmhelp" form id and this record's key, on
        // whatever form this plugin runs.
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(FORMID, pkValue, ATTACHKEY);
        if (!CollectionUtils.isEmpty(attachments)) {
            AttachmentPanel attach = this.getView().getControl(ATTACHKEY);
            attach.bindData(attachments);
        }
    }

}
