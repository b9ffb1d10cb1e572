/*
 * Calls the Marathon REST API at the configured host. It lists apps, fetches one app, and adds or
 * removes this machine's event callback subscription. Requests go through
 * RibbonUtils.simpleRequest, and JSON bodies are mapped with Jackson into App objects.
 */
package net.belvalio.gozer.marathon;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;

import io.netty.buffer.ByteBuf;
import io.reactivex.netty.protocol.http.client.HttpClientRequest;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import net.belvalio.gozer.marathon.model.v2.App;
import net.belvalio.gozer.router.RibbonUtils;
import net.belvalio.gozer.router.SimpleRibbonResponse;

public class MarathonHost {
    private final RibbonUtils utils;
    private final ObjectMapper mapper;
    private final String ip;
    private final String marathonHost;

    @Inject
    public MarathonHost(RibbonUtils utils, ObjectMapper mapper,
                        final GozerMarathonConfig config) throws Exception {
        this.utils = utils;
        this.mapper = mapper;
        // Resolved once, at construction. The callback URL uses this address with no port, so it
        // points at the HTTP default port 80.
        this.ip = InetAddress.getLocalHost().getHostAddress();
        this.marathonHost = config.getMarathonHost();
    }

    /**
     * @return
     * @throws Exception
     */
    public List<App> getAllApps() throws Exception {
        HttpClientRequest<ByteBuf> request = HttpClientRequest.createGet("http://" + marathonHost + "/v2/apps");
        SimpleRibbonResponse response = utils.simpleRequest(request);
        // Expects a JSON object whose apps key holds the list; a body without that key gives null.
        Map<String, List<App>> apps = mapper.readValue(response.getContent(), new TypeReference<Map<String, List<App>>>() {});
        return apps.get("apps");
    }

    public App getApp(String id) throws Exception {
        // The id is appended as given, so an id that starts with a slash produces a double slash
        // in the path.
        HttpClientRequest<ByteBuf> request = HttpClientRequest.createGet("http://" + marathonHost + "/v2/apps/" + id);
        SimpleRibbonResponse response = utils.simpleRequest(request);
        Map<String, App> apps = mapper.readValue(response.getContent(), new TypeReference<Map<String, App>>() {});
        // Reads the app from the response object's app key; a missing key yields null.
        return apps.get("app");
    }

    /**
     * Registers this host's callback URL with Marathon's event subscriptions.
     *
     * @throws Exception
     */
    public void registerCallback() throws Exception {
        String reqUrl = "http://" + this.marathonHost + "/v2/eventSubscriptions?callbackUrl=http://" + this.ip + "/marathon/callback";
        HttpClientRequest<ByteBuf> request = HttpClientRequest.createPost(reqUrl);
        SimpleRibbonResponse response = utils.simpleRequest(request);
        // Any status of 400 or above throws, so 4xx and 5xx replies both count as failure.
        if (response.getStatusCode() >= 500 || response.getStatusCode() >= 400) {
            throw new RuntimeException("Marathon host threw an error trying too register callback");
        }
    }

    /**
     * Removes this host's callback URL from Marathon's event subscriptions.
     *
     * @throws Exception
     */
    public void deleteCallback() throws Exception {
        String reqUrl = "http://" + this.marathonHost + "/v2/eventSubscriptions?callbackUrl=http://" + this.ip + "/marathon/callback";
        HttpClientRequest<ByteBuf> request = HttpClientRequest.createDelete(reqUrl);
        // The response is not examined; this call fails only if the request itself throws.
        utils.simpleRequest(request);
    }

}
