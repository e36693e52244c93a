/* Stand-in for the platform's entity type: a name and its properties, read from the form metadata. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DynamicObjectType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    private final Map<String, DynamicObjectType> entryTypes = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getExtendName() {
        return name;
    }

    public DynamicProperty getProperty(String propName) {
        return properties.get(propName);
    }

    public List<DynamicProperty> getProperties() {
        return new ArrayList<>(properties.values());
    }

    /**
     * defaultValue and isDbIgnore are ignored and no ordinal is set in this stub, so new objects
     * get no default for this property, unlike the platform, which keeps the given default value.
     */
    public DynamicProperty registerProperty(String propName, Class<?> propType, Object defaultValue, boolean isDbIgnore) {
        DynamicProperty prop = new DynamicProperty(propName, propType, null);
        properties.put(propName, prop);
        return prop;
    }

    /** 登记属性（元数据加载时使用），refEntity 为基础资料引用的实体 */
    public void addProperty(DynamicProperty prop) {
        prop.setOrdinal(properties.size());
        properties.put(prop.getName(), prop);
    }

    public void addEntryType(String entryKey, DynamicObjectType rowType) {
        entryTypes.put(entryKey, rowType);
    }

    public Map<String, DynamicObjectType> getEntryTypes() {
        return entryTypes;
    }

    public boolean isCollection(String propName) {
        DynamicProperty prop = properties.get(propName);
        return entryTypes.containsKey(propName) || prop != null && prop.isMulti();
    }

    public DynamicObjectType getEntryType(String entryKey) {
        DynamicObjectType rowType = entryTypes.get(entryKey);
        if (rowType == null) {
            DynamicProperty prop = properties.get(entryKey);
            rowType = new DynamicObjectType(entryKey);
            if (prop != null && prop.isMulti()) {
                rowType.addProperty(new DynamicProperty("fbasedataid", null, prop.getRefEntity()));
            }
            entryTypes.put(entryKey, rowType);
        }
        return rowType;
    }
}
