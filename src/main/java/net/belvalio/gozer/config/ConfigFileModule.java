/*
 * Binds one Typesafe Config per injector. ConfigFactory.load caches its result, so TestGateway
 * clears that cache whenever it changes config.file.
 */
package net.belvalio.gozer.config;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

/**
 * Provides the application config: reference.conf, overridden by a file named with
 * -Dconfig.file and by system properties.
 */
public class ConfigFileModule extends AbstractModule {

    @Provides
    @Singleton
    Config provideConfig() {
        return ConfigFactory.load();
    }
}
