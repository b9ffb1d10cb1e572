/*
 * Holds one request's state in a plain HashMap, which is not synchronized. The typed accessors
 * read a key and cast it, so a value of another type under that key throws ClassCastException.
 * Boolean flags are tested against Boolean.TRUE or Boolean.FALSE, so each flag has a fixed result
 * when its key is absent.
 */
package net.belvalio.gozer.context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The state of one request as it passes through the filters. Every value is kept under its own
 * key, so a Groovy filter reads and sets any of them as a property, e.g. ctx.originHost.
 */
public class RequestContext extends HashMap<String, Object> {

    /**
     * Must run before getRequest, which otherwise returns null.
     */
    public void init(HttpServletRequest request, HttpServletResponse response) {
        put("request", request);
        put("response", response);
    }

    public HttpServletRequest getRequest() {
        return (HttpServletRequest) get("request");
    }

    public void setZuulEngineRan() {
        put("zuulEngineRan", true);
    }

    public void setThrowable(Throwable throwable) {
        put("throwable", throwable);
    }

    public boolean debugRouting() {
        // Only a stored Boolean.TRUE counts. An absent key, null or the string "true" all give
        // false.
        return Boolean.TRUE.equals(get("debugRouting"));
    }

    public void setDebugRouting(boolean debug) {
        put("debugRouting", debug);
    }

    public boolean debugRequest() {
        return Boolean.TRUE.equals(get("debugRequest"));
    }

    public void setDebugRequest(boolean debug) {
        put("debugRequest", debug);
    }

    /**
     * A copy of the current values, e.g. the state before a filter runs.
     */
    public RequestContext copy() {
        RequestContext copy = new RequestContext();
        // putAll copies entries, not the values behind them. Lists such as routingDebug and the
        // request object are shared with the original, so a change made inside them does not show
        // up as a difference.
        copy.putAll(this);
        return copy;
    }

    public void addFilterExecutionSummary(String name, String status, long millis) {
        // The list is created on first use. Name Pre, status SUCCESS and 3 ms add the entry
        // Pre[SUCCESS][3ms].
        List<String> summary = (List<String>) computeIfAbsent("executionSummary", k -> new ArrayList<String>());
        summary.add(name + "[" + status + "][" + millis + "ms]");
    }

    public String getOriginHost() {
        return (String) get("originHost");
    }

    public boolean hasOriginRequest() {
        // True for any non-null value. If that value is not a String, getOriginRequest then throws
        // ClassCastException.
        return get("originRequest") != null;
    }

    /**
     * The path sent to the origin in place of the request URI.
     */
    public String getOriginRequest() {
        return (String) get("originRequest");
    }

    /**
     * True unless a filter set sendZuulResponse to false.
     */
    public boolean sendZuulResponse() {
        // An absent key, null, true or any non-Boolean value all give true.
        return !Boolean.FALSE.equals(get("sendZuulResponse"));
    }

    public boolean isMarathonRequest() {
        return Boolean.TRUE.equals(get("marathonRequest"));
    }

    public void setResponseStatusCode(int statusCode) {
        // Stored boxed as an Integer; a Groovy filter reads it as ctx.responseStatusCode.
        put("responseStatusCode", statusCode);
    }

    public void setResponseBody(String body) {
        put("responseBody", body);
    }

    public void setResponseDataStream(InputStream stream) {
        put("responseDataStream", stream);
    }
}
