/*
 * Builds DefaultGozerCoreConfig from parsed text layered over reference.conf, leaving out system
 * properties and config.file, so only the test's line and the defaults count.
 */
package net.belvalio.gozer.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigException;
import com.typesafe.config.ConfigFactory;

import org.junit.jupiter.api.Test;

class DefaultGozerCoreConfigTest {

    static Config parse(String text) {
        return ConfigFactory.parseString(text).withFallback(ConfigFactory.defaultReference());
    }

    @Test
    void readsTheTimeoutWithItsUnit() {
        // "2s" is read as 2000, so getFilterTimeout is in milliseconds.
        assertEquals(2000, new DefaultGozerCoreConfig(parse("gozer-core.filter.timeout = 2s")).getFilterTimeout());
    }

    @Test
    void failsAtConstructionOnAWrongType() {
        // A bare string where a list is expected fails in the constructor, before any getter is
        // called.
        assertThrows(ConfigException.ValidationFailed.class,
            () -> new DefaultGozerCoreConfig(parse("gozer-core.route.dir.location = filters")));
    }
}
