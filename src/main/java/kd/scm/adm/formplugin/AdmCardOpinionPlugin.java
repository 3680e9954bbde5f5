/*
 * Runs a portal grid card that lists adm_examopinion rows for the supplier tied to the parent
 * page's number. refreshCard looks up the registered supplier for that number and builds a filter
 * that excludes two source types and adds that supplier when one is found. It adds the filter to
 * the list's data-permission filters and also caches it serialized in the page cache, so the label
 * click can open the full opinion list with the same filter. When there is no number, no supplier,
 * or an ORMDesignException, a supplier-null filter is used instead. Clicking a hyperlink in the
 * list opens the source bill of that opinion in view mode.
 */
package kd.scm.adm.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.exception.ORMDesignException;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.pluginnew.GridCardPlugin;
import kd.scm.common.ORMUtil;
import kd.scm.common.util.BillFormUtil;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.common.util.SrmUserUtil;

/**
 * @Description 我的意见看板
 *
 */
public class AdmCardOpinionPlugin extends GridCardPlugin implements HyperLinkClickListener{
	
	private Log log = LogFactory.getLog(this.getClass());

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[]{"labelap"});
		// Hyperlink clicks on the list's cells are delivered to hyperLinkClick.
		BillList billList = this.getView().getControl("billlistap");
		billList.addHyperClickListener(this);
    }
	
	@Override
    protected void refreshCard(Map<String, String> allConfigMap) {
        super.refreshCard(allConfigMap);
        try {
            // The number comes from the parent view's data entity, not from this card's own model.
            String number = this.getView().getParentView().getModel().getDataEntity().getString("number");
            // 如果number为空，则显示空数据
            if (StringUtils.isEmpty(number)){
                this.showNullData();
                return;
            }
            long id = 0;
            //获取轻量级供应商
            Map<String, Long> availableSrmRegSupplierData =  SrmUserUtil.getAvailableSrmRegSupplierData(number);
            if (!availableSrmRegSupplierData.isEmpty()){
                Long enterprise = availableSrmRegSupplierData.get("enterprise");
                // Opinions whose source type is srm_categorychg or srm_supquit are kept out of the
                // list.
                QFilter qFilter = new QFilter("srctype", "!=", "srm_categorychg")
                        .and(new QFilter("srctype", "!=", "srm_supquit"));
                // The supplier condition is attached only when the lookup returned an enterprise
                // id.
                if (enterprise != null){
                    id = enterprise;
                    qFilter.and(new QFilter("supplier", "=", id));
                }
                //插入缓存
                this.getPageCache().put("qFilter",qFilter.toSerializedString());
                BillList billList = this.getControl("billlistap");
                //设置数据权限
                billList.getDataPermQFilters().add(qFilter);

                billList.refresh();
            }else {
                this.showNullData();
            }
        } catch (ORMDesignException e) {
            // A failed lookup leaves the list empty, and the message is logged.
            this.showNullData();
            log.error(e.getMessage());
        }
    }

    private void showNullData(){
        // Billlist查询不到数据
        QFilter qFilter = new QFilter("supplier", "=", null);
        // The null-supplier filter is cached too, so openDealPage also opens a list with nothing
        // in it.
        this.getPageCache().put("qFilter",qFilter.toSerializedString());
        BillList billList = this.getControl("billlistap");
        billList.getDataPermQFilters().add(qFilter);
        billList.refresh();
    }

	@Override
	public void click(EventObject evt) {
	    super.click(evt);
	    Control control = (Control)evt.getSource();
	    String key = control.getKey();
        switch(key) {
            case "labelap": //打开意见列表页面
                this.openDealPage();
                break;
            default:
                break;
        }
	}

    /**
     * 打开意见列表页面
     */
	protected void openDealPage() {
        // Without a cached filter, refreshCard has not run on this page, so a message is shown
        // instead.
        if (null !=  this.getPageCache().get("qFilter")){
            QFilter qFilter = QFilter.fromSerializedString(this.getPageCache().get("qFilter"));
            OpenFormUtil.openListPage(this.getView(), "adm_examopinion", ShowType.NewWindow, null,qFilter ,null);
        } else {
            this.getView().showMessage(ResManager.loadKDString("当前页面暂不支持添加该卡片功能。",
                    "AdmCardOpinionPlugin_0", "scm-adm-formplugin"));
        }

    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkEvent) {
        BillList grid = (BillList)hyperLinkEvent.getSource();
        // The focus row's primary key is the entry id of the opinion that was clicked.
        Object rowPkId = grid.getFocusRowPkId();
        this.showBillForm( rowPkId, "adm_examopinion" );
    }

    public  void showBillForm(Object val,String entityKey){
        // Returns without opening anything when no row is focused or no entity key is given.
        if(val == null || entityKey == null || entityKey.isEmpty()) {
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("entryid", val);
        // The opinion row with this entryid supplies the form type and the id of its source bill.
        DynamicObject dynaObject = ORMUtil.queryOneByPro( entityKey, "srctype,srcbillid", param);
        if(dynaObject != null) {
            // The source bill opens read-only in a new window, with srcbillid read as a long.
            this.getView().showForm(BillFormUtil.assembleShowBillFormParam(dynaObject.getString("srctype"), ShowType.NewWindow, OperationStatus.VIEW,
                    Long.parseLong(dynaObject.getString("srcbillid")), new HashMap<>(), null));
        }
    }

}
