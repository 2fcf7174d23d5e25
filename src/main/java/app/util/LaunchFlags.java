package app.util;

/**
 * Process-wide flag holder; values live only in memory and reset when the process restarts.
 */
public class LaunchFlags {

  public static LaunchFlags instance;

  public boolean firstFlag = false;
  public boolean secondFlag = false;
  public boolean thirdFlag = false;
  public boolean debug = firstFlag, debugEnabled = firstFlag, debugLogging = firstFlag, debugLoggingEnabled = firstFlag;
  public boolean warn = secondFlag, warningLogsEnabled = secondFlag;
  public boolean error = thirdFlag, errorEnabled = thirdFlag, errorLogging = thirdFlag, errorLoggingEnabled = thirdFlag;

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
