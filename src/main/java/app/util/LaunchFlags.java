/*
 * Lazily created singleton of logging switches, all false by default.
 */
package app.util;

public class LaunchFlags {

  public static LaunchFlags instance;

  public boolean debugLoggingEnabled = false;
  public boolean warningLogsEnabled = false;
  public boolean errorLoggingEnabled = false;
  /**
   * These aliases copy the values at construction only, so later changes to the three main flags
   * do not reach them.
   */
  public boolean debug = debugLoggingEnabled, debugEnabled = debugLoggingEnabled, debugLogging = debugLoggingEnabled;
  public boolean warn = warningLogsEnabled;
  public boolean error = errorLoggingEnabled, errorEnabled = errorLoggingEnabled, errorLogging = errorLoggingEnabled;

  public static synchronized LaunchFlags getInstance() {
    if (LaunchFlags.instance == null) {
      LaunchFlags.instance = new LaunchFlags();
    }
    return LaunchFlags.instance;
  }
}
