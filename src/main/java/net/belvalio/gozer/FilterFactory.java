package net.belvalio.gozer;

/**
 * Creates new instance of filter class
 */
public interface FilterFactory {

  /**
   * Creates new instance of given class using injector.
   *
   * @param clazz Filter class to be instantiated
   * @return New instance of given class
   */
  IGozerFilter newInstance(Class<? extends IGozerFilter> clazz);
}
