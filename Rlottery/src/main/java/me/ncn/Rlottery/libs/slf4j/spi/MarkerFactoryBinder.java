package me.ncn.Rlottery.libs.slf4j.spi;

import me.ncn.Rlottery.libs.slf4j.IMarkerFactory;

/**
 * The binding between {@link me.ncn.Rlottery.libs.slf4j.MarkerFactory} and actual {@link IMarkerFactory}
 * instances is accomplished through an implementation of this interface.
 *
 */
public interface MarkerFactoryBinder {

  /**
   * @return The instance of {@link IMarkerFactory} that {@link me.ncn.Rlottery.libs.slf4j.MarkerFactory}
   * class should bind to.
   */
  public IMarkerFactory getMarkerFactory();

  /**
   * The String form of the {@link IMarkerFactory} object that this
   * binder is intended to return.
   *
   * <p>This method allows the developer to interrogate this binder's
   * intention which may be different from the {@link IMarkerFactory}
   * instance it is able to yield.
   *
   * @return the class name of the intended
   * {@link IMarkerFactory} instance
   */
  public String getMarkerFactoryClassStr();
}
