/*
 * Reads the Marathon host and the refresh interval from a Typesafe Config, checking at
 * construction that the gozer-marathon section matches the reference configuration.
 */
package net.belvalio.gozer.marathon;

import com.google.inject.Inject;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.util.concurrent.TimeUnit;

public class DefaultMarathonConfig implements GozerMarathonConfig {

    private static final String MARATHON_HOST_KEY = "gozer-marathon.host";
    private static final String MARATHON_APP_REFRESH_KEY = "gozer-marathon.refresh-interval";

    private final Config config;


    @Inject
    public DefaultMarathonConfig(final Config conf) {
        this.config = conf;
        // checkValid throws ConfigException when keys under gozer-marathon are missing or have the
        // wrong type, so bad config fails as soon as this object is built.
        conf.checkValid(ConfigFactory.defaultReference(), "gozer-marathon");
    }

    @Override
    public String getMarathonHost() {
        return config.getString(MARATHON_HOST_KEY);
    }

    /**
     * A configured duration such as 30s is returned as 30000.
     */
    @Override
    public long getRefreshInterval() {
        // interval in milliseconds
        return config.getDuration(MARATHON_APP_REFRESH_KEY, TimeUnit.MILLISECONDS);
    }


}
