/*
 * Helpers for HTTP parameters: one flattens a servlet request's multi-valued parameters into a
 * single-value map, and the other joins a map back into a query string after a URL.
 */
package center.tech.zlsg.common.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class HttpUtils {

    /**
     * 请求参数(每个参数取第一个值)
     */
    public static Map<String, String> getParameterMap(HttpServletRequest request) {
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
            String[] values = entry.getValue();
            // A name with no values maps to null instead of being dropped, so containsKey still
            // finds it; any values after the first are discarded.
            params.put(entry.getKey(), values == null || values.length == 0 ? null : values[0]);
        }
        return params;
    }

    /**
     * url?name=value&...; values are URL-encoded (UTF-8) only when encode is true.
     */
    public static String linkUrlParams(String url, Map<String, String> params, boolean encode) throws UnsupportedEncodingException {
        // A '?' is appended even when params is empty, giving "url?"; entries follow the map's own
        // iteration order, so pass a sorted map when order matters.
        StringBuilder sb = new StringBuilder(url).append('?');
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value becomes empty, e.g. a=null gives "a="; names are never encoded.
            String value = entry.getValue() == null ? "" : entry.getValue();
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(entry.getKey()).append('=').append(encode ? URLEncoder.encode(value, "UTF-8") : value);
        }
        return sb.toString();
    }
}
