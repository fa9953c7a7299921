/*
 * Emptiness checks on collections and maps that treat null as empty, and a builder that turns a
 * map into a URL-encoded query string in the map's own iteration order.
 */
package com.cloud.baobabsland.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;

public class CollectionUtils {

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    /**
     * URL-encoded query string without the leading '?', e.g. {a=1, b=x y} gives "a=1&b=x+y".
     */
    public static String getUrlParamsByMap(Map<String, String> map) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // A null value is encoded as empty, e.g. {a=null} gives "a="; a null key or a null map
        // throws NullPointerException.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
