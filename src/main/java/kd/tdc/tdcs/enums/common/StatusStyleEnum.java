/*
 * Pairs of text and background colors for status labels, plus a builder that turns one pair into a
 * style map for control metadata. InPoolStatusEnum attaches one of these constants to each status.
 */
package kd.tdc.tdcs.enums.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 状态标签样式枚举：文字颜色与背景颜色
 */
public enum StatusStyleEnum {

    /** 绿色：进行中、有效 */
    GREEN("#1BA854", "#EDFAF2"),
    /** 灰色：已结束、失效 */
    GRAY("#666666", "#F2F2F2");

    private final String foreColor;

    private final String backColor;

    StatusStyleEnum(String foreColor, String backColor) {
        this.foreColor = foreColor;
        this.backColor = backColor;
    }

    /**
     * 构造状态标签的控件样式（用于 updateControlMetadata）
     *
     * @param style 样式
     * @param borderWidth 边框宽度（像素），0 表示无边框
     * @param radius 圆角，为空时取 2px
     * @return 控件元数据
     */
    public static Map<String, Object> buildStyleMap(StatusStyleEnum style, int borderWidth, String radius) {
        Map<String, Object> styleMap = new HashMap<>(8);
        styleMap.put("forecolor", style.foreColor);
        styleMap.put("backcolor", style.backColor);
        // A positive width draws a solid border in the text color, so 1 gives "1px solid "
        // followed by the text color. Zero or a negative width gives "none".
        styleMap.put("border", borderWidth > 0 ? borderWidth + "px solid " + style.foreColor : "none");
        // Only null falls back to 2px. Any other value is passed through as given.
        styleMap.put("radius", radius == null ? "2px" : radius);
        return styleMap;
    }
}
