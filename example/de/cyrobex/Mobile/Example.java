/*
 * Runs as one Robolectric test that prints results instead of asserting them. run() assigns the
 * shared static activity first, and flags() and task() read it back to show window and task state
 * after each call. touch() and fling() feed synthetic motion events straight into the WebView's
 * touch listener, and AndroidWebViewTest reuses them. The last line prints
 * ShadowAndroidWebView.calls, the ordered record of every native callback made during the run.
 */
package de.cyrobex.Mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.view.MotionEvent;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the Qt host's part on a Robolectric Activity: calls every job of both classes and prints
 * what each returns or changes. Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

  /**
   * flags() and task() dereference this without a check, so they only work after run() has
   * assigned it.
   */
  private static Activity activity;

  /**
   * Tests three bits of the window's layout flags, so one string shows what each set or clear call
   * left behind.
   */
  private static String flags() {
    int f = activity.getWindow().getAttributes().flags;
    return "translucent status " + ((f & LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0)
        + ", keep screen on " + ((f & LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)
        + ", draws bar backgrounds " + ((f & LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
  }

  private static String task() {
    // The task description is read from the activity's private field mTaskDescription by
    // reflection; its colour prints as ARGB hex, so red 0, green 90, blue 200 shows as ff005ac8.
    ActivityManager.TaskDescription d = ReflectionHelpers.getField(activity, "mTaskDescription");
    return "label " + d.getLabel() + ", primary colour " + Integer.toHexString(d.getPrimaryColor());
  }

  static boolean touch(WebView view, int action, long time, float x, float y) {
    MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
    // The event goes to the listener the view holds rather than through dispatch, so the result is
    // only that listener's choice to consume it; a view without a listener makes this line throw.
    return shadowOf(view).getOnTouchListener().onTouch(view, event);
  }

  /** A finger moving from fromX to toX in ms milliseconds, drifting down by drift pixels. */
  static void fling(WebView view, float fromX, float toX, float drift, long ms) {
    // Steps of 10 ms, so ms must be a multiple of 10 for t to reach ms and send ACTION_UP; with ms
    // 500 that is DOWN at 0, 49 MOVEs and UP at 500.
    for (long t = 0; t <= ms; t += 10) {
      int action = t == 0 ? MotionEvent.ACTION_DOWN : t == ms ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
      // Linear interpolation from y 300: fling(view, 400, 250, 100, 500) at t 250 gives x 325, y
      // 350, and ends at x 250, y 400.
      touch(view, action, t, fromX + (toX - fromX) * t / ms, 300 + drift * t / ms);
    }
  }

  @Test
  public void run() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    System.out.println("setStatusBarTransparent(true) -> "
        + AndroidPlatformManager.setStatusBarTransparent(activity, true) + "; " + flags());
    AndroidPlatformManager.setKeepScreenOn(activity, true);
    System.out.println("setKeepScreenOn(true); " + flags());
    // Channels 200, 30, 30 show as ffc81e1e, with alpha set to ff.
    AndroidPlatformManager.setStatusBarColor(activity, 200, 30, 30);
    System.out.println("setStatusBarColor(200, 30, 30): status bar colour "
        + Integer.toHexString(activity.getWindow().getStatusBarColor()) + "; " + flags());
    AndroidPlatformManager.setStatusBarTransparent(activity, false);
    AndroidPlatformManager.setKeepScreenOn(activity, false);
    System.out.println("setStatusBarTransparent(false), setKeepScreenOn(false); " + flags());
    System.out.println("appId -> " + AndroidPlatformManager.appId(activity));
    System.out.println("appVersion -> " + AndroidPlatformManager.appVersion(activity));
    System.out.println("buildNumber -> " + AndroidPlatformManager.buildNumber(activity));
    System.out.println("statusBarHeight -> " + AndroidPlatformManager.statusBarHeight(activity));
    AndroidPlatformManager.setTaskDescription(activity, "Rennrad News");
    System.out.println("setTaskDescription(Rennrad News): " + task());
    AndroidPlatformManager.setTaskDescription(activity, "Tour", 0, 90, 200);
    System.out.println("setTaskDescription(Tour, 0, 90, 200): " + task());
    AndroidPlatformManager.toast(activity, "Hello", true);
    System.out.println("toast(Hello, long): shown " + ShadowToast.getTextOfLatestToast()
        + ", long " + (ShadowToast.getLatestToast().getDuration() == android.widget.Toast.LENGTH_LONG));

    AndroidWebView web = new AndroidWebView(activity, 42);
    // Before load(), navigate only keeps the URL; load() creates the view and loads it.
    web.navigate("https://example.org/");
    web.load();
    WebView view = web.m_webView;
    System.out.println("load(): loaded " + shadowOf(view).getLastLoadedUrl() + ", JavaScript "
        + view.getSettings().getJavaScriptEnabled() + ", DOM storage " + view.getSettings().getDomStorageEnabled()
        + ", on screen " + (view.getParent() != null));
    web.navigate("https://example.org/news");
    System.out.println("navigate after load: loaded " + shadowOf(view).getLastLoadedUrl());
    // Robolectric fetches no pages, so the page callbacks are driven by hand on the client
    // installed on the view; each shows up in the native record.
    WebViewClient client = shadowOf(view).getWebViewClient();
    client.onPageStarted(view, "https://example.org/news", null);
    client.onPageFinished(view, "https://example.org/news");
    client.onReceivedError(view, -2, "host lookup failed", "https://example.org/gone");
    System.out.println("ape://cancel overridden -> " + client.shouldOverrideUrlLoading(view, "ape://cancel"));
    System.out.println("https://example.org/ overridden -> " + client.shouldOverrideUrlLoading(view, "https://example.org/"));
    // A 150-pixel fling left, then one right, each over 500 ms with 100 pixels of drift;
    // AndroidWebViewTest expects swipe directions 4 and 2 from these.
    fling(view, 400, 250, 100, 500);
    fling(view, 250, 400, 100, 500);
    web.setInteractive(false);
    // A move is consumed (true) while not interactive and passed on (false) once interactive
    // again.
    System.out.println("setInteractive(false): move consumed -> " + touch(view, MotionEvent.ACTION_MOVE, 0, 100, 100));
    web.setInteractive(true);
    System.out.println("setInteractive(true): move consumed -> " + touch(view, MotionEvent.ACTION_MOVE, 0, 100, 100));
    shadowOf(view).pushEntryToHistory("https://example.org/");
    shadowOf(view).pushEntryToHistory("https://example.org/news");
    web.reload();
    web.goBack();
    web.goForward();
    web.stop();
    System.out.println("reload, goBack, goForward, stop: reloads " + shadowOf(view).getReloadInvocations()
        + ", backs " + shadowOf(view).getGoBackInvocations() + ", forwards " + shadowOf(view).getGoForwardInvocations());
    web.destroy();
    // The client kept from before destroy() still runs; the native record then shows finished with
    // handler 0.
    client.onPageFinished(view, "https://example.org/news");
    System.out.println("destroy(): on screen " + (view.getParent() != null) + ", view cleared " + (web.m_webView == null)
        + ", WebView destroyed " + shadowOf(view).wasDestroyCalled());
    System.out.println("native side received: " + ShadowAndroidWebView.calls);
  }
}
