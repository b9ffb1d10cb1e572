package net.belvalio.gozer.marathon;

import com.google.inject.Singleton;
import com.google.inject.servlet.ServletModule;

/**
 * Marathon wiring: one app cache shared by the callback servlet and MarathonClient.
 */
public class MarathonModule extends ServletModule {

    @Override
    protected void configureServlets() {
        bind(GozerMarathonConfig.class).to(DefaultMarathonConfig.class);
        bind(MarathonAppCache.class).in(Singleton.class);
        serve("/marathon/callback").with(CallbackServlet.class);
    }
}
