/*
 * Route filter that forwards a request to its origin host through RibbonUtils, blocking until the
 * reply arrives, and stores the origin's status and body in the request context. It keeps the
 * client's method, path (or a rewritten origin path) and headers, and adds debug lines when the
 * request is marked for debugging.
 */
package net.belvalio.gozer.router;

import com.google.inject.Inject;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.http.HttpMethod;
import io.reactivex.netty.protocol.http.client.HttpClientRequest;

import java.io.ByteArrayInputStream;

import net.belvalio.gozer.FilterType;
import net.belvalio.gozer.GozerFilter;
import net.belvalio.gozer.config.GozerCoreConfig;
import net.belvalio.gozer.context.Debug;
import net.belvalio.gozer.util.HTTPRequestUtils;

public class RibbonRouter extends GozerFilter {

    private final RibbonUtils utils;


    @Inject
    public RibbonRouter(RibbonUtils utils, GozerCoreConfig config) {
        super(config);
        this.utils = utils;
    }


    /**
     * Skipped when no origin host is set, when sendZuulResponse() is false, or for Marathon
     * requests.
     */
    @Override
    public boolean shouldFilter() {
        return ctx.getOriginHost() != null
                && ctx.sendZuulResponse()
                && !ctx.isMarathonRequest();
    }

    @Override
    public FilterType filterType() {
        return FilterType.ROUTE;
    }

    @Override
    public int filterOrder() {
        return 100;
    }

    @Override
    public Object runFilter() {
        final HttpMethod verb = utils.getVerb(ctx.getRequest());

        final String requestURL;
        if (ctx.hasOriginRequest()) {
            requestURL = ctx.getOriginHost() + ctx.getOriginRequest();
        } else {
            requestURL = ctx.getOriginHost() + ctx.getRequest().getRequestURI();
        }

        final HttpClientRequest<ByteBuf> request = HttpClientRequest.create(verb, requestURL);

        HTTPRequestUtils.buildRequestHeaders(ctx.getRequest()).forEach(request::withHeader);

        final SimpleRibbonResponse response = utils.simpleRequest(request);
        ctx.setResponseStatusCode(response.getStatusCode());
        // The body is kept both as a String, decoded with the platform charset, and as a fresh
        // stream over the same bytes.
        ctx.setResponseBody(new String(response.getContent()));
        ctx.setResponseDataStream(new ByteArrayInputStream(response.getContent()));

        // Debug
        if(ctx.debugRequest()) {
            Debug.addRequestDebug("GOZER:: host=" + ctx.getOriginHost(), ctx);
            HTTPRequestUtils.buildRequestHeaders(ctx.getRequest()).forEach((name, value) -> Debug.addRequestDebug("GOZER Headers::> " + name + " " + value, ctx));
            Debug.addRequestDebug("GOZER:: Request Info >" + verb.name() + " " + requestURL, ctx);
            Debug.addRequestDebug("GOZER:: response entity >" + new String(response.getContent()), ctx);
        }

        return null;

    }
}
