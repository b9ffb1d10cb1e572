/*
 * Provides one shared load-balancing Ribbon HTTP client and the RibbonUtils wrapper built on it.
 */
package net.belvalio.gozer.router;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.netflix.ribbon.transport.netty.RibbonTransport;
import com.netflix.ribbon.transport.netty.http.LoadBalancingHttpClient;

import io.netty.buffer.ByteBuf;

public class RibbonRouterModule extends AbstractModule {

    @Override
    protected void configure() {

    }


    @Provides
    @Singleton
    LoadBalancingHttpClient<ByteBuf, ByteBuf> provideClient() {
        return RibbonTransport.newHttpClient();
    }

    /**
     * Receives the singleton client provided above.
     */
    @Provides
    @Singleton
    RibbonUtils provideUtils(LoadBalancingHttpClient<ByteBuf, ByteBuf> client) {
        return new RibbonUtils(client);
    }
}
