/*
 * Runs the example/filters folder end to end against one local origin that serves as the only task
 * of the /web app. It checks three things: /v2/apps lists the apps, /apps/web/... reaches the task
 * without its /apps/web prefix, and an app that is not listed fails with 500.
 */
package net.belvalio.gozer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class ExampleFiltersTest {

    @Test
    void servesTheExampleEndToEnd() throws Exception {
        // The origin answers 201 and echoes the method and URI, so the body shows exactly what the
        // gateway forwarded.
        int task = TestGateway.serve(201, req -> "task " + req.getMethod() + " " + req.getRequestURI());
        TestGateway gateway = new TestGateway("[{\"id\": \"/web\", \"tasks\": [{\"host\": \"localhost\", \"ports\": [" + task + "]}]}]",
            "gozer-core.route.dir.location = [\"example/filters\"]");
        try {
            // The filters load on the poller's thread, just after the start.
            HttpResponse<String> apps = gateway.send("GET", "/v2/apps", "");
            // Polls up to 100 times at 100 ms, about 10 s, for as long as the body is empty, which
            // it stays until the filters are loaded.
            for (int i = 0; i < 100 && apps.body().isEmpty(); i++) {
                Thread.sleep(100);
                apps = gateway.send("GET", "/v2/apps", "");
            }
            assertEquals(200, apps.statusCode());
            assertTrue(apps.body().startsWith("{\"apps\": [{\"id\": \"/web\""), apps.body());

            HttpResponse<String> routed = gateway.send("GET", "/apps/web/some/path", "");
            // 201 rather than 200 shows that the origin's own status was passed through.
            assertEquals(201, routed.statusCode());
            // The /apps/web prefix is gone by the time the request reaches the task.
            assertEquals("task GET /some/path", routed.body());

            HttpResponse<String> unknown = gateway.send("GET", "/apps/unknown/x", "");
            assertEquals(500, unknown.statusCode());
            assertEquals("Filter threw Exception", unknown.body());
        } finally {
            gateway.server.stop();
        }
    }
}
