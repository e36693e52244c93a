/* Stand-in for the platform's ORM: id generation and new records over the in-memory store. */
package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.DataStore;

public final class ORM {

    private ORM() {
    }

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entity) {
        return DataStore.newId();
    }

    public long[] genLongIds(String entity, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = DataStore.newId();
        }
        return ids;
    }

    public DynamicObject newDynamicObject(String entity) {
        return DataStore.newObject(entity);
    }
}
