/*
 * Configures a card template plugin to open quo_notice bills in a new window, listing audited
 * bills of biztype 6 whose supscope is 1, or is 2 with an entry supplier among those from
 * BizPartnerUtil.getSupplierByUserOfBizPartner.
 */
package kd.scm.adm.formplugin;

import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.parent.ScmCardTplPlugin;
import kd.scm.common.util.BizPartnerUtil;

public class AdmNewCardRecruitPlugin extends ScmCardTplPlugin {
    @Override
    public void initialize() {
        super.initialize();
        this.pageKey = "quo_notice";
        this.showType = ShowType.NewWindow;
        this.qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal());
        this.qFilter.and(new QFilter("biztype", "=", "6")).and(new QFilter("supscope", "=", "2").and(new QFilter("entryentity.supplier", "in", BizPartnerUtil.getSupplierByUserOfBizPartner())).or(new QFilter("supscope", "=", "1")));
    }
}
