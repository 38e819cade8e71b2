/*
 * Static helpers that act on a given Activity: they change window flags, the status bar color and
 * the task description, read the package name and version, and show toasts. No state is kept
 * between calls. Window and toast changes are posted with runOnUiThread, so they may take effect
 * after the method returns, while the other methods run on the calling thread. Status bar and task
 * description changes are skipped below Lollipop (API 21).
 */
package de.cyrobex.Mobile;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class AndroidPlatformManager {

  /**
   * Sets the status bar to transparent or opaque.
   * Returns false on API levels below 21, where this is not supported.
   */
  public static boolean setStatusBarTransparent(final Activity qtActivity, final boolean transparent) {
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
       return false;
    }

    // The flag change is only queued on the UI thread here, so true means it was scheduled, not
    // that it has been applied.
    qtActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Window w = qtActivity.getWindow();
        if (transparent) {
          w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
          w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
      }
    });
    return true;
  }

  public static void setKeepScreenOn(final Activity qtActivity, final boolean keepScreenOn) {
    // While this flag is set the window keeps the screen from turning off; clearing it restores
    // the normal timeout.
    qtActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Window w = qtActivity.getWindow();
        if (keepScreenOn) {
          w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
          w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
      }
    });
  }

  public static String appId(final Activity qtActivity) {
    return qtActivity.getApplicationContext().getPackageName();
  }

  public static String appVersion(final Activity qtActivity) {
    try {
      PackageManager packageManager = qtActivity.getPackageManager();
      // If the package is not found, getPackageInfo throws; the catch logs it and the method
      // returns an empty string rather than null.
      PackageInfo pInfo = packageManager.getPackageInfo(qtActivity.getPackageName(), PackageManager.GET_META_DATA);
      return pInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      System.out.println("Exception getting app version string");
    }
    return "";
  }

  public static int buildNumber(final Activity qtActivity) {
    try {
      PackageManager packageManager = qtActivity.getPackageManager();
      PackageInfo pInfo = packageManager.getPackageInfo(qtActivity.getPackageName(), PackageManager.GET_META_DATA);
      // A failed package lookup ends in the return of 0 below.
      return pInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      System.out.println("Exception getting app build number");
    }
    return 0;
  }

  public static int statusBarHeight(final Activity qtActivity) {
    int result = 0;
    // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when no
    // such resource exists, so the result then stays 0.
    int resourceId = qtActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
        // Converts the dimension to whole pixels for this device's screen density.
        result = qtActivity.getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  public static void setStatusBarColor(final Activity qtActivity, final int r, final int g, final int b) {
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
      System.out.println("Setting status bar color is only supported on Android 5 and above");
      return;
    }
    qtActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Window w = qtActivity.getWindow();
        // The window must draw the system bar backgrounds for the status bar color to show, so the
        // flag is added before the color is set.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Each channel is 0 to 255 and alpha is always opaque, e.g. r=255, g=0, b=0 gives
        // 0xFFFF0000.
        w.setStatusBarColor(Color.rgb(r, g, b));
      }
    });
  }

  public static void setTaskDescription(final Activity qtActivity, final String label) {
    // On older API levels the call is skipped without any log message.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      qtActivity.setTaskDescription(new ActivityManager.TaskDescription(label));
    }
  }

  public static void setTaskDescription(final Activity qtActivity, final String label, final int r, final int g, final int b) {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      // The null argument sets no custom icon; the color is the task's primary color.
      qtActivity.setTaskDescription(new ActivityManager.TaskDescription(label, null, Color.rgb(r, g, b)));
    }
  }

  public static void toast(final Activity qtActivity, final String text, final boolean longDuration) {
    qtActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The boolean picks one of the two platform toast lengths.
        int duration = (longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        Toast toast = Toast.makeText(qtActivity, text, duration);
        toast.show();
      }
    });
  }

}
