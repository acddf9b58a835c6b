package me.ncn.Rlottery.libs.slf4j;

/**
 * The factory type returned by {@link me.ncn.Rlottery.libs.slf4j.spi.MarkerFactoryBinder}. No
 * markers are created in this plugin, so it declares nothing.
 */
public interface IMarkerFactory {
}
