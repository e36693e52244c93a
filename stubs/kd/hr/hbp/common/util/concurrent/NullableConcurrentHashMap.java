/* Stand-in for the HR layer's concurrent map that also takes null values. */
package kd.hr.hbp.common.util.concurrent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NullableConcurrentHashMap<K, V> extends java.util.AbstractMap<K, V> {

    private final Map<K, V> map = Collections.synchronizedMap(new HashMap<>());

    public NullableConcurrentHashMap() {
    }

    public NullableConcurrentHashMap(int initialCapacity) {
    }

    @Override
    public V put(K key, V value) {
        return map.put(key, value);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return map.entrySet();
    }
}
