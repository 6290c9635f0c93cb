/*
 * Wraps android.util.Log with the same static method names, and each call forwards only when the
 * LOG constant is true. With LOG false, every call here does nothing.
 */
package misavia.com.aeps_lib;

public class Log {

  /**
   * A compile-time constant, so each if (LOG) branch can be removed by the compiler when false;
   * set it to true to forward messages to android.util.Log.
   */
  private final static boolean LOG = false;

  public static void i(final String tag, final String string) {
    if (LOG) {
      android.util.Log.i(tag, string);
    }
  }

  public static void e(final String tag, final String string) {
    if(LOG) {
      android.util.Log.e(tag, string);
    }
  }

  public static void e(final String tag, final String string, final Throwable throwable) {
    if(LOG) {
      android.util.Log.e(tag, string, throwable);
    }
  }

  public static void d(final String tag, final String string) {
    if (LOG) {
      android.util.Log.d(tag, string);
    }
  }

  public static void v(final String tag, final String string) {
    if (LOG) {
      android.util.Log.v(tag, string);
    }
  }

  public static void w(final String tag, final String string) {
    if (LOG) {
      android.util.Log.w(tag, string);
    }
  }

  public static void wtf(final String tag, final String string) {
    if (LOG) {
      android.util.Log.wtf(tag, string);
    }
  }

}
