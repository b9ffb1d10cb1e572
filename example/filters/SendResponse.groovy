import com.google.inject.Inject
import net.belvalio.gozer.FilterType
import net.belvalio.gozer.GozerFilter
import net.belvalio.gozer.config.GozerCoreConfig

/**
 * Writes the routed status and body to the caller.
 */
class SendResponse extends GozerFilter {

    @Inject
    SendResponse(GozerCoreConfig config) {
        super(config)
    }

    FilterType filterType() { FilterType.POST }

    int filterOrder() { 100 }

    boolean shouldFilter() { ctx.responseBody != null }

    Object runFilter() {
        ctx.response.status = ctx.responseStatusCode
        ctx.response.writer.print(ctx.responseBody)
        null
    }
}
