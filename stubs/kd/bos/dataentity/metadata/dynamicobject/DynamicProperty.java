/* Stand-in for the platform's entity property: its name, value type and, for base data, the referenced entity. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

public class DynamicProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final Class<?> propertyType;

    private final String refEntity;

    private boolean multi;

    public DynamicProperty(String name, Class<?> propertyType, String refEntity) {
        this.name = name;
        this.propertyType = propertyType;
        this.refEntity = refEntity;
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

    public boolean isMulti() {
        return multi;
    }

    public DynamicProperty setMulti(boolean multi) {
        this.multi = multi;
        return this;
    }
}
