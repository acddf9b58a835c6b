package me.ncn.Rlottery.libs.slf4j;

/**
 * <p>Factory for {@link Logger} instances.
 *
 * <p>See also {@link me.ncn.Rlottery.libs.slf4j.IMarkerFactory} to create new <code>Marker</code> instances.
 *
 */
public interface ILoggerFactory { 

  /**
   * Return an appropriate {@link Logger} instance as specified
   * by the <code>name</code> parameter.
   * <p>
   * Null values are not allowed for the argument <code>name</code>.
   *
   * @param name the name of the {@link Logger} to return
   * @return a {@link Logger} instance
   */
  public Logger getLogger(String name);
}
