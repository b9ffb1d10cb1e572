/*
 * Tests FilterProcessor with three Java filters that the constructor registers directly under keys
 * of its own. The filters report their runs into the static list ran, which the tests that read it
 * clear first.
 */
package net.belvalio.gozer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.List;

import net.belvalio.gozer.config.ConfigFileModule;
import net.belvalio.gozer.config.GozerCoreConfig;
import net.belvalio.gozer.context.RequestContext;
import net.belvalio.gozer.exception.GozerException;
import net.belvalio.gozer.filters.FilterRegistry;
import net.belvalio.gozer.groovy.GroovyCompilerModule;
import net.belvalio.gozer.metrics.MetricsModule;
import net.belvalio.gozer.module.GozerModule;

import org.junit.jupiter.api.Test;

class FilterProcessorTest {

    /**
     * Static because the injector, not the test, creates the filter instances, so a static list is
     * how they report back.
     */
    static final List<String> ran = new ArrayList<>();

    final Injector injector = Guice.createInjector(new ConfigFileModule(), new MetricsModule(),
        new GozerModule(), new GroovyCompilerModule());
    final FilterProcessor processor = injector.getInstance(FilterProcessor.class);

    /**
     * Runs once per test method, each time against that test's new injector.
     */
    FilterProcessorTest() {
        FilterRegistry registry = injector.getInstance(FilterRegistry.class);
        registry.put("late", Late.class);
        registry.put("early", Early.class);
        registry.put("boom", Boom.class);
    }

    @Test
    void runsFiltersInOrderAndOrsTheirResults() throws Throwable {
        ran.clear();
        // Early returns true and Late returns false, and runFilters gives true. A last-wins rule
        // would give false here, since Late runs last. Boom is an ERROR filter and does not run.
        assertEquals(true, processor.runFilters(FilterType.ROUTE, new RequestContext()));
        // Registration order was late then early, yet the run goes Early then Late, so order comes
        // from filterOrder, 10 before 20.
        assertEquals(List.of("Early", "Late"), ran);
    }

    @Test
    void aThrowingFilterGivesAGozerExceptionAndIsCounted() {
        // Boom's IllegalStateException comes back as a GozerException with status 500.
        GozerException e = assertThrows(GozerException.class,
            () -> processor.processFilter(Boom.class, new RequestContext()));
        assertEquals(500, e.getStatusCode());
        // The counter name holds Boom's simple name and the status 500. A count of exactly 1 needs
        // a MetricRegistry that nothing else has counted into.
        assertEquals(1, injector.getInstance(MetricRegistry.class)
            .counter("GOZER::EXCEPTION:ERROR:Boom:500").getCount());
    }

    @Test
    void errorNeverThrows() {
        ran.clear();
        // Boom is an ERROR filter and throws, so this passes only if error catches the exception
        // itself.
        processor.error(new RequestContext());
        // Boom appearing in ran proves the ERROR phase did run it.
        assertTrue(ran.contains("Boom"));
    }

    /**
     * Base of the other two filters: ROUTE phase, order 10, always runs, and returns true.
     */
    public static class Early extends GozerFilter {

        @Inject
        public Early(GozerCoreConfig config) {
            super(config);
        }

        @Override
        public FilterType filterType() {
            return FilterType.ROUTE;
        }

        @Override
        public int filterOrder() {
            return 10;
        }

        @Override
        public boolean shouldFilter() {
            return true;
        }

        @Override
        public Object runFilter() {
            // getClass() is the runtime class, so subclasses record themselves as Late or Boom.
            ran.add(getClass().getSimpleName());
            return true;
        }
    }

    /**
     * Same phase as Early, a later order, and a false result.
     */
    public static class Late extends Early {

        @Inject
        public Late(GozerCoreConfig config) {
            super(config);
        }

        @Override
        public int filterOrder() {
            return 20;
        }

        @Override
        public Object runFilter() {
            // Records "Late", not "Early", because the name comes from getClass().
            super.runFilter();
            return false;
        }
    }

    /**
     * In the ERROR phase, so a ROUTE run never calls it.
     */
    public static class Boom extends Early {

        @Inject
        public Boom(GozerCoreConfig config) {
            super(config);
        }

        @Override
        public FilterType filterType() {
            return FilterType.ERROR;
        }

        @Override
        public Object runFilter() {
            // The record comes before the throw, so errorNeverThrows can see that Boom ran.
            super.runFilter();
            throw new IllegalStateException("boom");
        }
    }
}
