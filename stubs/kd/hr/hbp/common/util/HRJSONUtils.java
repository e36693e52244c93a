/* Stand-in for the HR layer's JSON utilities (fastjson). */
package kd.hr.hbp.common.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

public final class HRJSONUtils {

    private HRJSONUtils() {
    }

    /** 把 JSON 数组文本转为元素为 elementClass 的列表 */
    @SuppressWarnings("unchecked")
    public static <T> T cast(String json, Class<?> collectionClass, Class<?> elementClass) throws IOException {
        try {
            return (T) JSON.parseArray(json, elementClass);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
