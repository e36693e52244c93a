/* Stand-in for the platform's save service: writes records into the in-memory store. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.standin.DataStore;

public final class SaveServiceHelper {

    private SaveServiceHelper() {
    }

    public static Object[] save(DynamicObject[] objs) {
        Object[] pks = new Object[objs.length];
        for (int i = 0; i < objs.length; i++) {
            pks[i] = DataStore.save(objs[i]);
        }
        return objs;
    }

    public static void update(DynamicObject[] objs) {
        save(objs);
    }

    public static void update(DynamicObject obj) {
        DataStore.save(obj);
    }

    /**
     * No validation or operation plugins run here, so every object is saved and listed as a
     * success, whereas the platform's save operation can fail and report errors.
     */
    public static OperationResult saveOperate(String entity, DynamicObject[] objs, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject obj : objs) {
            result.getSuccessPkIds().add(DataStore.save(obj));
        }
        return result;
    }
}
