/* Stand-in runtime: the one in-memory data store behind every data call of the platform stand-in. */
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    /**
     * All data lives in this static map until clear is called, and nothing reaches a database,
     * unlike the platform's services.
     */
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new LinkedHashMap<>();

    /** 主键为长整型（超出 int 范围，与平台一致） */
    private static final AtomicLong IDS = new AtomicLong(3000000000000000000L);

    private DataStore() {
    }

    /** 清空全部数据（测试开始时调用） */
    public static synchronized void clear() {
        TABLES.clear();
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** 按元数据新建一条空记录 */
    public static DynamicObject newObject(String entity) {
        return new DynamicObject(FormMeta.of(entity).newType());
    }

    /** 保存记录（无主键时分配主键；带历史的基础资料首次保存时 boid 取主键），返回其主键 */
    public static synchronized Object save(DynamicObject obj) {
        if (isEmptyId(obj.getPkValue())) {
            obj.set("id", newId());
        }
        if (obj.getDynamicObjectType().getProperty("boid") != null && isEmptyId(obj.get("boid"))) {
            obj.set("boid", obj.getPkValue());
        }
        assignRowIds(obj);
        TABLES.computeIfAbsent(obj.getDynamicObjectType().getName(), k -> new LinkedHashMap<>())
            .put(obj.getPkValue(), copy(obj, false, 0));
        return obj.getPkValue();
    }

    private static void assignRowIds(DynamicObject obj) {
        for (Object v : obj.values().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    if (isEmptyId(row.getPkValue())) {
                        row.set("id", newId());
                    }
                    assignRowIds(row);
                }
            }
        }
    }

    public static boolean isEmptyId(Object id) {
        return id == null || id instanceof Number && ((Number) id).longValue() == 0L || "".equals(id) || "0".equals(id);
    }

    public static synchronized int delete(String entity, QFilter... filters) {
        List<DynamicObject> rows = query(entity, filters);
        rows.forEach(r -> TABLES.get(entity).remove(r.getPkValue()));
        return rows.size();
    }

    /** 按主键取一条完整记录（引用按存储中最新的记录解析） */
    public static synchronized DynamicObject load(String entity, Object pk) {
        Map<Object, DynamicObject> table = TABLES.get(entity);
        if (table == null || pk == null) {
            return null;
        }
        DynamicObject stored = table.get(pk instanceof Number ? (Object) ((Number) pk).longValue() : pk);
        if (stored == null && pk instanceof String && ((String) pk).matches("\\d+")) {
            stored = table.get(Long.valueOf((String) pk));
        }
        return stored == null ? null : copy(stored, true, 0);
    }

    /** 取满足条件的完整记录 */
    public static synchronized List<DynamicObject> query(String entity, QFilter... filters) {
        Map<Object, DynamicObject> table = TABLES.get(entity);
        if (table == null) {
            return new ArrayList<>();
        }
        List<DynamicObject> out = new ArrayList<>();
        for (Object pk : new ArrayList<>(table.keySet())) {
            DynamicObject rec = load(entity, pk);
            if (filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(rec))) {
                out.add(rec);
            }
        }
        return out;
    }

    public static List<DynamicObject> query(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = query(entity, filters);
        sort(rows, orderBy);
        return rows;
    }

    /** 按 "a asc,b desc" 排序 */
    public static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> cmp = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            String field = words[0];
            Comparator<DynamicObject> c = (a, b) -> QFilter.compare(QFilter.resolve(a, field).get(0),
                QFilter.resolve(b, field).get(0));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                c = c.reversed();
            }
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        rows.sort(cmp);
    }

    /**
     * 查询式结果：平铺的行，引用给出主键，"group.name" 为一列，"x as y" 取别名；
     * 选了分录字段时每个分录行一行。"*" 给出主表全部字段。
     */
    public static DynamicObjectCollection queryRows(String entity, String fields, QFilter[] filters, String orderBy) {
        List<DynamicObject> recs = query(entity, filters, orderBy);
        List<String> cols = fields == null || "*".equals(fields.trim()) ? null : FormMeta.split(fields);
        DynamicObjectType rowType = new DynamicObjectType(entity);
        DynamicObjectCollection out = new DynamicObjectCollection(rowType, null);
        for (DynamicObject rec : recs) {
            List<String> columns = cols == null ? allColumns(rec) : cols;
            String entry = columns.stream().map(c -> c.split("\\s+")[0]).filter(c -> c.contains("."))
                .map(c -> c.substring(0, c.indexOf('.')))
                .filter(h -> rec.values().get(h) instanceof DynamicObjectCollection
                    && (rec.getDynamicObjectType().getProperty(h) == null
                    || !rec.getDynamicObjectType().getProperty(h).isMulti()))
                .findFirst().orElse(null);
            List<DynamicObject> entryRows = entry == null ? null : rec.getDynamicObjectCollection(entry);
            int n = entry == null ? 1 : entryRows.size();
            for (int i = 0; i < n; i++) {
                DynamicObject row = new DynamicObject(rowType);
                for (String col : columns) {
                    String[] parts = col.split("\\s+(?i:as)\\s+");
                    String path = parts[0].trim();
                    Object value;
                    if (entry != null && path.startsWith(entry + ".")) {
                        String rest = path.substring(entry.length() + 1);
                        value = QFilter.resolve(entryRows.get(i), rest).get(0);
                        if ("id".equals(rest)) {
                            value = entryRows.get(i).getPkValue();
                        }
                    } else {
                        List<Object> vals = QFilter.resolve(rec, path);
                        value = vals.size() == 1 ? vals.get(0) : vals;
                    }
                    row.set(parts.length > 1 ? parts[1].trim() : path, value);
                }
                out.add(row);
            }
        }
        return out;
    }

    private static List<String> allColumns(DynamicObject rec) {
        List<String> cols = new ArrayList<>();
        rec.values().forEach((k, v) -> {
            if (v instanceof DynamicObject) {
                cols.add(k);
                cols.add(k + ".name");
                cols.add(k + ".number");
            } else if (!(v instanceof DynamicObjectCollection)) {
                cols.add(k);
            }
        });
        return cols;
    }

    /** 深拷贝；resolve 为真时把引用换成存储中的最新记录 */
    private static DynamicObject copy(DynamicObject src, boolean resolve, int depth) {
        DynamicObject dst = new DynamicObject(src.getDynamicObjectType());
        src.values().forEach((k, v) -> dst.set(k, copyValue(v, resolve, depth)));
        return dst;
    }

    private static Object copyValue(Object v, boolean resolve, int depth) {
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection src = (DynamicObjectCollection) v;
            DynamicObjectCollection coll = new DynamicObjectCollection(src.getDynamicObjectType(), null);
            src.forEach(row -> coll.add(copy(row, resolve, depth)));
            return coll;
        }
        if (v instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) v;
            String entity = ref.getDynamicObjectType().getName();
            if (resolve && depth < 4 && TABLES.containsKey(entity) && ref.getPkValue() != null
                && TABLES.get(entity).containsKey(ref.getPkValue())) {
                return copy(TABLES.get(entity).get(ref.getPkValue()), true, depth + 1);
            }
            return copy(ref, resolve, depth + 1);
        }
        if (v instanceof java.util.Date) {
            return new java.util.Date(((java.util.Date) v).getTime());
        }
        return v;
    }

    /** 把主键转成引用的记录（基础资料字段按主键赋值时使用） */
    public static DynamicObject ref(String entity, Object pk) {
        if (pk instanceof DynamicObject || isEmptyId(pk)) {
            return isEmptyId(pk) ? null : (DynamicObject) pk;
        }
        DynamicObject rec = load(entity, pk);
        if (rec == null) {
            rec = newObject(entity);
            rec.set("id", pk instanceof String && ((String) pk).matches("\\d+") ? Long.valueOf((String) pk) : pk);
        }
        return rec;
    }

    /** 按字段类型转换值：基础资料主键转记录，多选基础资料主键集合转行集合 */
    public static Object convert(DynamicProperty prop, DynamicObjectType ownerType, Object value) {
        if (prop == null || prop.getRefEntity() == null) {
            return value;
        }
        if (!prop.isMulti()) {
            return ref(prop.getRefEntity(), value);
        }
        if (value instanceof DynamicObjectCollection) {
            return value;
        }
        List<Object> pks = value == null ? List.of() : value instanceof Object[] ? Arrays.asList((Object[]) value)
            : value instanceof java.util.Collection ? new ArrayList<>((java.util.Collection<?>) value) : List.of(value);
        DynamicObjectCollection coll = new DynamicObjectCollection(ownerType.getEntryType(prop.getName()), null);
        for (Object pk : pks.stream().filter(p -> !isEmptyId(p)).collect(Collectors.toList())) {
            coll.addNew().set("fbasedataid", ref(prop.getRefEntity(), pk));
        }
        return coll;
    }
}
