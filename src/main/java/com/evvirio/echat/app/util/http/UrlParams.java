/*
 * Appends a map of parameters to an address as a query string; BlockingHttpClient also calls it
 * with an empty prefix to build form bodies.
 */
package com.evvirio.echat.app.util.http;

import java.net.URLEncoder;
import java.util.Map;

public class UrlParams {

    /**
     * Appends the params to the prefix as a query: "?" starts it, or "&" when the prefix already
     * holds a "?". With encode set, values are URL-encoded as UTF-8; a null value is sent as "".
     */
    public static String buildUrl(String prefix, Map<String, String> params, boolean encode) {
        if (params == null || params.isEmpty()) {
            return prefix;
        }
        StringBuilder url = new StringBuilder(prefix);
        // For "a/b?x=1" the first added pair is joined with "&", giving "a/b?x=1&k=v".
        char separator = prefix.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> param : params.entrySet()) {
            String value = param.getValue() == null ? "" : param.getValue();
            if (encode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (Exception e) {
                    // UTF-8 is always supported
                }
            }
            // Keys are never encoded, so they must already be valid in a query.
            url.append(separator).append(param.getKey()).append('=').append(value);
            separator = '&';
        }
        return url.toString();
    }
}
