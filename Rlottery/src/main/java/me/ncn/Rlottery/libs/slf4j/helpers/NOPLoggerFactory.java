package me.ncn.Rlottery.libs.slf4j.helpers;

import me.ncn.Rlottery.libs.slf4j.ILoggerFactory;
import me.ncn.Rlottery.libs.slf4j.Logger;

/**
 * <code>NOPLoggerFactory</code> is an trivial implementation of {@link ILoggerFactory}
 * which always returns the unique instance of {@link NOPLogger}.
 */
public class NOPLoggerFactory implements ILoggerFactory {

  public NOPLoggerFactory() {
		// nothing to do
  }

  /* (non-Javadoc)
   * @see me.ncn.Rlottery.libs.slf4j.ILoggerFactory#getLogger(java.lang.String)
   */
  public Logger getLogger(String name) {
    // The name is ignored; every call returns the same shared no-op logger instance.
    return NOPLogger.NOP_LOGGER;
  }
}
