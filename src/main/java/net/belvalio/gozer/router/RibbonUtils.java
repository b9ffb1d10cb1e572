package net.belvalio.gozer.router;

import com.google.inject.Inject;
import com.netflix.ribbon.transport.netty.http.LoadBalancingHttpClient;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.http.HttpMethod;
import io.reactivex.netty.protocol.http.client.HttpClientRequest;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

public class RibbonUtils {

    private final LoadBalancingHttpClient<ByteBuf, ByteBuf> client;

    @Inject
    public RibbonUtils(LoadBalancingHttpClient<ByteBuf, ByteBuf> client) {
        this.client = client;
    }

    /**
     * A request without a method is treated as GET; any other name is passed to HttpMethod.valueOf
     * as it is.
     */
    public HttpMethod getVerb(HttpServletRequest request) {

        String method = request.getMethod();
        if (method == null) return HttpMethod.GET;

        return HttpMethod.valueOf(method);
    }

    /**
     * Turns the asynchronous client call into a blocking one: the calling thread waits on the
     * latch until the content completes or the request fails.
     */
    public SimpleRibbonResponse simpleRequest(HttpClientRequest<ByteBuf> request)  {
        CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the lambda hand the result back, and counting the latch down
        // after the write makes it visible to the waiting thread.
        final SimpleRibbonResponse[] rtn = new SimpleRibbonResponse[1];

        client.submit(request).subscribe(response -> {
            // The latch opens when the content completes, also for an empty body.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            response.getContent().subscribe(content -> {
                byte[] bytes = new byte[content.readableBytes()];
                content.readBytes(bytes);
                body.writeBytes(bytes);
            }, e -> latch.countDown(), () -> {
                rtn[0] = new SimpleRibbonResponse(response.getStatus().code(), body.toByteArray());
                latch.countDown();
            });
        }, e -> latch.countDown());

        // If the request fails, or the wait ends through interruption or timeout, rtn[0] is still
        // null and null is returned.
        try {
            latch.await(5, TimeUnit.DAYS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return rtn[0];
    }
}
