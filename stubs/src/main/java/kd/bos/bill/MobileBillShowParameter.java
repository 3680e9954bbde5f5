// Stand-in for the platform's mobile bill show parameter: adds app id and bill type id.
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {
    private String billTypeId;

    public void setAppId(String appId) {
    }

    public String getBillTypeId() {
        return billTypeId;
    }

    public void setBillTypeId(String billTypeId) {
        this.billTypeId = billTypeId;
    }
}
