/* Stand-in runtime: reads a form's metadata (plugins, fields, entries, controls, defaults) from forms/<formId>.json. */
package kd.bos.standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Reads forms/<formId>.json from the classpath once per id and caches it. A missing file gives
 * empty metadata, so exists is false and every lookup falls back to empty or null. newType turns
 * the fields and entries maps into a DynamicObjectType, and each kind string picks the Java type
 * and any referenced entity.
 */
public final class FormMeta {

    private static final Map<String, FormMeta> CACHE = new ConcurrentHashMap<>();

    private static final List<String> WORDS = List.of("text", "date", "int", "long", "decimal", "bool", "object");

    private final String formId;

    private final JSONObject json;

    private FormMeta(String formId, JSONObject json) {
        this.formId = formId;
        this.json = json;
    }

    public static FormMeta of(String formId) {
        return CACHE.computeIfAbsent(formId == null ? "" : formId, FormMeta::read);
    }

    private static FormMeta read(String formId) {
        try (InputStream in = FormMeta.class.getClassLoader().getResourceAsStream("forms/" + formId + ".json")) {
            if (in == null) {
                return new FormMeta(formId, new JSONObject());
            }
            return new FormMeta(formId, JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8),
                Feature.OrderedField));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getFormId() {
        return formId;
    }

    public boolean exists() {
        return !json.isEmpty();
    }

    /** 数据实体编码：元数据可用 entity 指向另一个实体，缺省为表单编码 */
    public String getEntity() {
        return json.getString("entity") == null ? formId : json.getString("entity");
    }

    public List<String> getPlugins() {
        return strings("plugins");
    }

    public List<String> getListPlugins() {
        return strings("listPlugins");
    }

    public List<String> getStrings(String key) {
        return strings(key);
    }

    private List<String> strings(String key) {
        return json.containsKey(key) ? json.getJSONArray(key).toJavaList(String.class) : Collections.emptyList();
    }

    public Map<String, String> getFields() {
        return map(json.getJSONObject("fields"));
    }

    public Map<String, Map<String, String>> getEntries() {
        Map<String, Map<String, String>> entries = new LinkedHashMap<>();
        JSONObject obj = json.getJSONObject("entries");
        if (obj != null) {
            obj.keySet().forEach(k -> entries.put(k, map(obj.getJSONObject(k))));
        }
        return entries;
    }

    public Map<String, String> getControls() {
        return map(json.getJSONObject("controls"));
    }

    /** 元数据中的一个 名称->值 表，如 listColumns（列标识->列标题）、permItems（操作->权限项） */
    public Map<String, String> getMap(String key) {
        return map(json.getJSONObject(key));
    }

    public String getString(String key) {
        return json.getString(key);
    }

    private static Map<String, String> map(JSONObject obj) {
        Map<String, String> map = new LinkedHashMap<>();
        if (obj != null) {
            obj.keySet().forEach(k -> map.put(k, obj.getString(k)));
        }
        return map;
    }

    /** 字段所在的分录，主表字段为 null */
    public String entryOf(String field) {
        for (Map.Entry<String, Map<String, String>> e : getEntries().entrySet()) {
            if (e.getValue().containsKey(field)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** 字段类型：text/date/int/decimal/bool，基础资料为实体编码，多选基础资料为 mul:实体编码 */
    public String fieldType(String field) {
        String type = getFields().get(field);
        if (type == null) {
            String entry = entryOf(field);
            type = entry == null ? null : getEntries().get(entry).get(field);
        }
        return type;
    }

    /** 按元数据建实体类型 */
    public DynamicObjectType newType() {
        DynamicObjectType type = new DynamicObjectType(getEntity());
        addProps(type, getFields());
        getEntries().forEach((entry, fields) -> {
            DynamicObjectType rowType = new DynamicObjectType(entry);
            addProps(rowType, fields);
            type.addEntryType(entry, rowType);
        });
        map(json.getJSONObject("defaults")).forEach((field, value) -> {
            String entry = entryOf(field);
            // A default for a field the type lacks is skipped.
            DynamicProperty prop = (entry == null ? type : type.getEntryType(entry)).getProperty(field);
            if (prop != null) {
                prop.setDefaultValue(value);
            }
        });
        return type;
    }

    private static void addProps(DynamicObjectType type, Map<String, String> fields) {
        fields.forEach((name, kind) -> {
            boolean multi = kind.startsWith("mul:");
            // mul:X gives a multi-select Long property referring to X, and a kind not in WORDS is
            // itself the referenced entity, stored as Long.
            String ref = multi ? kind.substring(4) : WORDS.contains(kind) ? null : kind;
            type.addProperty(new DynamicProperty(name, javaType(kind), ref).setMulti(multi));
        });
    }

    private static Class<?> javaType(String kind) {
        switch (kind) {
            case "text":
                return String.class;
            case "date":
                return java.util.Date.class;
            case "int":
                return Integer.class;
            case "decimal":
                return java.math.BigDecimal.class;
            case "bool":
                return Boolean.class;
            default:
                return Long.class;
        }
    }

    public static List<String> split(String fields) {
        List<String> list = new ArrayList<>();
        for (String f : fields.split(",")) {
            if (!f.trim().isEmpty()) {
                list.add(f.trim());
            }
        }
        return list;
    }
}
