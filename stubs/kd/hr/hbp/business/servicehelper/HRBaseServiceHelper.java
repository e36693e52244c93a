/* Stand-in for the HR layer's entity service over one entity number, backed by the in-memory store.
   query/load give whole records, queryOne by key only the chosen fields; the "Original" variants give
   query-style flat rows. */
package kd.hr.hbp.business.servicehelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;
import kd.bos.standin.FormMeta;

/**
 * Every method works on the entity number given at construction. The fields argument of query and
 * of the loadDynamicObject variants is ignored, and count ignores its entity argument.
 */
public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return DataStore.newObject(entityName);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return query(fields, filters, null);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return DataStore.query(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = DataStore.query(entityName, filters, orderBy);
        // A negative top keeps every row, and top 0 gives an empty array.
        return rows.subList(0, Math.min(rows.size(), top < 0 ? rows.size() : top)).toArray(new DynamicObject[0]);
    }

    /** 按主键取一条记录，只带所选字段（分录字段带上其分录）与主键，和平台一样 */
    public DynamicObject queryOne(String fields, Object pk) {
        DynamicObject rec = DataStore.load(entityName, pk);
        if (rec == null || fields == null || fields.trim().isEmpty() || "*".equals(fields.trim())) {
            return rec;
        }
        FormMeta meta = FormMeta.of(entityName);
        Set<String> keep = new HashSet<>(List.of("id"));
        for (String field : FormMeta.split(fields)) {
            // Only the part before the first dot or space is kept, so org.name keeps org. The
            // field's entry is kept too, and a null from entryOf only adds an unmatched null to
            // the set.
            String head = field.trim().split("[.\\s]")[0];
            keep.add(head);
            keep.add(meta.entryOf(head));
        }
        rec.values().keySet().retainAll(keep);
        return rec;
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        DynamicObject[] rows = query(fields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(Object pk) {
        return DataStore.load(entityName, pk);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return queryOriginalArray(fields, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters, String orderBy) {
        return DataStore.queryRows(entityName, fields, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters) {
        return DataStore.queryRows(entityName, fields, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters, String orderBy) {
        return DataStore.queryRows(entityName, fields, filters, orderBy);
    }

    public DynamicObject queryOriginalOne(String fields, QFilter[] filters) {
        DynamicObjectCollection rows = DataStore.queryRows(entityName, fields, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOriginalOne(String fields, Object pk) {
        return queryOriginalOne(fields, new QFilter[] {new QFilter("id", "=", pk)});
    }

    public DynamicObject loadSingle(Object pk) {
        return DataStore.load(entityName, pk);
    }

    public DynamicObject loadDynamicObject(Object pk) {
        return DataStore.load(entityName, pk);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne("", filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return query("", new QFilter[] {new QFilter("id", "in", pks)});
    }

    public boolean isExists(QFilter[] filters) {
        return !DataStore.query(entityName, filters).isEmpty();
    }

    public boolean isExists(Object pk) {
        return DataStore.load(entityName, pk) != null;
    }

    public int count(String entity, QFilter[] filters) {
        return DataStore.query(entityName, filters).size();
    }

    public Object saveOne(DynamicObject obj) {
        return DataStore.save(obj);
    }

    public Object[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            DataStore.save(obj);
        }
        return objs;
    }

    public void updateOne(DynamicObject obj) {
        DataStore.save(obj);
    }

    public void update(DynamicObject[] objs) {
        save(objs);
    }

    public void deleteByFilter(QFilter[] filters) {
        DataStore.delete(entityName, filters);
    }

    public void deleteOne(Object pk) {
        DataStore.delete(entityName, new QFilter("id", "=", pk));
    }
}
