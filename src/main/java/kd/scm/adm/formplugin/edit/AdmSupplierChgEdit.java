/*
 * Plugin for the supplier change-information form. It turns edits to the supplier's attachments
 * and fields into a draft adm_supchange bill and then opens that bill. Removing an attachment that
 * is already stored is only a soft delete: the removal is cancelled and the attachment's uid is
 * marked in the page cache. A panel key is also marked when a stored attachment is removed from
 * it. Before the "change" operation, the code checks that every temporary upload still exists in
 * the temp file cache. After the operation succeeds, the newest draft change bill is found and the
 * kept attachments are copied onto it. The draft is then deleted if it holds nothing; otherwise it
 * is opened, sometimes after a contact-change confirmation dialog. The callback of that dialog,
 * and of the entry attachment dialogs, is handled in closedCallBack.
 */
package kd.scm.adm.formplugin.edit;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.attachment.util.CacheKey;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeAttachmentRemoveEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.AttachmentEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.adm.common.utils.AdmSupplierChgConfigFieldsUtil;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.AttachmentUtil;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.common.util.QueryRecordUtil;
import kd.scm.common.util.SrmSupplierGroup;
import kd.scm.common.util.SupplierChangeUtil;

/**
 * Registers itself as the upload, F7 and hyperlink listener for its own controls. It has no
 * mutable fields of its own: removal marks live in the page cache, so they last only as long as
 * this page.
 */
public class AdmSupplierChgEdit extends AbstractBillPlugIn implements UploadListener, BeforeF7SelectListener, HyperLinkClickListener {

