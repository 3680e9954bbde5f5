// Stand-in for the extension point that may veto a supplier change.
package kd.sdk.scm.common.extpoint;

import java.util.Map;

public interface ISupChgFilterService {

    /** "success" (Boolean) and, on refusal, "message" for the supplier about to be changed. */
    Map<String, Object> supplierChgFilter(Long supplierId);
}
