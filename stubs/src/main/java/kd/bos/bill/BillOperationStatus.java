// Stand-in for the platform's bill open status.
package kd.bos.bill;

public enum BillOperationStatus {
    EDIT, VIEW
}
