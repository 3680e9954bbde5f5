// Stand-in for the platform's save service: stores objects in the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;

public final class SaveServiceHelper {

    private SaveServiceHelper() {
    }

    /** Stores each object (new ones get ids); returns their pks. */
    public static Object[] save(DynamicObject[] objects) {
        Object[] pks = new Object[objects.length];
        for (int i = 0; i < objects.length; i++) {
            pks[i] = DataStore.save(objects[i]);
        }
        return pks;
    }

    public static Object[] save(IDataEntityType type, DynamicObject[] objects) {
        return save(objects);
    }

    public static OperationResult saveOperate(String entityId, DynamicObject[] objects, OperateOption option) {
        return OperationServiceHelper.executeOperate("save", entityId, objects, option);
    }
}
