/* Stand-in for the HR layer's immutable-map helper, over Guava. */
package kd.hr.hbp.common.util.guava;

import java.util.Map;

import com.google.common.collect.ImmutableMap;

public final class ImmutableMapUtil {

    private ImmutableMapUtil() {
    }

    /** 按 键1, 值1, 键2, 值2 ... 建不可变 Map */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> of(Object... keysAndValues) {
        ImmutableMap.Builder<K, V> builder = ImmutableMap.builder();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            builder.put((K) keysAndValues[i], (V) keysAndValues[i + 1]);
        }
        return builder.build();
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
