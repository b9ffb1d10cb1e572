/*
 * Runs a full gateway whose filters come from a temporary folder. A PRE filter written before
 * start points ctx.originHost at a local origin that answers 202. A POST filter written after
 * start copies the status and body onto the servlet response and appends any routing debug lines.
 * Until Post loads, responses have an empty body, which is what the startup loop waits on.
 */
package net.belvalio.gozer.server;

import static net.belvalio.gozer.TestGateway.groovyFilter;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import net.belvalio.gozer.FilterType;
import net.belvalio.gozer.TestGateway;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GatewayTest {

    static TestGateway gateway;

    @BeforeAll
    static void start() throws Exception {
        // The origin echoes the URI and the X-Test header, except for /empty, which answers with
        // an empty body.
        int origin = TestGateway.serve(202, req -> req.getRequestURI().equals("/empty") ? ""
            : "origin " + req.getRequestURI() + " " + req.getHeader("X-Test"));
        Path filters = Files.createTempDirectory("filters");
        // Setting ctx.originHost as a Groovy property stores it under the originHost key, where
        // getOriginHost reads it.
        Files.writeString(filters.resolve("Pre.groovy"),
            groovyFilter("Pre", FilterType.PRE, 10, "ctx.originHost = 'http://localhost:" + origin + "'"));
        // A 1 s polling interval lets the poller find Post.groovy quickly.
        gateway = new TestGateway("[]", "gozer-core.route.dir.location = [\"" + filters + "\"]\n"
            + "gozer-core.route.dir.polling-interval-secs = 1");
        // Dropped in after the start: the poller loads it within a polling interval.
        Files.writeString(filters.resolve("Post.groovy"), groovyFilter("Post", FilterType.POST, 10,
            "ctx.response.status = ctx.responseStatusCode; "
                + "ctx.response.writer.print(ctx.responseBody + (ctx.routingDebug ?: []).join('\\n'))"));
        // Up to 100 tries at 100 ms, about 10 s. "/" then gives "origin / abc", so a non-empty
        // body means Post is loaded.
        for (int i = 0; i < 100 && gateway.send("GET", "/", "").body().isEmpty(); i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        gateway.server.stop();
    }

    @Test
    void routesToTheOriginThatAFilterChose() throws Exception {
        HttpResponse<String> response = gateway.send("GET", "/hello", "");
        assertEquals(202, response.statusCode());
        // "abc" shows that the X-Test header sent by TestGateway.send was passed on to the origin.
        assertEquals("origin /hello abc", response.body());
        response = gateway.send("GET", "/empty", "");
        assertEquals(202, response.statusCode());
        // An empty origin body passes through as an empty response body.
        assertEquals("", response.body());
    }

    @Test
    void debugParameterFillsTheRoutingDebugLines() throws Exception {
        // With d=true, Post's body carries the routing debug lines after the origin's text.
        String body = gateway.send("GET", "/hello?d=true", "").body();
        assertTrue(body.contains("Invoking {ROUTE} type filters"), body);
        // Added by Debug.compareContextState for Pre's write of originHost.
        assertTrue(body.contains("Pre added {originHost} = http://localhost:"), body);
        // RibbonRouter stores the origin's status, 202, in the context, and Post then reads it
        // back.
        assertTrue(body.contains("RibbonRouter added {responseStatusCode} = 202"), body);
    }

    @Test
    void servesStatsAndTheHystrixStream() throws Exception {
        // trim drops any trailing line break from the ping answer.
        assertEquals("pong", gateway.send("GET", "/stats/ping", "").body().trim());
        HttpRequest request = HttpRequest.newBuilder(
            URI.create("http://localhost:" + TestGateway.port(gateway.server) + "/hystrix.stream")).build();
        try (BufferedReader stream = new BufferedReader(new InputStreamReader(
            HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofInputStream()).body()))) {
            String line;
            // Lines are skipped until one starts with "data:". If the stream ends first, readLine
            // gives null and startsWith throws.
            do {
                line = stream.readLine();
            } while (!line.startsWith("data:"));
            assertTrue(line.contains("Gozer::Filter::Group"), line);
        }
    }
}
