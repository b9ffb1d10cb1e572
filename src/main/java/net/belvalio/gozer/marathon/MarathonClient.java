/*
 * Sends one request to a Marathon app through its cached load-balancing client and waits for the
 * full response. The RxNetty callbacks copy each content chunk into a buffer. On completion they
 * store the status and body in a one-slot array, which the waiting thread then returns.
 */
package net.belvalio.gozer.marathon;

import com.google.inject.Inject;
import com.netflix.ribbon.transport.netty.http.LoadBalancingHttpClient;

import io.netty.buffer.ByteBuf;
import io.reactivex.netty.protocol.http.client.HttpClientRequest;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.belvalio.gozer.exception.GozerException;
import net.belvalio.gozer.monitoring.Counter;
import net.belvalio.gozer.router.SimpleRibbonResponse;

public class MarathonClient {

    private final MarathonAppCache marathonAppCache;
    private final Counter counter;

    @Inject
    public MarathonClient(final MarathonAppCache marathonAppCache, final Counter counter) {
        this.marathonAppCache = marathonAppCache;
        this.counter = counter;
    }

    /**
     * @param appName
     * @param req
     * @return
     * @throws Exception
     */
    public SimpleRibbonResponse makeRequest(final String appName, final HttpClientRequest<ByteBuf> req) throws Exception {
        // The calling thread blocks on this latch, which is released by completion or by an error.
        final CountDownLatch latch = new CountDownLatch(1);
        LoadBalancingHttpClient<ByteBuf, ByteBuf> client = marathonAppCache.getClient(appName);
        // A one-element array lets the callbacks hand the result back to this thread.
        final SimpleRibbonResponse[] response = new SimpleRibbonResponse[1];
        if (client != null) {
            client.submit(req).subscribe((c) -> {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                c.getContent().subscribe((b) -> {
                    byte[] bytes = new byte[b.readableBytes()];
                    b.readBytes(bytes);
                    body.writeBytes(bytes);
                }, (e) -> latch.countDown(), () -> {
                    response[0] = new SimpleRibbonResponse(c.getStatus().code(), body.toByteArray());
                    latch.countDown();
                });
            }, (e) -> latch.countDown());
            // Waits at most five days; the result of await is not checked, so an expired wait also
            // returns null.
            latch.await(5, TimeUnit.DAYS);
        } else {
            throw new GozerException(appName + " app not found", 500, "App not found", counter);
        }
        return response[0];
    }

}
