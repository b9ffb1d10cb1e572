import com.google.inject.Inject
import net.belvalio.gozer.FilterType
import net.belvalio.gozer.GozerFilter
import net.belvalio.gozer.config.GozerCoreConfig

/**
 * A request under /apps/<app>/... goes to that Marathon app; any other one to the origin host.
 */
class MarathonPre extends GozerFilter {

    @Inject
    MarathonPre(GozerCoreConfig config) {
        super(config)
    }

    FilterType filterType() { FilterType.PRE }

    int filterOrder() { 10 }

    boolean shouldFilter() { true }

    Object runFilter() {
        def matcher = ctx.request.requestURI =~ '^/apps/([^/]+)(/.*)?$'
        if (matcher.matches()) {
            ctx.marathonRequest = true
            // Marathon's ids and events carry a leading slash
            ctx.marathonApp = '/' + matcher.group(1)
            ctx.marathonPath = matcher.group(2) ?: '/'
        } else {
            ctx.originHost = 'http://localhost:8080'
        }
        null
    }
}
