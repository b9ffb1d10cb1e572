import com.google.inject.Inject
import net.belvalio.gozer.FilterType
import net.belvalio.gozer.GozerFilter
import net.belvalio.gozer.config.GozerCoreConfig

/**
 * Answers a failed request with the status code and message of its GozerException.
 */
class SendError extends GozerFilter {

    @Inject
    SendError(GozerCoreConfig config) {
        super(config)
    }

    FilterType filterType() { FilterType.ERROR }

    int filterOrder() { 10 }

    boolean shouldFilter() { ctx.throwable != null }

    Object runFilter() {
        ctx.response.status = ctx.throwable.statusCode
        ctx.response.writer.print(ctx.throwable.message)
        null
    }
}
