/*
 * When the category-change toolbar button is clicked in the list, the selected supplier-category
 * records are checked, and a new category-change bill built from them is saved and opened. Every
 * selected record must share one purchasing org and one supplier and have status "1". The current
 * user must also hold the change-application permission for that org. The new adm_categorychanged
 * bill gets one entry row per record and opens in edit mode in a new main tab. Any failed check
 * cancels the click and shows a notification, and other toolbar buttons pass through untouched.
 */
package kd.scm.adm.formplugin.list;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.common.util.BillFormUtil;

/**
 * 准入品类变更列表插件
 */
public class AdmCategorychangedList extends AbstractListPlugin {
    /**
     * The checks run in a fixed order: selection, load, org, supplier, status, permission. Then
     * the bill is built, saved and opened, and each failure returns before any bill is created.
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String key = evt.getItemKey();
        if (StringUtils.equals("barcategorychg", key)) {//品类变更按钮
            //验证是否同组织、同供应商，且状态为有效。
            ListSelectedRowCollection listcoll = this.getSelectedRows();
            if (null == listcoll || listcoll.isEmpty()) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "AdmCategorychangedList_6", "scm-adm-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            //单据ID。
            List<Long> billIds = new ArrayList<>(32);
            for (int i = 0; i < listcoll.size(); i++) {
                billIds.add(Long.parseLong(listcoll.get(i).getPrimaryKeyValue().toString()));

            }
            // Only records that still exist come back, so dyos can be shorter than the selection.
            // When none are found, the same tip as for an empty selection is shown.
            DynamicObject[] dyos = BusinessDataServiceHelper.load("adm_supcategory", "id,org.id,supplier,auditstatus,category.id,material.id,categorytype,issourcelist,effectdate,expirydate", new QFilter[]{new QFilter("id", "in", billIds)});
            if (dyos.length == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "AdmCategorychangedList_6", "scm-adm-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            String orgid = "";//采购组织
            String supid = "";//供应商
            // The first record's supplier is the one used later for the bill's bizpartner. This is
            // sound only because the loop below requires every record to have the same supplier
            // id.
            DynamicObject supplier = dyos[0].getDynamicObject("supplier");
            for (DynamicObject dyo : dyos) {
                String tmporgid = dyo.getString("org.id");
                String tmpsupid = dyo.getString("supplier.id");
                String tmpstatus = dyo.getString("auditstatus");
                // The first record seeds orgid and every later record must match it. For example,
                // orgs A, A, B pass the first two rows and stop on the third with the org mismatch
                // error.
                if ("".equals(orgid)) {
                    orgid = tmporgid;
                } else if (!orgid.equals(tmporgid)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("不能勾选采购组织不一致的数据，请调整。", "AdmCategorychangedList_0", "scm-adm-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return;
                }

                if ("".equals(supid)) {
                    supid = tmpsupid;
                } else if (!supid.equals(tmpsupid)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("不能勾选供应商不一致的数据，请调整。", "AdmCategorychangedList_1", "scm-adm-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return;
                }
                // The status check runs per record after the org and supplier checks. A mixed
                // selection therefore reports whichever mismatch its first offending record hits
                // first.
                if (!"1".equals(tmpstatus)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("只能勾选状态为有效的数据，请调整。", "AdmCategorychangedList_2", "scm-adm-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return;
                }
            }
            // This covers records whose org came back blank, so the seed stayed empty through the
            // whole loop.
            if (null == orgid || "".equals(orgid)) {
                this.getView().showErrorNotification(ResManager.loadKDString("采购组织不能为空。", "AdmCategorychangedList_3", "scm-adm-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            if (null == supid || "".equals(supid)) {
                this.getView().showErrorNotification(ResManager.loadKDString("供应商不能为空。", "AdmCategorychangedList_5", "scm-adm-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }


            // This is the permission item id passed to getAllPermOrgs, which returns the orgs
            // where the current user holds this item on adm_supcategory.
            String chgapp = "1HUMU3HUC1BT";//变更申请，id
            //检查权限。
            HasPermOrgResult permOrgsResult = PermissionServiceHelper.getAllPermOrgs(Long.parseLong(RequestContext.get().getUserId()),
                    null, "adm_supcategory", chgapp);
            List<Long> permOrgs = permOrgsResult.getHasPermOrgs();
            Long selectedOrgId = Long.parseLong(orgid);
            Long selectedSupId = Long.parseLong(supid);
            // Permission is checked only for the one org that all selected records share.
            if (!permOrgs.contains(selectedOrgId)) {
                evt.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("您没有“变更申请”操作的功能权限。", "AdmCategorychangedList_4", "scm-adm-formplugin", new Object[0]));
                return;
            }
            //生成一个品类变更单，并打开编辑。
            DynamicObject data = BusinessDataServiceHelper.newDynamicObject("adm_categorychanged");
            data.set("org_id", selectedOrgId);
            data.set("supplier_id", selectedSupId);
            data.set("billstatus", "A");
            data.set("initiator", "1");
            data.set("creator_id", Long.parseLong(RequestContext.get().getUserId()));
            data.set("billdate", new Date());
            data.set("createtime", new Date());
            data.set("auditstatus", "A");
            // The bizpartner id is read from the first record's supplier, which is the same
            // supplier for every row.
            data.set("bizpartner", supplier.getLong("bizpartner_id"));


            DynamicObjectCollection entry = data.getDynamicObjectCollection("entryentity");
            for (DynamicObject dyo : dyos) {
                long categoryid = dyo.getLong("category.id");
                long materialid = dyo.getLong("material.id");
                // A record with neither a category nor a material adds no row. If every record is
                // skipped, the bill is saved with an empty entry.
                if (categoryid == 0 && materialid == 0) {
                    continue;
                }
                DynamicObject entryrow = entry.addNew();
                entryrow.set("category_id", categoryid);
                entryrow.set("material_id", materialid);
                entryrow.set("categorytype", dyo.getString("categorytype"));
                entryrow.set("issourcelist", dyo.getBoolean("issourcelist"));
                // Each row records a move from status "1", which every selected record was
                // required to have, to status "2".
                entryrow.set("categorystatus_old", "1");//原状态。
                entryrow.set("categorystatus", "2");//新状态。
                entryrow.set("effectdate", dyo.getDate("effectdate"));
                entryrow.set("expirydate", dyo.getDate("expirydate"));
                // This keeps the source record's id, so each row can be traced back to the
                // supplier-category record it came from.
                entryrow.set("supcategory", dyo.get("id"));//记录原品类供应商。
            }
            //保存数据。
            OperateOption saveOption = OperateOption.create();
            // The form is opened by the id read from data, so the bill is saved before it is
            // shown; a failed save cancels the click and shows no form.
            OperationResult saveResult = SaveServiceHelper.saveOperate("adm_categorychanged", new DynamicObject[]{data}, saveOption);
            // A failed save only shows a general message; the details in saveResult are not
            // displayed.
            if (!saveResult.isSuccess()) {
                this.getView().showErrorNotification(ResManager.loadKDString("品类变更单保存失败。", "AdmCategorychangedList_7", "scm-adm-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            //跳转到品类变更单界面。
            this.getView().showForm(BillFormUtil.assembleShowBillFormParam("adm_categorychanged", ShowType.MainNewTabPage,
                    OperationStatus.EDIT, data.getLong("id"), new HashMap<>(), null));


        }
    }
}
