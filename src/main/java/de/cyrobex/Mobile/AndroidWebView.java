/*
 * Wraps an Android WebView for a native owner identified by a long handle, and reports page
 * events, close requests and horizontal swipes back through static native methods. The view is
 * created lazily by load() on the activity's UI thread, so m_webView stays null until that posted
 * task runs. Until then, stop, reload, goBack and goForward do nothing, and navigate only stores
 * the URL, which load() opens once the view exists. After setup the view is handed to native code
 * through webView(), and destroy() zeroes the handle before tearing the view down on the UI
 * thread.
 */
package de.cyrobex.Mobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AndroidWebView {

  /**
   * Set on the UI thread in load() and set back to null in destroy(); the navigation methods check
   * it for null before posting work.
   */
  WebView m_webView;
  Activity m_qtActivity;
  /**
   * Passed to every native callback; destroy() sets it to 0.
   */
  long m_handler;
  /**
   * Last URL passed to navigate, kept so load() can open it when navigate ran before the view
   * existed.
   */
  String m_url;

  /**
   * Read by the touch listener on each event, so setInteractive takes effect at once on an
   * existing view.
   */
  boolean m_disableScrolling;
  /**
   * Swipe limits used by onFling: distances in pixels, velocity in pixels per second.
   */
  private static final int SWIPE_MIN_DISTANCE = 120;
  private static final int SWIPE_THRESHOLD_VELOCITY = 200;
  private static final int SWIPE_MAX_OFF_PATH = 250;
  private GestureDetector gestureDetector;
  View.OnTouchListener gestureListener;

  /**
   * Only stores the activity and handle; no view exists until load() is called.
   */
  public AndroidWebView(Activity qtActivity, long handler) {
    System.out.println("Initializing WebView");
    m_handler = handler;
    m_qtActivity = qtActivity;
  }

  public void setInteractive(boolean interactive) {
    m_disableScrolling = !interactive;
  }

  public void navigate(String url) {
    m_url = url;
    System.out.println("Navigating to URL " + url);
    // Without a view the URL is only recorded in m_url above and loaded later by load().
    if (m_webView != null) {
      m_qtActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          System.out.println("LOADING URL " + url);
          m_webView.loadUrl(url);
        }
      });
    }
  }

  public void stop() {
    if (m_webView != null) {
      m_qtActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          m_webView.stopLoading();
        }
      });
    }
  }

  public void reload() {
    if (m_webView != null) {
      m_qtActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          m_webView.reload();
        }
      });
    }
  }

  public void goBack() {
    if (m_webView != null) {
      m_qtActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          m_webView.goBack();
        }
      });
    }
  }

  public void goForward() {
    if (m_webView != null) {
      m_qtActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          m_webView.goForward();
        }
      });
    }
  }

  public void load() {
    // Returns early once a view exists, so the setup below runs once per view.
    if (m_webView != null) {
      return;
    }
    System.out.println("Creating webview");
    m_qtActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        System.out.println("new webview");
        m_webView = new WebView(m_qtActivity);
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setDomStorageEnabled(true);
        // Starts the new view with an empty resource cache, including files on disk because the
        // argument is true, and no back/forward history.
        m_webView.clearCache(true);
        m_webView.clearHistory();

        // Touch events are passed to a gesture detector to recognize horizontal swipes
        final GestureDetector gestureDetector = new GestureDetector(m_qtActivity, new GestureListener());
        m_webView.setOnTouchListener(new View.OnTouchListener() {
          public boolean onTouch(View v, MotionEvent event) {
            // Every event goes to the detector first. The WebView handles the touch itself only
            // when the detector returns false, and, while not interactive, gets no drag moves.
            boolean consumed = gestureDetector.onTouchEvent(event);
            return consumed || (m_disableScrolling && event.getActionMasked() == MotionEvent.ACTION_MOVE);
          }
        });
        m_webView.setWebViewClient(new WebViewClient() {
          public void onPageStarted (WebView view, String url, Bitmap favicon) {
            System.out.println("Start loading " + url);
            // These callbacks pass the current m_handler, which is 0 once destroy() has run.
            started(m_handler, url);
            super.onPageStarted(view, url, favicon);
          }

          public void onPageFinished(WebView view, String url) {
            System.out.println("Finished loading " + url);
            finished(m_handler);
            super.onPageFinished(view, url);
          }

          public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            System.out.println("Failed loading " + failingUrl + " because " + errorCode + ": " + description);
            // Only the error code and description reach native code; the failing URL is only
            // logged.
            error(m_handler, errorCode, description);
            super.onReceivedError(view, errorCode, description, failingUrl);
          }

          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("Override loading " + url + "?");
            boolean doOverride = false;
            if (url.equalsIgnoreCase("ape://cancel")) {
              System.out.println("Page requested close");
              AndroidWebView.close(m_handler);
              doOverride = true;
            }
            return doOverride;
          }

        });
        // Applies a navigate() call that arrived before the view existed.
        if (m_url != null) {
          System.out.println("Loading pending");
          m_webView.loadUrl(m_url);
        }
        // The view is handed to native code only after its settings, listeners and pending URL are
        // in place.
        webView(m_handler, m_webView);
        System.out.println("Ending creation of WebView");
      }
    });
  }

  public void destroy() {
    // Zeroed at once on the calling thread, before the posted teardown, so callbacks fired in
    // between carry 0 instead of the old handle.
    m_handler = 0;
    if (m_webView != null) {
      m_qtActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          System.out.println("Destroying webview");
          try {
            m_webView.stopLoading();
            // Taking the view out of its parent puts it off screen before destroy() below.
            ViewGroup parentView = (ViewGroup)m_webView.getParent();
            if (parentView != null) {
              parentView.removeView(m_webView);
            }
            m_webView.clearHistory();
            m_webView.clearCache(true);
            m_webView.freeMemory();
            // Pauses this view alone: pauseTimers() would pause every WebView in the process.
            m_webView.onPause();
            m_webView.removeAllViews();
            // Frees the view's renderer and resources, once it is off screen.
            m_webView.destroy();
            // With the field null, later navigation calls do nothing and load() can build a fresh
            // view.
            m_webView = null;
          } catch (Exception ex) {
            System.out.println("Exception destroying WebView");
          }
        }
      });
    }
  }

  public native static void close(long handler);
  public native static void webView(long handler, WebView w);
  public native static void error(long handler, int errorCode, String description);
  public native static void finished(long handler);
  public native static void started(long handler, String url);
  public native static void swipe(long handler, int direction);

  /**
   * An inner, non-static class, so onFling can read m_handler of the enclosing instance.
   */
  public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        System.out.println("FLING");

        try {
          // Flings that drift more than 250 px vertically are ignored. Example: x from 400 to 200,
          // vertical drift 50, velocityX -800 gives 200 > 120 and 800 > 200, so a left swipe sends
          // 4.
          if (!(Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)) {
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
              System.out.println("Left swipe");
              swipe(m_handler, 4);
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
              System.out.println("Right swipe");
              swipe(m_handler, 2);
            }
          }
        } catch (Exception e) {
          System.out.println("EXCEPTSCHEN IN ON FLING THING: " + e.getMessage());
        }
        // The fling is never reported as consumed, so the touch listener falls through to its own
        // check and the WebView still receives the event.
        return false;
    }
  }

}
