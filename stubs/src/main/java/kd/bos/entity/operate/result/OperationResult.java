// Stand-in for the platform's operation result: success flag and error texts.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private final boolean success;
    private final List<Object> errors;

    public OperationResult(boolean success, List<?> errors) {
        this.success = success;
        this.errors = errors == null ? new ArrayList<>() : new ArrayList<>(errors);
    }

    public boolean isSuccess() {
        return success;
    }

    /** The error texts of a failed operation. */
    public List<Object> getAllErrorOrValidateInfo() {
        return errors;
    }
}
