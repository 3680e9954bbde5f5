/*
 * Gathers the files a user uploads into the attachment panel of a sample-notice bill and saves
 * them as attachments when the bill is confirmed or rejected. The files are kept in the page cache
 * under tempuploadurl as a JSON array. upload appends to that array, remove deletes from it by
 * uid, and createAttachment turns it into attachment maps and saves them against the bill. The
 * panel is disabled unless cfmstatus is A, and this is checked before binding and after every
 * operation. registerListener must run for toolbar clicks and upload events to reach this class.
 */
package kd.scm.adm.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.scm.common.plugin.AbstractAdmBillPlugIn;
import kd.scm.common.util.SrmCommonUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class AdmSampleNotifyEdit extends AbstractAdmBillPlugIn implements UploadListener {

    // 附件
    public static final String attachmentpanel = "attachmentpanel";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setAttachmentpanelStatus();
    }

    /**
     * 附件上传状态
     */
    public void setAttachmentpanelStatus() {
        IDataModel model = this.getModel();
        Object cfmstatus = model.getValue("cfmstatus");
        // This only disables the panel and nothing here enables it, so any status other than A,
        // including null, leaves the panel read-only.
        if (!"A".equals(cfmstatus)) {
            this.getView().setEnable(false, new String[] {attachmentpanel});
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        // Rechecked after every operation so that a status change made by confirm or reject locks
        // the panel at once.
        setAttachmentpanelStatus();
    }

    public void beforeItemClick(BeforeItemClickEvent evt) {
        String key = evt.getItemKey();
        if (StringUtils.isEmpty(key)) {
            return;
        }
        // Confirm saves the cached attachments and then saves the bill; reject saves the
        // attachments only.
        switch (key) {
            case "bar_confirm":
                createAttachment(this.getModel().getDataEntity(true));
                SrmCommonUtil.saveDynamicObject("adm_samplenotify",this.getModel().getDataEntity(true));
                break;
            case "bar_reject":
                createAttachment(this.getModel().getDataEntity(true));
                break;
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("toolbarap");
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanel");
        attachmentPanel.addUploadListener(this);
    }

    public void upload(UploadEvent evt) {
        JSONArray urls = new JSONArray();
        // The cache holds the array built up over earlier uploads on this page; when the key is
        // missing or blank, the list starts empty.
        String tempUploadUrl = this.getPageCache().get("tempuploadurl");
        if (StringUtils.isNotBlank(tempUploadUrl)) {
            urls = JSONArray.fromObject(tempUploadUrl);
        }
        Object[] urlMsgs = evt.getUrls();
        if (urlMsgs != null && urlMsgs.length > 0) {
            for (int i = 0; i < urlMsgs.length; i++) {
                // Every key of the upload map is copied, so uid, name, url and the rest stay
                // available to remove and createAttachment.
                Map<String, Object> urlMsg = (Map<String, Object>)urlMsgs[i];
                JSONObject map = new JSONObject();
                for (Map.Entry<String, Object> entry : urlMsg.entrySet()) {
                    map.put(entry.getKey(), entry.getValue());
                }
                urls.add(map);
            }
        }
        this.getPageCache().put("tempuploadurl", urls.toString());
    }

    public void remove(UploadEvent evt) {
        Object[] urlMsgs = evt.getUrls();
        if (urlMsgs != null && urlMsgs.length > 0) {
            JSONArray urls = new JSONArray();
            String tempUploadUrl = this.getPageCache().get("tempuploadurl");
            if (StringUtils.isNotBlank(tempUploadUrl)) {
                urls = JSONArray.fromObject(tempUploadUrl);
            }
            // Only the first removed file is matched, and every cached entry with its uid is
            // dropped; entries with a blank uid can never be removed here.
            Map<String, Object> urlMsg = (Map<String, Object>)urlMsgs[0];
            Iterator<JSONObject> urlItr = urls.iterator();
            while (urlItr.hasNext()) {
                JSONObject jo = urlItr.next();
                if (StringUtils.isNotBlank(jo.getString("uid"))) {
                    // If the removed file has no uid, String.valueOf yields the text null, so only
                    // an entry whose uid is that text would match.
                    if (StringUtils.equals(jo.getString("uid"), String.valueOf(urlMsg.get("uid")))) {
                        urlItr.remove();
                    }
                }
            }
            this.getPageCache().put("tempuploadurl", urls.toString());
        }
    }

    public void createAttachment(DynamicObject bill) {
        String tempUploadUrl = this.getPageCache().get("tempuploadurl");
        if (StringUtils.isNotBlank(tempUploadUrl)) {
            JSONArray urlMsgs = JSONArray.fromObject(tempUploadUrl);
            if (urlMsgs != null && urlMsgs.size() > 0) {
                // Only seven keys are copied into each attachment map; any other key from the
                // upload is dropped.
                List<Map<String, Object>> attachList = new ArrayList<Map<String, Object>>(urlMsgs.size());
                for (int i = 0; i < urlMsgs.size(); i++) {
                    Map<String, Object> attachMap = new HashMap<String, Object>();
                    JSONObject urlMsg = urlMsgs.getJSONObject(i);
                    attachMap.put("lastModified", urlMsg.get("lastModified"));
                    attachMap.put("name", urlMsg.get("name"));
                    attachMap.put("size", urlMsg.get("size"));
                    attachMap.put("status", urlMsg.get("status"));
                    attachMap.put("type", urlMsg.get("type"));
                    attachMap.put("uid", urlMsg.get("uid"));
                    attachMap.put("url", urlMsg.get("url"));
                    attachList.add(attachMap);
                }

                Map<String, Object> atts = new HashMap<String, Object>();
                // Always true here, because urlMsgs had at least one element.
                if (attachList.size() > 0) {
                    atts.put("attachmentpanel", attachList);
                }
                // The attachments are stored under srm_samplenotify with the bill's primary key
                // and the app key pur, so the bill needs a primary key by now.
                AttachmentServiceHelper.saveTempAttachments("srm_samplenotify", bill.getPkValue(), "pur", atts);
                IPageCache service = (IPageCache)this.getView().getService(IPageCache.class);
                // Removes the TampAttCache entry for this page id from the page cache service; the
                // tempuploadurl key is not touched.
                service.remove("TampAttCache" + this.getView().getPageId());
            }
        }
    }
}
