/*
 * Keeps one load-balancing HTTP client per Marathon app id, built from the app's tasks as fetched
 * through MarathonHost. A client is loaded on the first get. Once it is older than the configured
 * interval, it is rebuilt in the background on the next access while the old one keeps serving.
 * removeClient and refreshClient let the callback servlet drop or rebuild entries as Marathon
 * reports changes, and populate warms the cache for every known app.
 */
package net.belvalio.gozer.marathon;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.inject.Inject;
import com.netflix.loadbalancer.LoadBalancerBuilder;
import com.netflix.loadbalancer.Server;
import com.netflix.ribbon.transport.netty.RibbonTransport;
import com.netflix.ribbon.transport.netty.http.LoadBalancingHttpClient;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.belvalio.gozer.marathon.model.v2.App;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads LoadBalancingHttpClient objects from the Marathon API
 */
public class MarathonAppCache {

    private final static Logger logger = LoggerFactory.getLogger(MarathonAppCache.class);
    private final MarathonHost client;

    private final LoadingCache<String, LoadBalancingHttpClient<ByteBuf, ByteBuf>> appClients;

    @Inject
    public MarathonAppCache(final MarathonHost client, final GozerMarathonConfig conf) {
        this.client = client;
        this.appClients = CacheBuilder.newBuilder().
                refreshAfterWrite(conf.getRefreshInterval(), TimeUnit.MILLISECONDS).
                build(new CacheLoader<String, LoadBalancingHttpClient<ByteBuf, ByteBuf>>() {

                    // Ten threads, shared by all background reloads of this cache.
                    final ListeningExecutorService refresh = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(10));

                    @Override
                    public LoadBalancingHttpClient<ByteBuf, ByteBuf> load(String key) throws Exception {
                        App app = client.getApp(key);
                        // Each task becomes one server at its host and first port; a task with an
                        // empty port list makes the load fail with IndexOutOfBoundsException.
                        List<Server> servers = app.getTasks().stream().
                                map(task -> new Server(task.getHost(), task.getPorts().get(0))).
                                collect(Collectors.toList());

                        // The server list is fixed, so task changes reach a client only when its
                        // entry is reloaded or invalidated.
                        return RibbonTransport.newHttpClient(
                                LoadBalancerBuilder.newBuilder().
                                        buildFixedServerListLoadBalancer(
                                                servers
                                        )
                        );
                    }

                    @Override
                    public ListenableFuture<LoadBalancingHttpClient<ByteBuf, ByteBuf>> reload(final String key, final LoadBalancingHttpClient<ByteBuf, ByteBuf> prevClient) {
                        // Runs load on the pool instead of the caller's thread. prevClient goes
                        // unused, and the cache keeps returning the old client until the new one
                        // is ready, or for good if the reload fails.
                        return refresh.submit(() -> load(key));
                    }

                });
    }

    /**
     * Get the appropriate app client or loads from Marathon if not.
     *
     * @param app
     * @return
     * @throws ExecutionException
     */
    public LoadBalancingHttpClient<ByteBuf, ByteBuf> getClient(String app) throws ExecutionException {
        // Blocks to load on a miss; checked loader failures arrive as ExecutionException.
        return appClients.get(app);
    }

    /**
     * This is intended to be hooked into the Marathon event stream in order to update the client cache
     * when an App has new tasks associated with it.
     *
     * @param app
     */
    public void removeClient(String app) {
        // The next getClient for this id then builds a fresh client on the calling thread.
        appClients.invalidate(app);
    }

    public void refreshClient(String app) {
        logger.info("Refreshing app {}", app);
        // For a cached id this starts a reload on the pool and returns at once, while the old
        // client keeps serving.
        appClients.refresh(app);
    }

    /**
     * Load up apps that exist but don't yet have LoadBalancingHttpClients.
     */
    public void populate() throws Exception {
        // Stops at the first app whose client cannot be built; clients loaded before that stay
        // cached.
        List<App> apps = client.getAllApps();
        for (App app : apps) {
            appClients.get(app.getId());
        }
    }

}
