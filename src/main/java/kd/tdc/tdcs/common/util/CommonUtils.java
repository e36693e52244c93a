package kd.tdc.tdcs.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 类型转换工具
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * 将对象转为以指定类型为键的 Map
     *
     * @param obj      待转换对象
     * @param keyClass 键类型
     * @return 转换后的 Map，对象不是 Map 时返回空 Map
     */
    public static <K> Map<K, Object> castMap(Object obj, Class<K> keyClass) {
        Map<K, Object> result = new HashMap<>(16);
        if (!(obj instanceof Map)) {
            return result;
        }
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
            result.put(keyClass.cast(entry.getKey()), entry.getValue());
        }
        return result;
    }

    /**
     * 将集合转为指定元素类型的 Set
     *
     * @param obj       待转换对象
     * @param elemClass 元素类型
     * @return 转换后的 Set，对象不是集合时返回空 Set
     */
    public static <T> Set<T> castSet(Object obj, Class<T> elemClass) {
        return new HashSet<>(castList(obj, elemClass));
    }

    /**
     * 将集合转为指定元素类型的 List
     *
     * @param obj      待转换对象
     * @param elemType 元素类型
     * @return 转换后的 List，对象不是集合时返回空 List
     */
    public static <T> List<T> castList(Object obj, Class<T> elemType) {
        List<T> result = new ArrayList<>();
        if (!(obj instanceof Collection)) {
            return result;
        }
        for (Object item : (Collection<?>) obj) {
            result.add(elemType.cast(item));
        }
        return result;
    }
}
