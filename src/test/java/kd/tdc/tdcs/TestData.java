/*
 * Test helper that creates a new record of the named entity and sets its fields from alternating
 * key and value arguments. Each value is converted through DataStore for the property's type, so a
 * reference field can be given by primary key. The record is saved through SaveServiceHelper and
 * the saved object is returned.
 */
package kd.tdc.tdcs;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.DataStore;

/** 测试数据：经平台的保存调用存入一条记录，基础资料字段可按主键给出。 */
public final class TestData {

    private TestData() {
    }

    public static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        DynamicObjectType type = obj.getDynamicObjectType();
        // The arguments are read as key, value pairs, so save("x", "number", "S1", "creator", 7L)
        // sets two fields. An odd count throws on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            obj.set(key, DataStore.convert(type.getProperty(key), type, keyValues[i + 1]));
        }
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }
}
