package me.ncn.Rlottery.libs.slf4j.spi;

import me.ncn.Rlottery.libs.slf4j.ILoggerFactory;

/**
 * The binding of {@link LoggerFactory} class with an actual instance of
 * {@link ILoggerFactory} is performed using information returned by this
 * class.
 *
 */
public interface LoggerFactoryBinder {

  /**
   * Return the instance of {@link ILoggerFactory} that 
   * {@link LoggerFactory} class should bind to.
   * @return the instance of {@link ILoggerFactory} that 
   * {@link LoggerFactory} class should bind to.
   */
  public ILoggerFactory getLoggerFactory();

  /**
   * The String form of the {@link ILoggerFactory} object that this 
   * <code>LoggerFactoryBinder</code> instance is intended to return. 
   * 
   * <p>This method allows the developer to interrogate this binder's   
   * intention which may be different from the {@link ILoggerFactory} instance 
   * it is able to yield.
   * 
   *    
   * @return the class name of the intended {@link ILoggerFactory} instance
   */
  public String getLoggerFactoryClassStr();
}
