// Stand-in for the shared supplier-group helper: limits the group picker to enabled groups of the org.
package kd.scm.common.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class SrmSupplierGroup {

    /** Adds to the picker's list filters: enabled groups, and those created by orgId when it is given. */
    public static void beforeF7Select(BeforeF7SelectEvent evt, Long orgId) {
        FormShowParameter param = evt.getFormShowParameter();
        if (!(param instanceof ListShowParameter)) {
            return;
        }
        QFilter filter = new QFilter("enable", "=", "1");
        if (orgId != null && orgId != 0L) {
            filter.and(new QFilter("createorg", "=", orgId));
        }
        ((ListShowParameter) param).getListFilterParameter().getQFilters().add(filter);
    }
}
