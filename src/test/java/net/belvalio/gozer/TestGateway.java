/*
 * Builds a whole gateway for tests around a child stubs/marathon.py process. The port that process
 * reports and the test's own config lines go into a temporary config file. That file is used only
 * for the call to Main.createInjector, through the global config.file property. Tests later
 * rewrite the apps file to change what Marathon reports, and they read marathonOutput for the
 * lines the process prints after its port.
 */
package net.belvalio.gozer;

import com.google.inject.Injector;
import com.typesafe.config.ConfigFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.belvalio.gozer.server.Main;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Starts the Marathon stand-in on a free port with an apps file of the test's own, then the
 * gateway as Main joins it, with the test's config lines.
 */
public class TestGateway {

    /**
     * Rewritten by tests, e.g. MarathonTest.writeApps, to change the apps the process serves.
     */
    public final Path apps;
    /**
     * Left open after the port line, so tests can read later lines such as the subscription the
     * gateway registers.
     */
    public final BufferedReader marathonOutput;
    public final Injector injector;
    public final Server server;

    public TestGateway(String appsJson, String config) throws Exception {
        apps = Files.createTempFile("apps", ".json");
        Files.writeString(apps, appsJson);
        // -u turns off Python's output buffering so the port line arrives at once; stderr is
        // discarded so an unread pipe cannot fill and block the process.
        Process marathon = new ProcessBuilder("python3", "-u", "stubs/marathon.py", "0", apps.toString())
            .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Outlives the gateway's shutdown hook, which deletes the callback.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                // Shutdown hooks run concurrently and in no set order, so this 1 s wait is what
                // gives deleteCallback time to reach the process.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            marathon.destroy();
        }));
        marathonOutput = new BufferedReader(new InputStreamReader(marathon.getInputStream()));
        // A first line of "listening on 41234" leaves "41234". If the process died first, readLine
        // gives null and replace throws NullPointerException.
        String port = marathonOutput.readLine().replace("listening on ", "");
        Path conf = Files.createTempFile("gozer", ".conf");
        // The host line comes last, and in HOCON a later duplicate key wins, so the test's lines
        // cannot override the host.
        Files.writeString(conf, config + "\ngozer-marathon.host = \"localhost:" + port + "\"\n");
        System.setProperty("config.file", conf.toString());
        // ConfigFactory.load caches its result, so this invalidation makes the new file take
        // effect for createInjector.
        ConfigFactory.invalidateCaches();
        injector = Main.createInjector();
        // Clearing the property and the cache right away keeps this file from reaching later
        // config loads or gateways.
        System.clearProperty("config.file");
        ConfigFactory.invalidateCaches();
        // The port the server actually got is read back afterwards with port(server).
        server = Main.start(injector, 0);
    }

    public HttpResponse<String> send(String method, String path, String body) throws Exception {
        // Every request carries X-Test: abc, which GatewayTest's origin echoes to show that
        // headers are forwarded.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port(server) + path))
            .header("X-Test", "abc").method(method, HttpRequest.BodyPublishers.ofString(body)).build();
        // A new client for each call; send blocks until the whole body has been read as a String.
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Serves the answer with the status on a free port of localhost; gives the port.
     */
    public static int serve(int status, Function<HttpServletRequest, String> answer) throws Exception {
        // Port 0 has the OS pick a free port, which port(origin) reads back after start.
        Server origin = new Server(new InetSocketAddress("localhost", 0));
        new ServletContextHandler(origin, "/").addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                resp.setStatus(status);
                resp.getWriter().print(answer.apply(req));
            }
        }), "/*");
        origin.start();
        return port(origin);
    }

    public static int port(Server server) {
        // Reads the first connector's bound port, so it is meaningful only after start.
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /**
     * Source of a Groovy filter that always runs.
     */
    public static String groovyFilter(String name, FilterType type, int order, String run) {
        // %1$s fills both the class and the constructor name, and FilterType.%2$s prints e.g.
        // FilterType.ROUTE. The run text is followed by "; null", so runFilter always returns
        // null, and an empty run leaves just "; null". @Inject lets the injector build the class.
        return """
            import com.google.inject.Inject
            import net.belvalio.gozer.*
            import net.belvalio.gozer.config.GozerCoreConfig
            class %1$s extends GozerFilter {
                @Inject %1$s(GozerCoreConfig config) { super(config) }
                FilterType filterType() { FilterType.%2$s }
                int filterOrder() { %3$d }
                boolean shouldFilter() { true }
                Object runFilter() { %4$s; null }
            }
            """.formatted(name, type, order, run);
    }
}
