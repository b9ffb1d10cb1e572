/*
 * Tests MarathonClient and the callback servlet against one gateway and one Marathon process
 * shared by every test. Two local origins answering A and B are the tasks. Tests change Marathon's
 * data by rewriting the apps file, then either post an event to /marathon/callback or call and see
 * what the client already holds. The refresh interval is set to 1h.
 */
package net.belvalio.gozer.marathon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import io.reactivex.netty.protocol.http.client.HttpClientRequest;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import net.belvalio.gozer.TestGateway;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MarathonTest {

    static int taskA;
    static int taskB;
    static TestGateway gateway;
    static MarathonClient client;

    @BeforeAll
    static void start() throws Exception {
        taskA = TestGateway.serve(200, req -> "A");
        taskB = TestGateway.serve(200, req -> "B");
        // Two apps: /web with both tasks and /listed with task A only.
        gateway = new TestGateway("[" + app("/web", taskA, taskB) + "," + app("/listed", taskA) + "]",
            "gozer-marathon.refresh-interval = 1h");
        client = gateway.injector.getInstance(MarathonClient.class);
    }

    @AfterAll
    static void stop() throws Exception {
        gateway.server.stop();
    }

    /**
     * app("/web", 8001) gives {"id": "/web", "tasks": [{"host": "localhost", "ports": [8001]}]},
     * and with no ports tasks is an empty list.
     */
    static String app(String id, int... ports) {
        StringBuilder tasks = new StringBuilder();
        for (int port : ports) {
            // A comma goes before every task except the first.
            tasks.append(tasks.length() == 0 ? "" : ",").append("{\"host\": \"localhost\", \"ports\": [" + port + "]}");
        }
        return "{\"id\": \"" + id + "\", \"tasks\": [" + tasks + "]}";
    }

    static void writeApps(String... apps) throws Exception {
        Files.writeString(gateway.apps, "[" + String.join(",", apps) + "]");
    }

    static String call(String app) throws Exception {
        // The content bytes are decoded with the platform's default charset.
        return new String(client.makeRequest(app, HttpClientRequest.createGet("/")).getContent());
    }

    static void event(String json) throws Exception {
        assertEquals(200, gateway.send("POST", "/marathon/callback", json).statusCode());
    }

    @Test
    void registersTheCallbackAndLoadsEveryAppAtStart() throws Exception {
        // The process prints the subscription as its next line, and readLine blocks until that
        // line arrives.
        assertEquals("subscriptions: http://" + InetAddress.getLocalHost().getHostAddress() + "/marathon/callback",
            gateway.marathonOutput.readLine());
        // Emptying the file before the call shows that /listed is answered from what was loaded at
        // start, not from a new read.
        writeApps();
        assertEquals("A", call("/listed"));
    }

    @Test
    void spreadsRequestsOverTheTasks() throws Exception {
        Set<String> answers = new HashSet<>();
        for (int i = 0; i < 6; i++) {
            // Six calls over two tasks must reach both, so a client that always picks the same
            // task fails.
            answers.add(call("/web"));
        }
        assertEquals(Set.of("A", "B"), answers);
        assertThrows(Exception.class, () -> call("/unknown"));
    }

    @Test
    void answersAnEmptyBodyAndFailsForAStoppedTask() throws Exception {
        int stopped;
        // Binding port 0 and closing the socket at once leaves a port where nothing listens, so a
        // connection there is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            stopped = socket.getLocalPort();
        }
        // Neither app existed at start, and no event is posted, so these calls show that an id the
        // client does not hold is read from Marathon on first use.
        writeApps(app("/empty", TestGateway.serve(200, req -> "")), app("/stopped", stopped));
        // Preemptive, so a call that hangs on the closed port fails after 10 s instead of stalling
        // the run.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            assertEquals("", call("/empty"));
            assertThrows(Exception.class, () -> call("/stopped"));
        });
    }

    @Test
    void apiPostEventReadsTheAppAgain() throws Exception {
        writeApps(app("/moved", taskA));
        assertEquals("A", call("/moved"));
        writeApps(app("/moved", taskB));
        // The file now lists only task B, and the call gives B only after this event makes the app
        // be read again.
        event("{\"eventType\": \"api_post_event\", \"appDefinition\": {\"id\": \"/moved\"}}");
        assertEquals("B", call("/moved"));
    }

    @Test
    void appTerminatedEventDropsTheClient() throws Exception {
        writeApps(app("/gone", taskA));
        assertEquals("A", call("/gone"));
        // With the file empty, the app also cannot be read back in after the event drops it.
        writeApps();
        event("{\"eventType\": \"app_terminated_event\", \"appId\": \"/gone\"}");
        assertThrows(Exception.class, () -> call("/gone"));
    }

    @Test
    void statusUpdateRefreshesTheAppUnlessTheTaskIsStarting() throws Exception {
        writeApps(app("/status", taskA));
        assertEquals("A", call("/status"));
        writeApps(app("/status", taskB));
        event("{\"eventType\": \"status_update_event\", \"appId\": \"/status\", \"taskStatus\": \"TASK_STAGING\"}");
        // The pause gives a refresh time to finish if TASK_STAGING had started one; the answer
        // must still be A.
        Thread.sleep(500);
        assertEquals("A", call("/status"));
        event("{\"eventType\": \"status_update_event\", \"appId\": \"/status\", \"taskStatus\": \"TASK_RUNNING\"}");
        String answer = call("/status");
        // TASK_RUNNING does refresh, but not necessarily before the callback returns, so this
        // polls up to 50 times at 100 ms, about 5 s, until B.
        for (int i = 0; i < 50 && answer.equals("A"); i++) {
            Thread.sleep(100);
            answer = call("/status");
        }
        assertEquals("B", answer);
    }
}
