/*
 * Exercises AndroidWebView with handler 7 under Robolectric, checking the WebView it builds
 * through Robolectric's WebView shadow and the native callbacks through
 * ShadowAndroidWebView.calls, the ordered list those callbacks append to. Most tests call load()
 * first, because before it m_webView is null and client() and move() have no view to use.
 */
package de.cyrobex.Mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidWebViewTest {

  private static final String URL = "https://example.org/";
  private Activity activity;
  private AndroidWebView web;

  @Before
  public void setUp() {
    // calls is static and survives between tests; clearing it lets each test compare the whole
    // list from webView(7) on.
    ShadowAndroidWebView.calls.clear();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    web = new AndroidWebView(activity, 7);
  }

  private WebViewClient client() {
    // Reads the client from whatever m_webView holds now, so it is only usable after load().
    return shadowOf(web.m_webView).getWebViewClient();
  }

  private boolean move() {
    return Example.touch(web.m_webView, MotionEvent.ACTION_MOVE, 0, 100, 100);
  }

  @Test
  public void loadCreatesTheViewLoadsThePendingUrlAndHandsItOver() {
    web.navigate(URL);
    web.load();
    WebView view = web.m_webView;
    assertTrue(view.getSettings().getJavaScriptEnabled());
    assertTrue(view.getSettings().getDomStorageEnabled());
    assertEquals(URL, shadowOf(view).getLastLoadedUrl());
    // load() reports the new view to the native side exactly once, and that callback is what adds
    // it to the activity's content.
    assertEquals(List.of("webView(7)"), ShadowAndroidWebView.calls);
    ViewGroup content = activity.findViewById(android.R.id.content);
    assertSame(content, view.getParent());
  }

  @Test
  public void beforeLoadNavigateOnlyRecordsAndOtherCallsDoNothing() {
    web.navigate(URL);
    web.stop();
    web.reload();
    web.goBack();
    web.goForward();
    // Before load() none of these calls creates a view, and none of them throws.
    assertNull(web.m_webView);
    web.load();
    web.navigate("https://example.org/next");
    assertEquals("https://example.org/next", shadowOf(web.m_webView).getLastLoadedUrl());
  }

  @Test
  public void reloadGoBackGoForwardAndStopReachTheView() {
    web.load();
    shadowOf(web.m_webView).pushEntryToHistory(URL);
    shadowOf(web.m_webView).pushEntryToHistory("https://example.org/next");
    web.reload();
    web.goBack();
    web.goForward();
    assertEquals(1, shadowOf(web.m_webView).getReloadInvocations());
    assertEquals(1, shadowOf(web.m_webView).getGoBackInvocations());
    assertEquals(1, shadowOf(web.m_webView).getGoForwardInvocations());
    final boolean[] stopped = {false};
    // The view is swapped for a subclass that records stopLoading, so stop() acts on whatever
    // m_webView currently holds.
    web.m_webView = new WebView(activity) {
      @Override
      public void stopLoading() {
        stopped[0] = true;
      }
    };
    web.stop();
    assertTrue(stopped[0]);
  }

  @Test
  public void pageEventsReachTheNativeSide() {
    web.load();
    client().onPageStarted(web.m_webView, URL, null);
    client().onPageFinished(web.m_webView, URL);
    client().onReceivedError(web.m_webView, -2, "host lookup", URL);
    // Each client callback is forwarded with handler 7 in arrival order; the error keeps its code
    // and description.
    assertEquals(List.of("webView(7)", "started(7, " + URL + ")", "finished(7)", "error(7, -2, host lookup)"),
        ShadowAndroidWebView.calls);
  }

  @Test
  public void onlyApeCancelInAnyCaseClosesAndIsOverridden() {
    web.load();
    assertFalse(client().shouldOverrideUrlLoading(web.m_webView, URL));
    assertEquals(List.of("webView(7)"), ShadowAndroidWebView.calls);
    // The cancel URL matches in any letter case and is consumed with close(7), while a normal URL
    // is left to the WebView without a native call.
    assertTrue(client().shouldOverrideUrlLoading(web.m_webView, "APE://Cancel"));
    assertEquals(List.of("webView(7)", "close(7)"), ShadowAndroidWebView.calls);
  }

  @Test
  public void horizontalFlingsSwipeLeftAndRight() {
    web.load();
    Example.fling(web.m_webView, 400, 250, 100, 500);
    Example.fling(web.m_webView, 250, 400, 100, 500);
    assertEquals(List.of("webView(7)", "swipe(7, 4)", "swipe(7, 2)"), ShadowAndroidWebView.calls);
  }

  @Test
  public void shortSlowOrSlantedFlingsDoNotSwipe() {
    web.load();
    // Each fling breaks one condition: 100 pixels in 330 ms is short, 150 pixels in 1000 ms slow,
    // and 300 pixels of drift against 150 across slanted.
    Example.fling(web.m_webView, 400, 300, 0, 330);
    Example.fling(web.m_webView, 400, 250, 0, 1000);
    Example.fling(web.m_webView, 400, 250, 300, 500);
    assertEquals(List.of("webView(7)"), ShadowAndroidWebView.calls);
  }

  @Test
  public void destroyClearsTheHandlerRemovesAndFreesTheView() {
    web.load();
    WebView view = web.m_webView;
    WebViewClient client = client();
    final boolean[] timersPaused = {false};
    // A substitute view that records pauseTimers; the false result shows destroy() doesn't call it
    // on this view.
    web.m_webView = new WebView(activity) {
      @Override
      public void pauseTimers() {
        timersPaused[0] = true;
      }
    };
    web.destroy();
    assertFalse(timersPaused[0]);
    web.m_webView = view;
    web.destroy();
    client.onPageFinished(view, URL);
    // Index 1 comes right after webView(7): the client outlives destroy() but now reports handler
    // 0.
    assertEquals("finished(0)", ShadowAndroidWebView.calls.get(1));
    assertNull(view.getParent());
    assertTrue(shadowOf(view).wasDestroyCalled());
    // After destroy(), load() builds a fresh view rather than reusing the freed one.
    web.load();
    assertNotSame(view, web.m_webView);
  }

  @Test
  public void movesAreConsumedOnlyWhileNotInteractive() {
    web.load();
    web.setInteractive(false);
    // While not interactive the listener consumes the move; once interactive it lets it through.
    assertTrue(move());
    web.setInteractive(true);
    assertFalse(move());
  }
}
