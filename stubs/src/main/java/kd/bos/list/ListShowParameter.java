// Stand-in for the parameter that opens a list (or a list picker): the listed entity and its filters.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private String billFormId;

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    /** The listed entity; when unset the list's form id is the entity. */
    public String getBillFormId() {
        return billFormId == null || billFormId.isEmpty() ? getFormId() : billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }
}
