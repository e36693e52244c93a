/* Stand-in for the HR layer's image URL helper: the image server comes from the setting "image.server.url". */
package kd.hr.hbp.common.util;

public final class HRImageUrlUtil {

    private HRImageUrlUtil() {
    }

    public static String getImageFullUrl(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) {
            return path;
        }
        String server = System.getProperty("image.server.url", "http://localhost/image");
        return server + (path.startsWith("/") ? "" : "/") + path;
    }
}
