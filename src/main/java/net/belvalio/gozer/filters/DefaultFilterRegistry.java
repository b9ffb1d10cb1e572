/*
 * Keeps filter classes under string keys and serves them grouped by FilterType through a lazily
 * built cache. The first lookup for a type creates an instance of every registered class via
 * filterFactory, keeps those that report that type, sorts the instances by their natural ordering
 * and caches the resulting list of classes. put and remove do not touch that cache, so
 * rebuildByTypeIndex must be called for the affected type before changed registrations show up.
 */
package net.belvalio.gozer.filters;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.belvalio.gozer.FilterFactory;
import net.belvalio.gozer.FilterType;
import net.belvalio.gozer.IGozerFilter;

public class DefaultFilterRegistry implements FilterRegistry {

    private final FilterFactory filterFactory;
    private final ConcurrentHashMap<String, Class<? extends IGozerFilter>> filters = new ConcurrentHashMap<>();
    private final LoadingCache<FilterType, List<Class<? extends IGozerFilter>>> hashFiltersByType = CacheBuilder.newBuilder().
            build(
                    new CacheLoader<FilterType, List<Class<? extends IGozerFilter>>>() {
                        @Override
                        public List<Class<? extends IGozerFilter>> load(FilterType filterType) throws Exception {
                            return getAllFilters().stream().
                                    map(filterFactory::newInstance).
                                    filter(filter -> filter.filterType().equals(filterType)).
                                    sorted().
                                    map(f -> f.getClass()).
                                    collect(Collectors.toList());
                        }
                    }
            );

    @Inject
    public DefaultFilterRegistry(FilterFactory filterFactory) {
        this.filterFactory = filterFactory;
    }

    @Override
    public Class<? extends IGozerFilter> remove(final String key) {
        return filters.remove(key);
    }

    @Override
    public Class<? extends IGozerFilter> get(final String key) {
        return filters.get(key);
    }

    @Override
    public void put(final String key, final Class<? extends IGozerFilter> filter) {
        // A second put with a key that already exists is ignored, and the first class stays.
        filters.putIfAbsent(key, filter);
    }

    @Override
    public int size() {
        return filters.size();
    }

    @Override
    public Collection<Class<? extends IGozerFilter>> getAllFilters() {
        // Returns the map's live values view, so it reflects later puts and removes.
        return filters.values();
    }

    @Override
    public List<Class<? extends IGozerFilter>> getByFilterType(final FilterType filterType) throws Exception {
        // Checked exceptions thrown while loading arrive wrapped in ExecutionException.
        return hashFiltersByType.get(filterType);
    }

    @Override
    public void rebuildByTypeIndex(final FilterType filterType) {
        hashFiltersByType.invalidate(filterType);
    }
}
