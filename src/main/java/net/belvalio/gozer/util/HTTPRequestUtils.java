/*
 * Flattens a servlet request's headers into a plain map.
 */
package net.belvalio.gozer.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class HTTPRequestUtils {

    /**
     * The request's headers, name to value.
     */
    public static Map<String, String> buildRequestHeaders(HttpServletRequest request) {
        Map<String, String> headers = new HashMap<>();
        for (String name : Collections.list(request.getHeaderNames())) {
            // getHeader gives only the first value, so a repeated header keeps just one. Names
            // keep the case the container reports, and lookups in the HashMap are case-sensitive.
            headers.put(name, request.getHeader(name));
        }
        return headers;
    }
}
