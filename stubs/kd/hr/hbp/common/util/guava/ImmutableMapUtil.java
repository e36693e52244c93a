/* Stand-in for the HR layer's immutable-map helper, over Guava. */
package kd.hr.hbp.common.util.guava;

import java.util.Map;

import com.google.common.collect.ImmutableMap;

public final class ImmutableMapUtil {

    private ImmutableMapUtil() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /** 链式构建，build 的结果按调用处的类型给出 */
    public static final class Builder {

        private final ImmutableMap.Builder<Object, Object> builder = ImmutableMap.builder();

        public Builder put(Object key, Object value) {
            builder.put(key, value);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <K, V> Map<K, V> build() {
            return (Map<K, V>)builder.build();
        }
    }
}
