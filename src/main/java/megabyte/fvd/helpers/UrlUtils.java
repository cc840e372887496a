/*
 * Works on URL strings, with java.net.URL for resolving and plain string cuts for the last path
 * segment.
 */
package megabyte.fvd.helpers;

import java.net.URL;

/**
 * URL helpers for playlist entries and file names.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * Resolves a URI against a base URL. Example: base http://h/a/list.m3u8 and seg.ts give
     * http://h/a/seg.ts; an absolute rel returns unchanged, as does a rel that can't be resolved.
     */
    public static String resolve(String base, String rel) {
        try {
            return new URL(new URL(base), rel).toString();
        } catch (Exception e) {
            return rel;
        }
    }

    /**
     * Last path segment of a URL or path, without query or fragment. Example:
     * http://h/a/seg.ts?k=1 gives seg.ts.
     */
    public static String getFileName(String url) {
        String path = url;
        int end = path.indexOf('#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
