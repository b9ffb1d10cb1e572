/*
 * Wires the gateway core into a servlet injector: every request passes through
 * ContextLifecycleFilter into GozerServlet, and the filter machinery is bound as eager singletons.
 * The filter registry comes pre-filled with debug filters, and FilterFileManager comes from a
 * provider that starts its poller before handing it out.
 */
package net.belvalio.gozer.module;

import com.google.inject.Inject;
import com.google.inject.Provides;
import com.google.inject.servlet.ServletModule;

import java.io.FilenameFilter;

import javax.inject.Provider;
import javax.inject.Singleton;

import net.belvalio.gozer.DefaultFilterFactory;
import net.belvalio.gozer.FilterFactory;
import net.belvalio.gozer.FilterFileManager;
import net.belvalio.gozer.FilterLoader;
import net.belvalio.gozer.FilterProcessor;
import net.belvalio.gozer.config.DefaultGozerCoreConfig;
import net.belvalio.gozer.config.GozerCoreConfig;
import net.belvalio.gozer.context.ContextLifecycleFilter;
import net.belvalio.gozer.filters.DebugFilter;
import net.belvalio.gozer.filters.DefaultFilterRegistry;
import net.belvalio.gozer.filters.FilterRegistry;
import net.belvalio.gozer.http.GozerServlet;

public class GozerModule extends ServletModule {

    @Override
    protected void configureServlets() {
        // Eager singletons are built when the injector is created, so a failing constructor stops
        // startup rather than the first request.
        bind(GozerServlet.class).asEagerSingleton();
        bind(ContextLifecycleFilter.class).asEagerSingleton();
        bind(FilterFactory.class).to(DefaultFilterFactory.class).asEagerSingleton();
        bind(FilterLoader.class).asEagerSingleton();
        bind(FilterProcessor.class).asEagerSingleton();
        // Built through FilterFileManagerProvider so the poller runs as soon as the singleton
        // exists.
        bind(FilterFileManager.class).toProvider(FilterFileManagerProvider.class).asEagerSingleton();
        bind(GozerCoreConfig.class).to(DefaultGozerCoreConfig.class).asEagerSingleton();

        // Both patterns match every path, so each request reaches GozerServlet after
        // ContextLifecycleFilter.
        serve("/*").with(GozerServlet.class);
        filter("/*").through(ContextLifecycleFilter.class);
    }

    @Provides
    @Singleton
    FilterRegistry provideFilterRegistry(FilterFactory filterFactory) {
        FilterRegistry registry = new DefaultFilterRegistry(filterFactory);
        // FilterRegistry is a singleton, so later put calls, such as the one in Main, add to this
        // same instance.
        registry.put("DefaultDebugFilter", DebugFilter.class);
        registry.put("DefaultDebugFilterStats", DebugFilter.DebugStatus.class);

        return registry;
    }

    private static class FilterFileManagerProvider implements Provider<FilterFileManager> {


        private final FilterLoader filterLoader;
        private final FilenameFilter filenameFilter;
        private final GozerCoreConfig config;

        @Inject
        public FilterFileManagerProvider(FilterLoader filterLoader, FilenameFilter filenameFilter, GozerCoreConfig config) {
            this.filenameFilter = filenameFilter;
            this.filterLoader = filterLoader;
            this.config = config;
        }

        @Override
        public FilterFileManager get() {
            try {
                final FilterFileManager filterFileManager = new FilterFileManager(filterLoader, filenameFilter, config);
                filterFileManager.startPoller();

                return filterFileManager;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

}
