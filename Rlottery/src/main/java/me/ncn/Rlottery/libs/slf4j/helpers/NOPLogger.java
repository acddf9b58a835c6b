package me.ncn.Rlottery.libs.slf4j.helpers;

import me.ncn.Rlottery.libs.slf4j.Logger;

/**
 * A {@link Logger} that does nothing. {@link NOPLoggerFactory} hands out the one shared
 * instance.
 */
public class NOPLogger implements Logger {

  /**
   * The shared instance returned for every logger name.
   */
  public static final NOPLogger NOP_LOGGER = new NOPLogger();

  /**
   * Use {@link #NOP_LOGGER}; a logger that does nothing needs no second instance.
   */
  protected NOPLogger() {
  }
}
