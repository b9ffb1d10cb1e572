/*
 * Checks FilterLoader.putFilter against the FilterRegistry taken from the same injector. JUnit
 * builds a new test instance, and so a new injector, for every test method. putFilter gives true
 * when it compiled and registered a class, and false for an unchanged file or one holding only an
 * abstract class.
 */
package net.belvalio.gozer;

import static net.belvalio.gozer.TestGateway.groovyFilter;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.belvalio.gozer.config.ConfigFileModule;
import net.belvalio.gozer.filters.FilterRegistry;
import net.belvalio.gozer.groovy.GroovyCompilerModule;
import net.belvalio.gozer.metrics.MetricsModule;
import net.belvalio.gozer.module.GozerModule;

import org.junit.jupiter.api.Test;

class FilterLoaderTest {

    final Injector injector = Guice.createInjector(new ConfigFileModule(), new MetricsModule(),
        new GozerModule(), new GroovyCompilerModule());
    final FilterLoader loader = injector.getInstance(FilterLoader.class);
    final FilterRegistry registry = injector.getInstance(FilterRegistry.class);

    @Test
    void compilesNewAndChangedFilesOnly() throws Exception {
        File file = Files.createTempDirectory("filters").resolve("Loaded.groovy").toFile();
        Files.writeString(file.toPath(), groovyFilter("Loaded", FilterType.ROUTE, 5, ""));
        assertTrue(loader.putFilter(file));
        assertEquals(List.of(5), orders());

        // Same file and same timestamp, so nothing is recompiled.
        assertFalse(loader.putFilter(file));

        Files.writeString(file.toPath(), groovyFilter("Loaded", FilterType.ROUTE, 6, ""));
        // The timestamp moves 2 s ahead so that it differs from the first write even on a file
        // system that stores times in coarse steps; a rewrite within the same step could otherwise
        // keep the old time.
        file.setLastModified(file.lastModified() + 2000);
        assertTrue(loader.putFilter(file));
        // Exactly one ROUTE filter, with order 6, shows that the recompiled Loaded replaced the
        // old class instead of being added next to it.
        assertEquals(List.of(6), orders());
    }

    @Test
    void doesNotRegisterAnAbstractClass() throws Exception {
        File file = Files.createTempDirectory("filters").resolve("Base.groovy").toFile();
        // The constructor takes GozerCoreConfig and passes it to GozerFilter's constructor, as
        // every filter here does.
        Files.writeString(file.toPath(), "abstract class Base extends net.belvalio.gozer.GozerFilter {\n"
            + "    Base(net.belvalio.gozer.config.GozerCoreConfig config) { super(config) }\n}\n");
        // Sizes are compared rather than checked for emptiness, so the test asserts only that this
        // load added nothing.
        int size = registry.size();
        assertFalse(loader.putFilter(file));
        assertEquals(size, registry.size());
    }

    private List<Integer> orders() throws Exception {
        FilterFactory factory = injector.getInstance(FilterFactory.class);
        // The registry holds classes, so each class is built through FilterFactory before
        // filterOrder can be read.
        return registry.getByFilterType(FilterType.ROUTE).stream()
            .map(filter -> factory.newInstance(filter).filterOrder()).toList();
    }
}
