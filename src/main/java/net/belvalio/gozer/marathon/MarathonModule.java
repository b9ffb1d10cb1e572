/*
 * Wires Marathon support into the servlet injector. The config interface resolves to
 * DefaultMarathonConfig, the app cache comes from a private provider, and CallbackServlet gets the
 * callback path. The provider runs only once, while the injector is being built: it fills the
 * cache from Marathon, registers this host for events, and adds a JVM shutdown hook that removes
 * that registration.
 */
package net.belvalio.gozer.marathon;

import com.google.inject.Inject;
import com.google.inject.servlet.ServletModule;

import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Marathon wiring: one app cache shared by the callback servlet and MarathonClient, served events
 * at /marathon/callback.
 */
public class MarathonModule extends ServletModule {

    @Override
    protected void configureServlets() {
        bind(GozerMarathonConfig.class).to(DefaultMarathonConfig.class);
        // Built when the injector is created, so Marathon's apps and events are there from the start.
        bind(MarathonAppCache.class).toProvider(MarathonAppCacheProvider.class).asEagerSingleton();
        serve("/marathon/callback").with(CallbackServlet.class);
    }

    /**
     * Builds the app cache, loads a client for every app and subscribes this host to Marathon's
     * events until the JVM shuts down.
     */
    private static class MarathonAppCacheProvider implements Provider<MarathonAppCache> {

        private static final Logger LOG = LoggerFactory.getLogger(MarathonAppCacheProvider.class);

        private final MarathonHost host;
        private final GozerMarathonConfig config;

        @Inject
        public MarathonAppCacheProvider(MarathonHost host, GozerMarathonConfig config) {
            this.host = host;
            this.config = config;
        }

        @Override
        public MarathonAppCache get() {
            // Any failure is wrapped as RuntimeException, which makes injector creation fail.
            try {
                final MarathonAppCache appCache = new MarathonAppCache(host, config);
                // The cache is filled before the callback is registered. If populate throws,
                // nothing is registered and no hook is added.
                appCache.populate();
                host.registerCallback();
                // The hook runs at JVM exit, not when Jetty stops. A failing deleteCallback is
                // logged and dropped.
                Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                    try {
                        host.deleteCallback();
                    } catch (Exception e) {
                        LOG.error("cannot delete the Marathon callback", e);
                    }
                }));
                // Returned only after population, registration and the hook have all succeeded.
                return appCache;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
