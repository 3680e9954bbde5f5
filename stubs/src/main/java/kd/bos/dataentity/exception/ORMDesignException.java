// Stand-in for the platform's exception for a data model that does not fit the request.
package kd.bos.dataentity.exception;

import kd.bos.exception.KDException;

public class ORMDesignException extends KDException {

    public ORMDesignException(String message) {
        super(message);
    }
}
