/*
 * Creates filters by asking the Guice injector for an instance of the requested class, so filter
 * constructors can receive injected dependencies such as the core config.
 */
package net.belvalio.gozer;

import com.google.inject.Inject;
import com.google.inject.Injector;

public class DefaultFilterFactory implements FilterFactory {

  private final Injector injector;

  @Inject
  public DefaultFilterFactory(Injector injector) {
    this.injector = injector;
  }

  @Override
  public IGozerFilter newInstance(Class<? extends IGozerFilter> clazz) {
    return injector.getInstance(clazz);
  }
}
