/*
 * Receives Marathon event callbacks as JSON and keeps MarathonAppCache in step with them. A status
 * update refreshes the app's client, an api_post_event rebuilds the client at once, and an
 * app_terminated_event drops it. Other event types are ignored, and the response body is left
 * empty.
 */
package net.belvalio.gozer.marathon;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

@Singleton
public class CallbackServlet extends HttpServlet {

    private final ObjectMapper mapper;
    private final MarathonAppCache appCache;

    @Inject
    public CallbackServlet(final ObjectMapper mapper, final MarathonAppCache appCache) {
        this.mapper = mapper;
        this.appCache = appCache;
    }

    @Override
    public void service(ServletRequest servletRequest, ServletResponse servletResponse) throws ServletException, IOException {
        Map<String, Object> eventResponse = mapper.readValue(servletRequest.getInputStream(), new TypeReference<Map<String, Object>>() {});

        switch((String) eventResponse.get("eventType")) {
            case "status_update_event" :
                String taskStatus = (String) eventResponse.get("taskStatus");
                // Tasks that are only staging or starting leave the cached client as it is; any
                // other status, such as TASK_RUNNING, refreshes it.
                if(taskStatus.equals("TASK_STAGING") || taskStatus.equals("TASK_STARTING")) {
                    break;
                }
                appCache.refreshClient((String) eventResponse.get("appId"));
                break;
            case "api_post_event" :
                Map<String, String> appDef = (Map<String, String>) eventResponse.get("appDefinition");
                try {
                    // Invalidating before get forces a fresh load from Marathon during this
                    // request rather than on a later access. A load failure becomes a
                    // ServletException.
                    appCache.removeClient(appDef.get("id"));
                    appCache.getClient(appDef.get("id"));
                } catch (ExecutionException e) {
                    throw new ServletException(e);
                }
                break;
            case "app_terminated_event" :
                appCache.removeClient((String) eventResponse.get("appId"));
                break;
        }
    }
}
