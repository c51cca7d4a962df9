/*
 * Builds URL-encoded form bodies from a parameter map, following the map's own iteration order.
 */
package com.vallaria.support.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * String helpers for requests.
 */
public class StringUtil {

    /**
     * Form-encodes the map as "k=v&k2=v2", keys and values URL-encoded as UTF-8. A null value is
     * sent empty; a null or empty map gives "".
     */
    public static String map2strData(Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // The separator goes before every pair except the first, so {a=1, b=x y} gives
                // a=1&b=x+y.
                if (builder.length() > 0) {
                    builder.append("&");
                }
                Object value = entry.getValue();
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java, so this handler does not run in practice, but the
            // checked exception must still be caught.
            e.printStackTrace();
        }
        return builder.toString();
    }
}
