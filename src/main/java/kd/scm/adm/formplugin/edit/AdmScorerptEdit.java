/*
 * Shows a scoring report bill. After loading, it rolls up the indicator rows of entryentity into
 * one row per index class and then one row per index type, applying veto and lowest-score rules,
 * and sorts the class rows by type number. myconfirm may run only when the saved bill is trialed
 * and not yet confirmed. When it succeeds, a mutex is taken on the bill and adm_scorecfm opens
 * modally. Closing that form refreshes the bill, resets the tab status and releases the mutex.
 */
package kd.scm.adm.formplugin.edit;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.scm.common.enums.ConfirmStatusEnum;
import kd.scm.common.enums.SrmScoreStatusEnum;
import kd.scm.common.plugin.AbstractAdmBillPlugIn;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.common.util.SrmCommonUtil;

public class AdmScorerptEdit extends AbstractAdmBillPlugIn {
    /**
     * 指标类别分录
     */
    private static final String INDEXCLASSENTRY = "indexclassentry";

    /**
     * Entry that gets one row for each index type built by buildIndexTypeEntry.
     */
    private static final String INDEXTYPEENTRY = "indextypeentry";

    /**
     * Path from an indicator row to its index type, used to group indicators by type.
     */
    private static final String INDEX_INDEXTYPE = "index.indextype";

    /**
     * Path from an indicator row to its index class, used to group indicators by class.
     */
    private static final String INDEX_INDEXCLASS = "index.indexclass";

    /**
     * Field on a class row holding the type of that class's first indicator; type rows are grouped
     * by it and class rows are sorted by its number.
     */
    private static final String IDX_INDEXTYPE = "idxtype_detail";

    /**
     * Class score after the veto and lowest-score rules; indexclass_finalscore keeps the plain
     * sum.
     */
    private static final String INDEXCLASS_SUMSCORE = "indexclass_sumscore";

    /**
     * Type score after the rules; indextype_finalscore keeps the plain sum of class sums.
     */
    private static final String INDEXTYPE_SUMSCORE = "indextype_sumscore";

    public void afterLoadData(EventObject e) {
        // Order matters. buildIndexTypeEntry groups the rows of indexclassentry, so those rows
        // must exist first, and the sort runs last.
        this.buildIndexClassEntry("indexclass_detail", "indexclass_finalscore");
        this.buildIndexTypeEntry();
        sortIndexClassEntry();
    }

    /**
     * Numbers are compared as strings, so a type numbered 10 sorts before one numbered 9.
     */
    private void sortIndexClassEntry() {
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection(INDEXCLASSENTRY);
        // Every class row needs an index type with a number, or compareTo throws.
        // buildIndexClassEntry sets that type from the first detail row of each class.
        dynamicObjectCollection.sort((x, y) ->
                x.getString("idxtype_detail.number").compareTo(y.getString("idxtype_detail.number"))
        );
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Tabs are set after binding so they reflect the loaded bill.
        SrmCommonUtil.setScoreRptTabStatus(this.getView(), this.getModel());
    }