    private Log log = LogFactory.getLog(this.getClass().getName());
    /**
     * Control keys of the three fixed attachment panels that beforeDoOperation checks for lost
     * temporary uploads.
     */
    private static final String ATTACHMENTPANEL = "attachmentpanel";
    private static final String RELATEDATTACHMENTPANEL = "attachmentpanel1";
    private static final String OLDATTACHMENTPANEL = "oldattachmentpanel";
    private static final String OLDATTACHMENTPANEL1 = "oldattachmentpanel1";
    private static final String COMPANYEQUITYSTRUCTUREATT = "companyequitystructureatt";
    private static final String OLDCOMPANYEQUITYSTRUCTURE = "oldcompanyequitystructure";
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        try {
            // A config read failure is caught below, so the attachment-field, group and entry-grid
            // listeners still get registered. Only the configured panels route removals to
            // remove(UploadEvent).
            Set<String> newAttachFields = AdmSupplierChgConfigFieldsUtil.getNewAttachFields();
            for (String newAttachField : newAttachFields) {
                AttachmentPanel newAttachment = this.getControl(newAttachField);
                if (Objects.nonNull(newAttachment)) {
                    newAttachment.addUploadListener(this);
                }
            }
        } catch (Exception ex) {
            log.info("填写变更信息单中注册附件监听时读取配置异常" + ex.getMessage());
        }
        // Only header-level properties are scanned here. Attachment fields inside entries are
        // handled through the grid hyperlink path further down.
        DataEntityPropertyCollection properties = this.getModel().getDataEntity().getDynamicObjectType().getProperties();
        for (IDataEntityProperty property : properties) {
            if (property instanceof AttachmentProp) {
                String propertyName = property.getName();
                AttachmentEdit attachment = this.getControl(propertyName);
                if (Objects.nonNull(attachment)){
                    attachment.addBeforeRemoveListener(this::addBeforeRemoveListener);
                }
            }
        }
        BasedataEdit group = this.getControl("group");
        if (group != null) {
            group.addBeforeF7SelectListener(this::beforeF7Select);
        }
        // Entry names go into a set so that a grid with several attachment columns gets the
        // hyperlink listener only once. For example, two attachment fields under one entry give
        // one name and one registration.
        List<AttachmentProp> entryAttachPros = getEntryAttachPros();
        Set<String> names = new HashSet<>(12);
        for (AttachmentProp entryAttachPro : entryAttachPros){
            names.add(entryAttachPro.getParent().getName());
        }
        if (names.size() > 0){
            for (String name : names) {
                EntryGrid entryControl = this.getControl(name);
                if (Objects.nonNull(entryControl)){
                    entryControl.addHyperClickListener(this);
                }
            }
        }
    }

    /**
     * Before-remove hook for attachment fields. A freshly uploaded temporary file is left to the
     * platform's normal removal. For a stored file, the field is set to the ids returned by
     * SupplierChangeUtil. The uid is also dropped from the client's success-ids view state, and
     * the removal is then cancelled. This hides the file on screen while the stored attachment
     * itself stays.
     */
    public void addBeforeRemoveListener(BeforeAttachmentRemoveEvent beforeAttachmentRemoveEvent){
        String attpropertyName=((MulBasedataEdit) beforeAttachmentRemoveEvent.getSource()).getKey();
        if(StringUtils.isNotBlank(attpropertyName)) {
            DynamicObjectCollection attachments = (DynamicObjectCollection) getModel().getValue(attpropertyName);
            Object curDeleteUid = beforeAttachmentRemoveEvent.getAttachemnt().get("uid");
            boolean isTempAtt = false;
            // A row counts as temporary only when both its uid matches the one being removed and
            // its url contains "configKey".
            for (DynamicObject attach : attachments) {
                String uid = attach.getDynamicObject("fbasedataid").getString("uid");
                String url = attach.getDynamicObject("fbasedataid").getString("url");
                if (StringUtils.isNotBlank(uid) && uid.equals(curDeleteUid)&&url.contains("configKey")) {
                    isTempAtt = true;
                    break;
                }
            }
            // Returning without cancelling lets the platform delete the attachment itself. This
            // happens for temporary files, and also when the field is empty.
            if (CollectionUtils.isEmpty(attachments) || isTempAtt) return;
            Object[] fbasedataids = SupplierChangeUtil.listeneRemoveAttachEdit(attachments, beforeAttachmentRemoveEvent);
            getModel().setValue(attpropertyName,fbasedataids);
            //将当前删除的附件uid从视图状态的已成功附件中剔除并回传
            CacheKey key = new CacheKey(-1, -1, attpropertyName, this.getView().getPageId(), "SuccessAttIds");
            String cacheKey = SerializationUtils.toJsonString(key);
            IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
            Map<Object, Object> successAttIdsMap = new HashMap<>();
            String successAttIdsMapJson = (String) proxy.getViewState(cacheKey);
            // With no stored state, the code posts back an empty map. Removing a uid that is not
            // in the map changes nothing.
            if(StringUtils.isNotBlank(successAttIdsMapJson)) {
                successAttIdsMap = (Map<Object, Object>) JSON.parseObject(successAttIdsMapJson, Map.class);
            }
            successAttIdsMap.remove(curDeleteUid);
            proxy.postBack(cacheKey, JSON.toJSONString(successAttIdsMap));
            beforeAttachmentRemoveEvent.setCancel(true);
            beforeAttachmentRemoveEvent.setMsg(ResManager.loadKDString("该附件已临时删除，若要永久删除，请生成变更单并且变更生效。",
                    "AdmSupplierChgEdit_12", "scm-adm-formplugin"));
        }
    }

    @Override
    public void beforeClosed(final BeforeClosedEvent e) {
        super.beforeClosed(e);
        e.setCheckDataChange(false);
    }

    /**
     * 操作前：变更时校验临时附件是否保存成功
     *
     * @param e
     */
    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        getView().getModel().setDataChanged(false);
        String operate = ((AbstractOperate) e.getSource()).getOperateKey();
        // Only the "change" operation is validated. A URL containing the temp download path that
        // is no longer in the temp file cache means the upload is lost. The first such file
        // cancels the operation with a notification naming it. Panels are checked in this order:
        // equity structure, qualification, related, then the configured panels.
        if ("change".equals(operate)) {
            TempFileCache downLoad = CacheFactory.getCommonCacheFactory().getTempFileCache();
            AttachmentPanel ownershipAttachmentPanel = getControl(COMPANYEQUITYSTRUCTUREATT);
            if (ownershipAttachmentPanel != null) {
                List<Map<String, Object>> ownershipAttdatas = ownershipAttachmentPanel.getAttachmentData();
                for (Map<String, Object> attdata : ownershipAttdatas) {
                    String tempUrl = String.valueOf(attdata.get("url"));
                    if (tempUrl.contains("tempfile/download.do?configKey") && !downLoad.exists(tempUrl)) {
                        String name = String.valueOf(attdata.get("name"));
                        this.getView().showErrorNotification(ResManager.loadResFormat(
                                ResManager.loadKDString("股权结构附件：%1 保存失败，请重新上传。",
                                        "AdmSupplierChgEdit_6", "scm-adm-formplugin"), "SrmSupplierChgEdit_0",
                                "scm-srm-formplugin", name));
                        e.setCancel(true);
                        return;
                    }
                }
            }
            AttachmentPanel attachmentPanel = getControl(ATTACHMENTPANEL);
            if (attachmentPanel != null) {
                List<Map<String, Object>> attdatas = attachmentPanel.getAttachmentData();
                for (Map<String, Object> attdata : attdatas) {
                    String tempUrl = String.valueOf(attdata.get("url"));
                    if (tempUrl.contains("tempfile/download.do?configKey") && !downLoad.exists(tempUrl)) {
                        String name = String.valueOf(attdata.get("name"));
                        this.getView().showErrorNotification(ResManager.loadResFormat(
                                ResManager.loadKDString("资质信息附件 %1 保存失败，请重新上传。",
                                        "AdmSupplierChgEdit_13", "scm-adm-formplugin"), "SrmSupplierChgEdit_2",
                                "scm-srm-formplugin", name));
                        e.setCancel(true);
                        return;
                    }
                }

            }
            AttachmentPanel relatedAttachmentPanel = getControl(RELATEDATTACHMENTPANEL);
            if (relatedAttachmentPanel != null) {
                List<Map<String, Object>> relatedAttdatas = relatedAttachmentPanel.getAttachmentData();
                for (Map<String, Object> attdata : relatedAttdatas) {
                    String tempUrl = String.valueOf(attdata.get("url"));
                    if (tempUrl.contains("tempfile/download.do?configKey") && !downLoad.exists(tempUrl)) {
                        String name = String.valueOf(attdata.get("name"));
                        this.getView().showErrorNotification(ResManager.loadResFormat(
                                ResManager.loadKDString("相关附件 %1 保存失败，请重新上传。",
                                        "AdmSupplierChgEdit_14", "scm-adm-formplugin"), "SrmSupplierChgEdit_4",
                                "scm-srm-formplugin", name));
                        e.setCancel(true);
                        return;
                    }
                }
            }
            // If reading the config fails, it is only logged. The operation then goes ahead
            // without checking the configured panels.
            try{
                Set<String> newAttachFields = AdmSupplierChgConfigFieldsUtil.getNewAttachFields();
                for (String newAttachField : newAttachFields) {
                    AttachmentPanel newAttachment = getControl(newAttachField);
                    if (newAttachment != null) {
                        List<Map<String, Object>> newAttachmentdatas = newAttachment.getAttachmentData();
                        for (Map<String, Object> attdata : newAttachmentdatas) {
                            String tempUrl = String.valueOf(attdata.get("url"));
                            if (tempUrl.contains("tempfile/download.do?configKey") && !downLoad.exists(tempUrl)) {
                                String name = String.valueOf(attdata.get("name"));
                                this.getView().showErrorNotification(ResManager.loadResFormat(
                                        ResManager.loadKDString("附件 %1 保存失败，请重新上传。",
                                                "AdmSupplierChgEdit_15", "scm-adm-formplugin"), "SrmSupplierChgEdit_6",
                                        "scm-srm-formplugin", name));
                                e.setCancel(true);
                                return;
                            }
                        }

                    }
                }
            } catch (Exception ex) {
                log.info("填写变更信息判断附件是否保存成功时读取配置异常" + ex.getMessage());
            }
        }
    }

    /**
     * 操作后
     *
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Runs only after a successful "change" operation; every other operation, and any failed
        // change, ends here.
        if (afterDoOperationEventArgs.getOperateKey().equals("change") && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // 生成变更单，并跳转
            long pk = (long) this.getModel().getDataEntity().getPkValue();
            // Finds the newest draft (SAVE status) adm_supchange for this supplier that the
            // current user created, sorted by createtime descending. The rest of this method
            // fills, opens or deletes that bill. If none is found, nothing happens.
            DynamicObject obj = QueryRecordUtil.queryRecordSet(
                    "adm_supchange",
                    "id",
                    "supplier", this.getModel().getDataEntity().getLong("id"),
                    "creator", Long.parseLong(RequestContext.get().getUserId()),
                    "billstatus", BillStatusEnum.SAVE.getVal(),
                    null, null, null,
                    "queryOneOrder",
                    "createtime desc");
            if (obj == null) {
                return;
            }
            List<Map<String, Object>> attachmentList = new ArrayList<>(10);
            //复制附件到变更单
            try{
                // For each configured panel present on the form, its current data is saved onto
                // the draft first. A panel is skipped when that save returned nothing and the
                // panel key has no removal mark. Otherwise the supplier's stored attachments of
                // the new field are copied to the draft under the mapped old field. This gives the
                // change bill a before-image next to the new list.
                Set<String> newAttachFields = AdmSupplierChgConfigFieldsUtil.getNewAttachFields();
                Map<String, String> chgAttachFieldsMap = AdmSupplierChgConfigFieldsUtil.getChgAttachFieldsMap(false);
                for (String newAttachField : newAttachFields) {
                    AttachmentPanel newAttachment = this.getControl(newAttachField);
                    if(Objects.nonNull(newAttachment)) {
                        List<Map<String, Object>> newAttachmentData = newAttachment.getAttachmentData();
                        DynamicObjectCollection newAttachmentCol  = copyTempAttachmentToTargetBill(
                                newAttachmentData, obj.getLong("id"), newAttachField);
                        if(newAttachmentCol.isEmpty() && null == this.getPageCache().get(newAttachField)) continue;
                        String oldAttachField = chgAttachFieldsMap.get(newAttachField);
                        AttachmentUtil.copyAttachment("srm_supplier", pk, newAttachField, "srm_supchange", obj.getLong("id"), oldAttachField);
                    }
                }
                // Gathers the draft's attachments under both the new and the old field of every
                // mapping. If this list and the entry rows are both empty, the draft is treated as
                // having no changes.
                for (Map.Entry<String, String> entry : chgAttachFieldsMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    attachmentList.addAll(AttachmentServiceHelper.getAttachments(
                            "srm_supchange", obj.getLong("id"), key));
                    attachmentList.addAll(AttachmentServiceHelper.getAttachments(
                            "srm_supchange", obj.getLong("id"), value));
                }
            } catch (Exception e) {
                log.info("填写变更信息复制附件到变更单时读取配置异常" + e.getMessage());
            }

            // 判断附件内容是否为空
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(obj.getLong("id"), "adm_supchange");
            DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
            if (!attachmentList.isEmpty() || !entryentity.isEmpty()) {
                DynamicObject dataEntity = this.getModel().getDataEntity();
                String linkman = dataEntity.getString("linkman");
                String phone = dataEntity.getString("phone");
                Object pkValue = this.getModel().getDataEntity().getPkValue();

                // 判断联系人和电话是否和当前供应商一致
                DynamicObject supplier = QueryServiceHelper.queryOne("srm_supplier", "id,linkman,phone", new QFilter[]{new QFilter("id", "=", pkValue)});
                String tlinkman = supplier.getString("linkman");
                String tphone = supplier.getString("phone");
                DynamicObject user = null;
                DynamicObject bizpartner = dataEntity.getDynamicObject("bizpartner");
                if (bizpartner != null) {
                    Object bizpartnerPkValue = bizpartner.getPkValue();
                    user = QueryServiceHelper.queryOne("pur_supuser", "id,user.name,user.phone,user.email,bizpartner.name", new QFilter[]{new QFilter("bizpartner", "=", bizpartnerPkValue).and("isadmin", "=", "1")});
                }
                // 判断联系人和电话是否一致，一致直接创建变更单，不一致跳转表单
                if ((linkman != null && !linkman.equals(tlinkman)) || (phone != null && !phone.equals(tphone))) {

                    Map<String, Object> paramMap = new HashMap(8);
                    paramMap.put("linkman", linkman);
                    paramMap.put("tlinkman", tlinkman);
                    paramMap.put("phone", phone);
                    paramMap.put("tphone", tphone);
                    String selectForm = "pbd_chguserinfotips";
                    boolean exists = false;
                    if (user != null) {
                        String name = user.getString("bizpartner.name");
                        String username = user.getString("user.name");
                        String adminPhone = user.getString("user.phone");
                        String email = user.getString("user.email");
                        // exists becomes true when the new phone matches the admin's phone or
                        // email.
                        if (phone != null && (phone.equals(adminPhone) || phone.equals(email))) {
                            exists = true;
                        }

                        // 拼接管理员信息
                        StringBuilder msg = new StringBuilder();
                        msg.append(ResManager.loadResFormat("系统管理员姓名：【%1】", "AdmSupplierChgEdit_9", "scm-adm-formplugin", new Object[]{username}));
                        if (StringUtils.isNotBlank(adminPhone)) {
                            msg.append(ResManager.loadResFormat("手机号：【%1】", "AdmSupplierChgEdit_10", "scm-adm-formplugin", new Object[]{adminPhone}));
                        }
                        if (StringUtils.isNotBlank(email)) {
                            msg.append(ResManager.loadResFormat("邮箱：【%1】", "AdmSupplierChgEdit_11", "scm-adm-formplugin", new Object[]{email}));

                        }
                        paramMap.put("adminmsg", msg.toString());
                        paramMap.put("bizpartnerName", name);
                    }
                    // When only the phone differs and the new phone matches the admin's phone or
                    // email, the confirmation is skipped and the bill opens at once. Every other
                    // mismatch shows the pbd_chguserinfotips modal. Its result comes back to
                    // closedCallBack under the action id "chguser".
                    if (linkman != null && linkman.equals(tlinkman) && !phone.equals(tphone) && exists) {
                        openSupChgPage(obj);
                    } else {
                        OpenFormUtil.openDynamicPage(this.getView(), selectForm, ShowType.Modal, paramMap, new CloseCallBack(this,
                                "chguser"));
                    }
                } else {
                    openSupChgPage(obj);
                }
            } else {
                // 附件内容为空，没有修改项，自动删除草稿，并提示用户
                long changeId = obj.getLong("id");
                DynamicObject srmsupchange = BusinessDataServiceHelper.loadSingle(changeId, "adm_supchange");
                OperationServiceHelper.executeOperate("delete", "adm_supchange", new DynamicObject[]{srmsupchange}, null);
                this.getView().showTipNotification(ResManager.loadKDString("没有修改项，无法生成变更单。",
                        "AdmSupplierChgEdit_1", "scm-adm-formplugin"));
                getView().updateView();
            }
        }
    }

    /**
     * 打开变更单新页签并关闭当前页面
     *
     * @param obj
     */
    private void openSupChgPage(DynamicObject obj) {
        Map<String, Object> paramMap = new HashMap<>();
        OpenFormUtil.openBasePage(this.getView(), "adm_supchange", obj.getLong("id"), BillOperationStatus.EDIT, ShowType.MainNewTabPage, paramMap, null);
        Object supchange_id = this.getView().getFormShowParameter().getCustomParams().get("supchange_id");
        Object supchange_billno = this.getView().getFormShowParameter().getCustomParams().get("supchange_billno");
        if (supchange_billno != null) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("ignoreValidation", String.valueOf(Boolean.TRUE));
            OperationResult operationResult = OperationServiceHelper.executeOperate("delete", "adm_supchange", new Object[]{supchange_id}, option);
            if (!operationResult.isSuccess()) {
                log.info("adm_supchange delete failed! billno : " + supchange_billno + operationResult.getAllErrorOrValidateInfo().toString());
            }
        }
        this.getView().close();
    }
    /**
     * 弹窗关闭回调：处理分录附件弹窗和变更联系人确认弹窗的返回
     *
     * @param closedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        List<AttachmentProp> entryAttachPros = getEntryAttachPros();
        for (AttachmentProp entryAttachPro : entryAttachPros){
            String name = entryAttachPro.getName();
            if (actionId.equals(name)){
                Map<String, Object> returnValue = (Map<String, Object>) closedCallBackEvent.getReturnData();
                if (Objects.nonNull(returnValue)) {
                    boolean dataChanged =Boolean.parseBoolean(String.valueOf(returnValue.get("isChanged")));
                    if (dataChanged){
                        List<Object> ids = (List<Object>) returnValue.get("data");
                        int row = (int) returnValue.get("r");
                        this.getModel().setValue(name, ids.toArray(),row);
                    }
                }
            }
        }
        DynamicObject obj;
        // A null return from the contact-change dialog means nothing was confirmed, and the draft
        // is left as it is. Otherwise the draft is found again by the same query used after the
        // operation. The dialog result is stored in paramchguser and saved. Then the same open,
        // delete, close steps as openSupChgPage run.
        if (actionId.equals("chguser")) {
            if (returnData == null) {
                return;
            }
            // 生成变更单，并跳转
            obj = QueryRecordUtil.queryRecordSet(
                    "adm_supchange",
                    "id",
                    "supplier", this.getModel().getDataEntity().getLong("id"),
                    "creator", Long.parseLong(RequestContext.get().getUserId()),
                    "billstatus", BillStatusEnum.SAVE.getVal(),
                    null, null, null,
                    "queryOneOrder",
                    "createtime desc");
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(obj.get("id"), "adm_supchange");
            dynamicObject.set("paramchguser", returnData);
            SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
            Map<String, Object> paramMap = new HashMap<>();
            OpenFormUtil.openBasePage(this.getView(), "adm_supchange", obj.getLong("id"), BillOperationStatus.EDIT, ShowType.MainNewTabPage, paramMap, null);
            Object supchange_id = this.getView().getFormShowParameter().getCustomParams().get("supchange_id");
            Object supchange_billno = this.getView().getFormShowParameter().getCustomParams().get("supchange_billno");
            if (supchange_billno != null) {
                OperateOption option = OperateOption.create();
                option.setVariableValue("ignoreValidation", String.valueOf(Boolean.TRUE));
                OperationResult operationResult = OperationServiceHelper.executeOperate("delete", "adm_supchange", new Object[]{supchange_id}, option);
                if (!operationResult.isSuccess()) {
                    log.info("adm_supchange delete failed! billno : " + supchange_billno + operationResult.getAllErrorOrValidateInfo().toString());
                }
            }
            this.getView().close();

        }
    }

    /**
     * 复制源单的附件列表到目标单据上
     *
     * @param targetBillId 目标单据ID
     * @param targetAttPanelKey 目标单据上的附件面板标识
     */
    public DynamicObjectCollection copyTempAttachmentToTargetBill(List<Map<String, Object>> attdata, Object targetBillId, String targetAttPanelKey) {
        Map<String, Object> attachmentInfo = new LinkedHashMap<>();
        List<String> attNumberList = new ArrayList<>();
        boolean isNeedCopy = false;
        for (Iterator<Map<String, Object>> iterator = attdata.iterator(); iterator.hasNext();) {
            Map<String, Object> map = iterator.next();
            map.remove("lastModified");
            //判断附件是否删除标识
            String uid = String.valueOf(map.get("uid"));
            boolean isDeleted = null != this.getPageCache().get(uid);
            if(!isDeleted) {
                attNumberList.add(uid);
                String tempUrl =  (String)map.get("url");
                log.info("@@tempUrl:"+tempUrl);
                if(tempUrl.contains("configKey")){
                    isNeedCopy = true;
                }
            } else {
                String tempUrl =  (String)map.get("url");
                if(tempUrl.contains("configKey")){
                    iterator.remove();
                    continue;
                }
                isNeedCopy = true;
            }
        }
        // Copies the listed supplier attachments to the change bill under the same panel key. The
        // remaining list, temporary files included, is then saved as temporary attachments under
        // the "adm" app.
        if(isNeedCopy) {
            AttachmentUtil.copyAttachmentByAttNumber("srm_supplier", (Long)getModel().getDataEntity().getPkValue(), targetAttPanelKey, "srm_supchange", (Long)targetBillId, targetAttPanelKey,attNumberList);
            // 保存目标单据上的附件列表
            attachmentInfo.put(targetAttPanelKey, attdata);
            return AttachmentServiceHelper.saveTempAttachments("srm_supchange", targetBillId, "adm",attachmentInfo);
        } else{
            return new DynamicObjectCollection();
        }
    }

    /**
     * Upload-panel removal. The current uid is marked in the page cache, and the panel is rebound
     * without that file or any file marked earlier. For a stored attachment, the panel key is also
     * marked and the event is cancelled, so the file itself survives. A temporary file goes
     * through to the platform's own removal.
     */
    @Override
    public void remove(UploadEvent evt) {

        if(evt.getSource() instanceof AttachmentPanel) {
            AttachmentPanel attachmentPanel = (AttachmentPanel)evt.getSource();
            List<Map<String, Object>> oldAttdata = attachmentPanel.getAttachmentData();
            List<Map<String, Object>> newAttdata = new ArrayList<>();
            TempFileCache downLoad = CacheFactory.getCommonCacheFactory().getTempFileCache();

            //判断下tempUrl防止重复删除导致异常问题
            Map<String, String> indexMap=(Map)(evt.getUrls()[0]);
            String tempUrl = String.valueOf(indexMap.get("url"));
            // A temporary URL that is already gone from the cache skips all of this, including the
            // page-cache mark.
            if(!tempUrl.contains("tempfile/download.do?configKey") || downLoad.exists(tempUrl)){
                String uid = indexMap.get("uid");
                for (Map<String, Object> map : oldAttdata) {
                    String oldUid =(String) map.get("uid");
                    //判断当前附件是否是已删除的附件，还是待删除的附件（true：已删除）
                    boolean isdeleted = null != this.getPageCache().get(oldUid);
                    if(!isdeleted && !uid.equals(oldUid)) {
                        newAttdata.add(map);
                    }
                }
                this.getPageCache().put(uid, "1");
                attachmentPanel.bindData(newAttdata);
                if(!tempUrl.contains("tempfile/download.do?configKey")) {
                    this.getPageCache().put(attachmentPanel.getKey(), "1");
                    evt.setCancel(true);
                }
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        // Limits the group selection via SrmSupplierGroup by the form's org id, or by null when no
        // org is set.
        if ("group".equals(fieldKey)) {
            DynamicObject bill = this.getModel().getDataEntity();
            DynamicObject purorg = bill.getDynamicObject("org");
            SrmSupplierGroup.beforeF7Select(beforeF7SelectEvent, purorg == null ? null : purorg.getLong("id"));
        }
    }
    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        String fieldName = hyperLinkClickEvent.getFieldName();
        List<AttachmentProp> entryAttachPro = getEntryAttachPros();
        for (AttachmentProp attachmentProp : entryAttachPro){
            String attachmentPropname = attachmentProp.getName();
            if (fieldName.equals(attachmentPropname)){
                buildOpenEntryUploadViewArgs(hyperLinkClickEvent, attachmentProp.getParent().getName(), attachmentPropname);
            }
        }

    }

    /**
     * 获取分录下的附件字段
     *
     * @return
     */
    public List<AttachmentProp> getEntryAttachPros() {
        List<AttachmentProp> entryAttachPro = new ArrayList<>(12);
        DataEntityPropertyCollection properties = this.getModel().getDataEntityType().getProperties();
        List<IDataEntityProperty> entryProp = properties.stream().filter(x -> x instanceof EntryProp).collect(Collectors.toList());
        for (IDataEntityProperty iDataEntityProperty : entryProp) {
            EntryProp iDataEntryPropProperty = (EntryProp) iDataEntityProperty;
            IDataEntityType itemType = iDataEntryPropProperty.getItemType();
            DataEntityPropertyCollection itemTypeproperties = itemType.getProperties();
            for (IDataEntityProperty itemTypeproperty : itemTypeproperties) {
                if (itemTypeproperty instanceof AttachmentProp) {
                    entryAttachPro.add((AttachmentProp) itemTypeproperty);
                }
            }
        }
        return entryAttachPro;
    }

    /**
     * Does nothing on an empty entry. The close callback uses the field key as its action id,
     * which is how closedCallBack matches the dialog's result back to this field.
     */
    public void buildOpenEntryUploadViewArgs(HyperLinkClickEvent hyperLinkClickEvent, String entryName, String controlKey) {
        int rowIndex = hyperLinkClickEvent.getRowIndex();
        DynamicObjectCollection entry = getModel().getDataEntity(true).getDynamicObjectCollection(entryName);
        if (!CollectionUtils.isEmpty(entry)) {
            AttachmentEdit attachmentEdit = this.getControl(controlKey);
            DynamicObject dynamicObject = entry.get(rowIndex);
            MulBasedataDynamicObjectCollection attachmentfield = (MulBasedataDynamicObjectCollection) dynamicObject.getDynamicObjectCollection(controlKey);
            if (Objects.nonNull(attachmentfield)) {
                // Passes the attachment ids currently held in this row's field, so the dialog
                // starts from the row's existing files.
                List<Long> fbasedataid_ids = attachmentfield.stream().map(x -> x.getLong("fbasedataid_id")).collect(Collectors.toList());
                String pageId = this.getView().getPageId();
                CloseCallBack closeCallBack = new CloseCallBack(this, controlKey);
                FormShowParameter formShowParameter = openEntryUploadView(fbasedataid_ids, controlKey, attachmentEdit, rowIndex, pageId, closeCallBack, this.getModel());
                getView().showForm(formShowParameter);
            }
        }
    }


    /**
     * Builds, without showing it, a modal pbd_attachment form. In its parameters, v holds the ids,
     * l is the lock flag (always false here) and r is the row. The row's field is passed under
     * controlkey and its entry under parent, while attKey and k are fixed to "attachmentfield".
     * billPkId is an empty string when the bill has no primary key yet.
     */
    public static FormShowParameter openEntryUploadView(List<Long> fbasedataid_ids, String key, AttachmentEdit attachmentfield, int rowIndex, String pageId, CloseCallBack closeCallBack, IDataModel model) {
        String entityNum = model.getDataEntityType().getName();
        Object pkValue = model.getDataEntity().getPkValue();
        String billNo = model.getDataEntity().getString("number");
        boolean islock = false;

        AttachmentProp property = (AttachmentProp) attachmentfield.getProperty();
        Map<String, Object> value = new HashMap<>(12);
        value.put("v", fbasedataid_ids);
        value.put("l", islock);
        value.put("r", rowIndex);
        value.put("tempAttPageId", pageId);
        value.put("maxAtmCount", property.getMaxAtmCount());
        value.put("maxAtmSize", property.getMaxAtmSize());
        value.put("sortField", "uploadTime");
        value.put("sortType", "ASC");
        value.put("entityNum", entityNum);
        value.put("logEntityNum", entityNum);
        value.put("billPkId", pkValue == null ? "" : pkValue.toString());
        value.put("attKey", "attachmentfield");
        value.put("k", "attachmentfield");
        value.put("tableName", attachmentfield.getTableName());
        value.put("billno", billNo);
        value.put("controlkey", key);
        //分录附件所在的分录标识
        value.put("parent", property.getParent().getName());

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("pbd_attachment");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParams(value);
        formShowParameter.setCloseCallBack(closeCallBack);
        return formShowParameter;
    }

}
