package app.util;

/**
 * Process-wide flag holder; values live only in memory and reset when the process restarts.
 */
public class LaunchFlags {

  public static LaunchFlags instance;

  public boolean firstFlag = false;
  public boolean secondFlag = false;
  public boolean thirdFlag = false;

  /**
   * Lazy creation is synchronized so concurrent first calls share one instance.
   */
  public static synchronized LaunchFlags getInstance() {
    if (LaunchFlags.instance == null) {
      LaunchFlags.instance = new LaunchFlags();
    }
    return LaunchFlags.instance;
  }
}
