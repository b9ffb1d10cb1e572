/*
 * Compiles a filter file into a class and registers it in the FilterRegistry under a key built
 * from the file's path, unless the class is abstract. A map of file modification times decides
 * staleness: when the stored time differs from the file's current one, the registry entry is
 * removed so the lookup misses and the file is compiled again. The FilterFactory creates one
 * instance only to read its filter type. If a list for that type already exists, the registry's
 * by-type index for that type is rebuilt before the new class is put.
 */
package net.belvalio.gozer;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import net.belvalio.gozer.filters.FilterRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compiles filter files and registers them, reloading a filter when its file has changed.
 */

public class FilterLoader {

  private final static Logger LOG = LoggerFactory.getLogger(FilterLoader.class);

  /**
   * Holds each registry key's lastModified value as recorded when the file was last registered; a
   * missing key means this loader has never registered that file.
   */
  private final ConcurrentHashMap<String, Long> filterClassLastModified = new ConcurrentHashMap<>();
  private final FilterRegistry filterRegistry;
  private final FilterFactory filterFactory;
  private final DynamicCodeCompiler compiler;

  @Inject
  public FilterLoader(FilterRegistry filterRegistry, FilterFactory filterFactory,
    DynamicCodeCompiler compiler) {
    this.filterRegistry = filterRegistry;
    this.filterFactory = filterFactory;
    this.compiler = compiler;
  }

  public boolean putFilter(File file) throws Exception {
    // Registry key is the absolute path followed by the file name again, e.g. "/f/A.groovy" gives
    // "/f/A.groovyA.groovy". The put below must build the same key.
    String sName = file.getAbsolutePath() + file.getName();
    // Only a file seen before whose timestamp has changed is evicted; a first-time file skips this
    // and is compiled below because the registry lookup returns null.
    if (filterClassLastModified.get(sName) != null && (file.lastModified() !=
      filterClassLastModified.get(sName))) {
      LOG.debug("reloading filter " + sName);
      filterRegistry.remove(sName);
    }
    Class<? extends IGozerFilter> filter = filterRegistry.get(sName);
    if (filter == null) {
      Class<? extends IGozerFilter> clazz = compiler.compile(file);
      // Abstract classes are neither registered nor timestamped, so they are compiled again on
      // every call and the method returns false.
      if (! Modifier.isAbstract(clazz.getModifiers())) {
        IGozerFilter filterInst = filterFactory.newInstance(clazz);
        List<Class<? extends IGozerFilter>> list = filterRegistry
          .getByFilterType(filterInst.filterType());
        if (list != null) {
            filterRegistry.rebuildByTypeIndex(filterInst.filterType());
        }
        filterRegistry.put(file.getAbsolutePath() + file.getName(), clazz);
        filterClassLastModified.put(sName, file.lastModified());
        return true;
      }
    }
    // Also reached when the file is unchanged and its class is already registered.
    return false;
  }
}
