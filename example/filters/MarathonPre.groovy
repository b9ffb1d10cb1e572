import com.google.inject.Inject
import net.belvalio.gozer.FilterType
import net.belvalio.gozer.GozerFilter
import net.belvalio.gozer.config.GozerCoreConfig
import net.belvalio.gozer.marathon.GozerMarathonConfig

/**
 * A request under /apps/<app>/... goes to that Marathon app; any other one to Marathon itself.
 */
class MarathonPre extends GozerFilter {

    private final String marathonHost

    @Inject
    MarathonPre(GozerMarathonConfig marathonConfig, GozerCoreConfig config) {
        super(config)
        this.marathonHost = marathonConfig.marathonHost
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
            ctx.originHost = 'http://' + marathonHost
        }
        null
    }
}
