/*
 * Checks the static helpers of AndroidPlatformManager against a resumed Robolectric activity,
 * reading each result back from the window's flags and status bar colour, the package manager, the
 * framework resources, the activity's task description or the latest toast.
 */
package de.cyrobex.Mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Color;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AndroidPlatformManagerTest {

  /**
   * JUnit makes a new test instance per test method, so each test starts with its own activity and
   * untouched window flags.
   */
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

  private boolean hasFlag(int flag) {
    return (activity.getWindow().getAttributes().flags & flag) != 0;
  }

  @Test
  public void statusBarTransparentSetsAndClearsTheFlag() {
    assertTrue(AndroidPlatformManager.setStatusBarTransparent(activity, true));
    assertTrue(hasFlag(LayoutParams.FLAG_TRANSLUCENT_STATUS));
    assertTrue(AndroidPlatformManager.setStatusBarTransparent(activity, false));
    assertFalse(hasFlag(LayoutParams.FLAG_TRANSLUCENT_STATUS));
  }

  @Test
  public void keepScreenOnSetsAndClearsTheFlag() {
    AndroidPlatformManager.setKeepScreenOn(activity, true);
    assertTrue(hasFlag(LayoutParams.FLAG_KEEP_SCREEN_ON));
    AndroidPlatformManager.setKeepScreenOn(activity, false);
    assertFalse(hasFlag(LayoutParams.FLAG_KEEP_SCREEN_ON));
  }

  @Test
  public void appIdVersionAndBuildNumberComeFromTheManifest() {
    // Expected values are those of the test manifest: its package name, version name 1.0 and
    // version code 1.
    assertEquals("de.tellavia.rennradnews", AndroidPlatformManager.appId(activity));
    assertEquals("1.0", AndroidPlatformManager.appVersion(activity));
    assertEquals(1, AndroidPlatformManager.buildNumber(activity));
  }

  @Test
  public void versionAndBuildNumberAreEmptyForAnUnknownPackage() {
    // With the app's own package removed, the lookup behind version and build number fails, and
    // the helpers answer an empty string and 0 instead of throwing.
    shadowOf(activity.getPackageManager()).removePackage(activity.getPackageName());
    assertEquals("", AndroidPlatformManager.appVersion(activity));
    assertEquals(0, AndroidPlatformManager.buildNumber(activity));
  }

  @Test
  public void statusBarHeightIsTheFrameworkDimension() {
    // Resolves the same framework dimension by name, so the helper must return the pixel size of
    // android's status_bar_height, not a fixed number.
    int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
    int height = AndroidPlatformManager.statusBarHeight(activity);
    assertTrue(height > 0);
    assertEquals(activity.getResources().getDimensionPixelSize(id), height);
  }

  @Test
  public void statusBarColorIsOpaqueAndDrawn() {
    AndroidPlatformManager.setStatusBarColor(activity, 255, 128, 0);
    // Channels 255, 128, 0 become 0xFFFF8000 with alpha FF, and the system bar background flag
    // must be set for the window to paint that colour.
    assertEquals(0xFFFF8000, activity.getWindow().getStatusBarColor());
    assertTrue(hasFlag(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS));
  }

  @Test
  public void taskDescriptionCarriesLabelAndColour() {
    AndroidPlatformManager.setTaskDescription(activity, "News");
    // The description is read again from the private field after each call, since the second call
    // replaces it.
    ActivityManager.TaskDescription d = ReflectionHelpers.getField(activity, "mTaskDescription");
    assertEquals("News", d.getLabel());
    AndroidPlatformManager.setTaskDescription(activity, "Race", 0, 0, 255);
    d = ReflectionHelpers.getField(activity, "mTaskDescription");
    assertEquals("Race", d.getLabel());
    // 0, 0, 255 must give Color.BLUE, 0xFF0000FF, so this colour is opaque as well.
    assertEquals(Color.BLUE, d.getPrimaryColor());
  }

  @Test
  public void toastShowsTheTextLongOrShort() {
    AndroidPlatformManager.toast(activity, "Saved", true);
    assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    AndroidPlatformManager.toast(activity, "Hi", false);
    assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
  }
}