    public void beforeItemClick(BeforeItemClickEvent evt) {

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        if (operateKey.equals("myconfirm")) {
            // A bill that has never been saved has primary key 0 and cannot be confirmed, so the
            // operation is cancelled.
            long billId = (Long) this.getModel().getDataEntity().getPkValue();
            if (billId == 0L) {
                args.setCancel(true);
                return;
            }

            String bizStatus = this.getModel().getDataEntity().getString("bizstatus");
            String cfmStatus = this.getModel().getDataEntity().getString("cfmstatus");
            //只有 初审通过 且 未反馈 的评估报告才能进行反馈。
            if (!bizStatus.equals(SrmScoreStatusEnum.TRIALED.getValue())
                    || !cfmStatus.equals(ConfirmStatusEnum.UNCONFIRM.getVal())) {
                this.getView().showTipNotification(ResManager.loadKDString("只有 初审通过 且 未反馈 的评估报告才能进行反馈。", "AdmScorerptEdit_0", "scm-adm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }

        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // The follow-up runs only for myconfirm and only when the operation reports success.
        if ("myconfirm".equals(operateKey) && Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            long billId = (Long) this.getModel().getDataEntity().getPkValue();
            // The lock is released only in closedCallBack for action id callbackid. The entity,
            // operation key and bill id used here must match the ones used there. When another
            // user holds the lock, its message is shown and the form stays closed.
            StringBuilder lockMsg = new StringBuilder(16);
            if (!MutexHelper.require("adm_score", billId, "myconfirm", true, lockMsg)) {
                this.getView().showTipNotification(lockMsg.toString());
                return;
            }
            // The modal form edits the same bill id, and its close reaches closedCallBack with
            // action id callbackid.
            OpenFormUtil.openBillPage(this.getView(), "adm_scorecfm",
                    billId, BillOperationStatus.EDIT, ShowType.Modal, (Map) null, new CloseCallBack(this, "callbackid"));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (closedCallBackEvent.getActionId().equals("callbackid")) {
            // Tab status is recomputed after the refresh so that it reflects what the confirm form
            // saved.
            this.getView().invokeOperation("refresh");
            SrmCommonUtil.setScoreRptTabStatus(this.getView(), this.getModel());
            long billId = (Long) this.getModel().getDataEntity().getPkValue();
            // The bill id is passed as a string here, while require received it as a long.
            MutexHelper.release("adm_score", "myconfirm", String.valueOf(billId));
        }
    }

    /**
     * 重新构建 指标类别
     * 汇总逻辑
     * <p>
     * 如果本指标类别含有否决指标,且否决指标起作用时,最终得分计0;
     * 否则,如果本指标类别存在得分低于最低得分的情况,且本指标类别的最低指标特性为否决指标,计算得分为0
     * 否则,计算得分最终算得分,
     * 获取本指标名下指标类别中指标最终得分所有值之和。
     */
    private void buildIndexClassEntry(String detailId, String finalscoreId) {
        // Worked case: a class whose rows score 5 and -8 sums to -3 and stores -3 as its plain
        // final score. With no veto 2 row and lowestscore 2, its adjusted score is 0; with any
        // other lowestscore it is -3. If any of its rows has veto 2, the adjusted score is 0
        // whatever the sum.
        DynamicObjectCollection indexCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        DynamicObjectCollection indexClassCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection(INDEXCLASSENTRY);
        // groupingBy rejects null keys, so every indicator row must have an index class.
        Map<DynamicObject, List<DynamicObject>> groupByIndexClass = indexCollection.stream().collect(Collectors.groupingBy(x -> x.getDynamicObject(INDEX_INDEXCLASS)));

        if (Objects.isNull(groupByIndexClass)) {
            return;
        }

        Set<DynamicObject> classDy = groupByIndexClass.keySet();
        Set<Object> classIds = classDy.stream().map(x -> x.getPkValue()).collect(Collectors.toSet());
        // Only id and lowestscore are read; lowestscore value 2 enables the negative-sum rule
        // below.
        DynamicObjectCollection classDb = QueryServiceHelper.query("srm_indexclass", "id,lowestscore", new QFilter[]{new QFilter("id", "in", classIds)});
        // When none of the classes is found, no class rows are built, and buildIndexTypeEntry then
        // returns early as well.
        if (CollectionUtils.isEmpty(classDb)) {
            return;
        }

        Set<Map.Entry<DynamicObject, List<DynamicObject>>> entries = groupByIndexClass.entrySet();
        for (Map.Entry<DynamicObject, List<DynamicObject>> entry : entries) {
            // addNew appends to the rows the entry already holds; nothing here clears them first.
            DynamicObject dynamicObject = indexClassCollection.addNew();
            DynamicObject classDyKey = entry.getKey();
            dynamicObject.set(detailId, classDyKey);
            List<DynamicObject> entryentityValue = entry.getValue();
            BigDecimal sumValue = BigDecimal.ZERO;
            BigDecimal finalValue = BigDecimal.ZERO;
            Boolean isclassTypeVeto = false;
            for (DynamicObject value : entryentityValue) {
                // Every indicator row needs a finalscore, because adding null to a BigDecimal
                // throws.
                BigDecimal finalScore = value.getBigDecimal("finalscore");
                String veto = value.getString("veto");
                sumValue = sumValue.add(finalScore);
                if ("2".equals(veto)) {
                    isclassTypeVeto = true;
                }
            }

            Boolean isLowestscore = false;
            // Scans all queried classes to find the one matching this group's primary key.
            for (DynamicObject classDbType : classDb) {
                if (classDyKey.getPkValue().equals(classDbType.get("id"))) {
                    String lowestscore = classDbType.getString("lowestscore");
                    if (!StringUtils.isEmpty(lowestscore) && "2".equals(lowestscore)) {
                        isLowestscore = true;
                    }
                }
            }

            // The veto check comes first, so a vetoed class is 0 even when its sum is positive.
            if (isclassTypeVeto) {
                finalValue = BigDecimal.ZERO;
            } else if (sumValue.compareTo(BigDecimal.ZERO) < 0 && isLowestscore) {
                finalValue = BigDecimal.ZERO;
            } else {
                finalValue = sumValue;
            }

            dynamicObject.set(finalscoreId, sumValue);
            dynamicObject.set(INDEXCLASS_SUMSCORE, finalValue);
            // Only the first indicator's type is stored, so a class whose indicators have
            // different types is counted under that first type only.
            dynamicObject.set(IDX_INDEXTYPE, entryentityValue.get(0).getDynamicObject(INDEX_INDEXTYPE));

        }
    }

    /**
     * 重新构建 指标类型
     * 汇总逻辑
     * <p>
     * 如果本指标类别含有否决指标,且否决指标起作用时,最终得分计0;
     * 否则,如果本指标类别存在得分低于最低得分的情况,且本指标类别的最低指标特性为否决指标,计算得分为0
     * 否则,计算得分最终算得分,
     * 获取本指标名下指标类别中指标最终得分所有值之和。
     */
    private void buildIndexTypeEntry() {
        DynamicObjectCollection indexCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");

        DynamicObjectCollection indexTypeCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection(INDEXTYPEENTRY);
        DynamicObjectCollection indexClassCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection(INDEXCLASSENTRY);
        // groupingBy rejects null keys, so every indicator row must have an index type.
        Map<DynamicObject, List<DynamicObject>> indexGroupByIndexType = indexCollection.stream().collect(Collectors.groupingBy(x -> x.getDynamicObject(INDEX_INDEXTYPE)));

        if (Objects.isNull(indexGroupByIndexType)) {
            return;
        }

        Set<DynamicObject> classDy = indexGroupByIndexType.keySet();
        Set<Object> classIds = classDy.stream().map(x -> x.getPkValue()).collect(Collectors.toSet());
        // The ids passed in are the primary keys of index types, and the result is keyed by the
        // returned id and looked up later with a type's primary key.
        DynamicObjectCollection classDb = QueryServiceHelper.query("srm_indexclass", "id,lowestscore", new QFilter[]{new QFilter("id", "in", classIds)});
        if (CollectionUtils.isEmpty(classDb)) {
            return;
        }

        Map<Object, List<DynamicObject>> classTypeMap = classDb.stream().collect(Collectors.groupingBy(x -> x.get("id")));
        // Also returns when buildIndexClassEntry added no class rows, so no type rows are built.
        if (CollectionUtils.isEmpty(indexClassCollection) || CollectionUtils.isEmpty(classTypeMap)) {
            return;
        }

        // Type rows come from these groups, so a type appears only when some class row points to
        // it.
        Map<DynamicObject, List<DynamicObject>> indexClassMapType = indexClassCollection.stream().collect(Collectors.groupingBy(x -> x.getDynamicObject(IDX_INDEXTYPE)));
        Set<Map.Entry<DynamicObject, List<DynamicObject>>> entries = indexClassMapType.entrySet();

        // Veto 4 on any indicator of the bill zeroes the adjusted score of every type.
        List<DynamicObject> vetos = indexCollection.stream().filter(x -> "4".equals(x.getString("veto"))).collect(Collectors.toList());
        Boolean isVeto = false;
        if (!CollectionUtils.isEmpty(vetos)) {
            isVeto = true;
        }

        for (Map.Entry<DynamicObject, List<DynamicObject>> entry : entries) {
            DynamicObject dynamicObject = indexTypeCollection.addNew();
            DynamicObject indexType = entry.getKey();
            List<DynamicObject> indexClassList = entry.getValue();
            BigDecimal sumValue = BigDecimal.ZERO;
            BigDecimal sumClassValue = BigDecimal.ZERO;
            BigDecimal finalValue = BigDecimal.ZERO;
            Boolean isclassTypeVeto = false;
            Boolean isLowestscore = false;
            List<DynamicObject> indexCollectionsGroup = indexGroupByIndexType.get(indexType);
            // Veto 1 on any indicator of this type zeroes only this type's adjusted score.
            for (DynamicObject index : indexCollectionsGroup) {
                String veto = index.getString("veto");
                if ("1".equals(veto)) {
                    isclassTypeVeto = true;
                }
            }

            // Both the plain and the adjusted class scores are summed; only the adjusted sum
            // decides the type score.
            for (DynamicObject indexClass : indexClassList) {
                sumValue = sumValue.add(indexClass.getBigDecimal("indexclass_finalscore"));
                sumClassValue = sumClassValue.add(indexClass.getBigDecimal(INDEXCLASS_SUMSCORE));
            }

            List<DynamicObject> classType = classTypeMap.get(indexType.getPkValue());
            if (!CollectionUtils.isEmpty(classType)) {
                String lowestscore = classType.get(0).getString("lowestscore");
                if (!StringUtils.isEmpty(lowestscore) && "2".equals(lowestscore)) {
                    isLowestscore = true;
                }
            }

            // Worked case: class scores 4 and -6 give -2. With no veto and lowestscore 2 the type
            // gets 0, otherwise -2, and indextype_finalscore still gets the plain class sum.
            if (isclassTypeVeto || isVeto) {
                finalValue = BigDecimal.ZERO;
            } else if (sumClassValue.compareTo(BigDecimal.ZERO) < 0 && isLowestscore) {
                finalValue = BigDecimal.ZERO;
            } else {
                finalValue = sumClassValue;
            }

            dynamicObject.set("indextype_finalscore", sumValue);
            dynamicObject.set("indextype_detail", indexType);
            dynamicObject.set(INDEXTYPE_SUMSCORE, finalValue);
        }

    }
}
