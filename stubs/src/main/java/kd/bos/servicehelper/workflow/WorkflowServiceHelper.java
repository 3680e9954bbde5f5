// Stand-in for the platform's workflow service: running processes per bill id, in memory.
package kd.bos.servicehelper.workflow;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;

public class WorkflowServiceHelper {

    private static final Set<String> RUNNING = new HashSet<>();

    /** Starts a process for the bill (operation, entity and variables are not used further). */
    public static synchronized void tryTriggerProcess(String billId, String opKey, String entity, Map<String, Object> variables) {
        RUNNING.add(billId);
    }

    public static synchronized boolean inProcess(String billId) {
        return RUNNING.contains(billId);
    }

    /** Ends the bill's process; throws KDBizException when it has none. */
    public static synchronized void withdraw(DynamicObject bill) {
        String billId = String.valueOf(bill.getPkValue());
        if (!RUNNING.remove(billId)) {
            throw new KDBizException("No running process for bill " + billId + ".");
        }
    }

    public static synchronized void reset() {
        RUNNING.clear();
    }
}
