package me.ncn.Rlottery.libs.slf4j;

/**
 * The logger type handed out by {@link ILoggerFactory}. Nothing in this plugin logs through it;
 * it exists so the relocated factory and binder types compile.
 */
public interface Logger {
}
