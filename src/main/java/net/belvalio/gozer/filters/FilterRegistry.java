/*
 * Contract for storing filter classes by key and listing them by FilterType, with a per-type
 * lookup that may throw and a rebuildByTypeIndex operation to refresh that lookup.
 */
package net.belvalio.gozer.filters;

import java.util.Collection;
import java.util.List;

import net.belvalio.gozer.FilterType;
import net.belvalio.gozer.IGozerFilter;

public interface FilterRegistry {
    Class<? extends IGozerFilter> remove(String key);

    Class<? extends IGozerFilter> get(String key);

    void put(String key, Class<? extends IGozerFilter> filter);

    int size();

    Collection<Class<? extends IGozerFilter>> getAllFilters();

    List<Class<? extends IGozerFilter>> getByFilterType(FilterType filterType) throws Exception;

    void rebuildByTypeIndex(FilterType filterType);
}
