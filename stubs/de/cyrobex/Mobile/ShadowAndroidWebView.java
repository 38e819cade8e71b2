package de.cyrobex.Mobile;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Qt app's native (C++) side, which can't run here. It implements the six native
 * callbacks of AndroidWebView, keeps each call with its handler and arguments in order, and prints
 * it as the native log would. Given to Robolectric in robolectric.properties.
 */
@Implements(AndroidWebView.class)
public class ShadowAndroidWebView {

  public static final List<String> calls = new ArrayList<>();

  private static void record(String call) {
    System.out.println("native: " + call);
    calls.add(call);
  }

  @Implementation
  public static void close(long handler) {
    record("close(" + handler + ")");
  }

  /** Like the Qt side, puts the view on the screen, in its activity's content. */
  @Implementation
  public static void webView(long handler, WebView w) {
    record("webView(" + handler + ")");
    ((Activity) w.getContext()).addContentView(w, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  @Implementation
  public static void error(long handler, int errorCode, String description) {
    record("error(" + handler + ", " + errorCode + ", " + description + ")");
  }

  @Implementation
  public static void finished(long handler) {
    record("finished(" + handler + ")");
  }

  @Implementation
  public static void started(long handler, String url) {
    record("started(" + handler + ", " + url + ")");
  }

  @Implementation
  public static void swipe(long handler, int direction) {
    record("swipe(" + handler + ", " + direction + ")");
  }
}
