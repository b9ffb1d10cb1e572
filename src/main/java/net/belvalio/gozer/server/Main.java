/*
 * Starts the gateway: builds one injector from the config, Marathon, metrics, core, Groovy and
 * Ribbon modules, registers the Ribbon route filter, and serves everything from an embedded Jetty
 * server. All requests go through GuiceFilter, which dispatches them to the servlets and filters
 * bound in the ServletModules, while the metrics and health-check registries are placed in the
 * servlet context for the admin servlets under /stats.
 */
package net.belvalio.gozer.server;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.health.HealthCheckRegistry;
import com.codahale.metrics.servlets.AdminServlet;
import com.codahale.metrics.servlets.HealthCheckServlet;
import com.codahale.metrics.servlets.MetricsServlet;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.servlet.GuiceFilter;
import com.google.inject.servlet.ServletModule;
import com.netflix.hystrix.contrib.metrics.eventstream.HystrixMetricsStreamServlet;

import java.util.EnumSet;

import javax.servlet.DispatcherType;

import net.belvalio.gozer.config.ConfigFileModule;
import net.belvalio.gozer.filters.FilterRegistry;
import net.belvalio.gozer.groovy.GroovyCompilerModule;
import net.belvalio.gozer.marathon.MarathonModule;
import net.belvalio.gozer.metrics.MetricsModule;
import net.belvalio.gozer.module.GozerModule;
import net.belvalio.gozer.router.RibbonRouter;
import net.belvalio.gozer.router.RibbonRouterModule;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

public class Main {
    public static void main(String... args) throws Exception {
        // Listens on port 8081 with the default module set.
        start(createInjector(), 8081);
    }

    public static Injector createInjector() {
        return Guice.createInjector(
                new LocalModule(),
                new ConfigFileModule(),
                new MarathonModule(),
                new MetricsModule(),
                new GozerModule(),
                new GroovyCompilerModule(),
                new RibbonRouterModule()
        );
    }

    /**
     * Serves the gateway of the injector on the port; port 0 takes a free one.
     */
    public static Server start(Injector injector, int port) throws Exception {

        final FilterRegistry filterRegistry = injector.getInstance(FilterRegistry.class);
        // Registered before the server starts, so the filter name is known before the first
        // request.
        filterRegistry.put("RibbonRouter", RibbonRouter.class);

        final MetricRegistry metricRegistry = injector.getInstance(MetricRegistry.class);
        final HealthCheckRegistry healthCheckRegistry = injector.getInstance(HealthCheckRegistry.class);

        final Server server = new Server(port);

        final ServletContextHandler handler =
                new ServletContextHandler(server, "/", ServletContextHandler.NO_SESSIONS);
        // allOf covers REQUEST, FORWARD, INCLUDE, ERROR and ASYNC, so dispatches of every kind
        // also pass through Guice.
        handler.addFilter(GuiceFilter.class, "/*", EnumSet.allOf(DispatcherType.class));
        handler.setAttribute(HealthCheckServlet.HEALTH_CHECK_REGISTRY, healthCheckRegistry);
        // AdminServlet's health-check and metrics pages read these attributes, so they show the
        // injector's registries.
        handler.setAttribute(MetricsServlet.METRICS_REGISTRY, metricRegistry);
        server.start();
        // start returns once the server is running; the returned Server lets callers stop it.
        return server;
    }


    private static class LocalModule extends ServletModule {


        @Override
        protected void configureServlets() {
            bind(AdminServlet.class).asEagerSingleton();
            bind(HystrixMetricsStreamServlet.class).asEagerSingleton();
            // Hystrix metrics stream on its own path; admin pages, including metrics and health
            // checks, under /stats/.
            serve("/hystrix.stream").with(HystrixMetricsStreamServlet.class);
            serve("/stats/*").with(AdminServlet.class);
        }


        @Provides
        @Singleton
        HealthCheckRegistry getHealthCheckRegistry() {
            return new HealthCheckRegistry();
        }

    }

}
