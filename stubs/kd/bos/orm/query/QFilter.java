/* Stand-in for the platform's query filter, evaluated for real against records of the in-memory store. */
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.entity.LocaleString;

/**
 * The platform turns filters into SQL for the database, but this stub checks them in memory
 * through test against stored records, so results follow the Java comparisons below and not the
 * database's rules.
 */
public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String property;

    private final String cp;

    private final Object value;

    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter(String property, String cp) {
        this(property, cp, null);
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull);
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"and", filter});
        }
        return this;
    }

    public QFilter and(String prop, String compare, Object val) {
        return and(new QFilter(prop, compare, val));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"or", filter});
        }
        return this;
    }

    public QFilter or(String prop, String compare, Object val) {
        return or(new QFilter(prop, compare, val));
    }

    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value);
        copy.nests.addAll(nests);
        return copy;
    }

    /** 对一条记录求值（替身数据存储使用） */
    public boolean test(DynamicObject row) {
        boolean result = testOwn(row);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean testOwn(DynamicObject row) {
        List<Object> actual = property.matches("-?\\d+") ? Collections.singletonList(property) : resolve(row, property);
        switch (cp) {
            case QCP.is_null:
                return actual.stream().allMatch(v -> v == null || "".equals(v));
            case QCP.is_notnull:
                return actual.stream().anyMatch(v -> v != null && !"".equals(v));
            case QCP.not_equals:
            case QCP.not_equals2:
                return actual.stream().noneMatch(v -> same(v, value));
            case QCP.in:
                return actual.stream().anyMatch(v -> values(value).stream().anyMatch(w -> same(v, w)));
            case QCP.not_in:
                return actual.stream().noneMatch(v -> values(value).stream().anyMatch(w -> same(v, w)));
            case QCP.like:
            // On the platform ftlike is full-text matching, but here it is handled as a like whose
            // pattern, if it has no %, is wrapped in % on both sides, so "abc" matches any value
            // containing abc.
            case "ftlike":
                return actual.stream().anyMatch(v -> like(v));
            case QCP.not_like:
                return actual.stream().noneMatch(v -> like(v));
            case QCP.equals:
                return actual.stream().anyMatch(v -> same(v, value));
            default:
                return actual.stream().anyMatch(v -> {
                    int c = compare(v, value);
                    return v != null && value != null && (">".equals(cp) ? c > 0 : ">=".equals(cp) ? c >= 0
                        : "<".equals(cp) ? c < 0 : c <= 0);
                });
        }
    }

    private boolean like(Object v) {
        if (v == null || value == null) {
            return false;
        }
        String pattern = value.toString();
        if ("ftlike".equals(cp) && !pattern.contains("%")) {
            pattern = "%" + pattern + "%";
        }
        StringBuilder regex = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(plain(v).toString()).matches();
    }

    /** 按点分路径取值：引用取其主键，分录与多选基础资料取每一行的值 */
    public static List<Object> resolve(Object current, String path) {
        List<Object> out = new ArrayList<>();
        if (current instanceof Collection) {
            for (Object row : (Collection<?>) current) {
                out.addAll(resolve(row, path));
            }
            return out.isEmpty() ? Collections.singletonList(null) : out;
        }
        if (!(current instanceof DynamicObject)) {
            out.add("id".equals(path) ? current : null);
            return out;
        }
        DynamicObject obj = (DynamicObject) current;
        if (obj.values().containsKey(path)) {
            Object v = obj.values().get(path);
            if (v instanceof Collection) {
                // 多选基础资料按所选资料的主键比较，分录按行主键
                DynamicProperty prop = obj.getDynamicObjectType().getProperty(path);
                return resolve(v, prop != null && prop.isMulti() ? "fbasedataid" : "id");
            }
            out.add(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            return out;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            out.add(obj.get(path));
            return out;
        }
        return resolve(obj.get(path.substring(0, dot)), path.substring(dot + 1));
    }

    private static List<Object> values(Object value) {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else {
            list.add(value);
        }
        return list;
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof LocaleString) {
            return v.toString();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        return v;
    }

    /** 比较两个值：数值按数值、日期按时间、其余按文本 */
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null && (a instanceof Number || b instanceof Number)) {
            return na.compareTo(nb);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal number(Object v) {
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        try {
            return new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean same(Object a, Object b) {
        Object pa = plain(a);
        Object pb = plain(b);
        if (pa == null || pb == null) {
            return pa == null && (pb == null || "".equals(pb)) || pb == null && "".equals(pa);
        }
        return Objects.equals(pa, pb) || compare(pa, pb) == 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(" + property + " " + cp + " " + value);
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(' ').append(nest[1]);
        }
        return sb.append(')').toString();
    }
}
