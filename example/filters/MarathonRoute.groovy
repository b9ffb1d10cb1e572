import com.google.inject.Inject
import io.reactivex.netty.protocol.http.client.HttpClientRequest
import net.belvalio.gozer.FilterType
import net.belvalio.gozer.GozerFilter
import net.belvalio.gozer.config.GozerCoreConfig
import net.belvalio.gozer.marathon.MarathonClient
import net.belvalio.gozer.router.RibbonUtils

/**
 * Sends a Marathon request to one of the app's tasks.
 */
class MarathonRoute extends GozerFilter {

    private final RibbonUtils utils
    private final MarathonClient client

    @Inject
    MarathonRoute(RibbonUtils utils, MarathonClient client, GozerCoreConfig config) {
        super(config)
        this.utils = utils
        this.client = client
    }

    FilterType filterType() { FilterType.ROUTE }

    int filterOrder() { 100 }

    boolean shouldFilter() { ctx.isMarathonRequest() && ctx.sendZuulResponse() }

    Object runFilter() {
        def request = HttpClientRequest.create(utils.getVerb(ctx.request), ctx.marathonPath)
        def response = client.makeRequest(ctx.marathonApp, request)
        ctx.setResponseStatusCode(response.statusCode)
        ctx.setResponseBody(new String(response.content))
        null
    }
}
