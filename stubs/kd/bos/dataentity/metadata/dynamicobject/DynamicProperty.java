/* Stand-in for the platform's entity property: its name, value type and, for base data, the referenced entity. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

public class DynamicProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final Class<?> propertyType;

    private final String refEntity;

    private boolean multi;

    private int ordinal;

    private Object defaultValue;

    private final kd.bos.dataentity.entity.LocaleString displayName;

    public DynamicProperty(String name, Class<?> propertyType, String refEntity) {
        this.name = name;
        this.propertyType = propertyType;
        this.refEntity = refEntity;
        this.displayName = new kd.bos.dataentity.entity.LocaleString(name);
    }

    public String getName() {
        return name;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    /** 基础资料字段引用的实体编码，非基础资料为 null */
    public String getRefEntity() {
        return refEntity;
    }

    /** 属性在所属实体类型中的序号 */
    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    /** 新建记录或分录行时的缺省值 */
    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return displayName;
    }

    public boolean isMulti() {
        return multi;
    }

    public DynamicProperty setMulti(boolean multi) {
        this.multi = multi;
        return this;
    }
}
