// Stand-in for the shared base of the module's bill plug-ins; it adds nothing to the platform's bill plug-in.
package kd.scm.common.plugin;

import kd.bos.bill.AbstractBillPlugIn;

public class AbstractAdmBillPlugIn extends AbstractBillPlugIn {
}
