/*
 * Grants the notification permission, then starts the app's launcher activity under Robolectric
 * and follows at most one activity it starts, printing each activity's view tree. For each screen
 * it idles the main looper until another activity is started or the rounds run out. It then dumps
 * the decor view and takes the started intent as the next screen. It fails at once when the
 * manifest has no launcher activity.
 */
package com.daltaza.dev;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Not a test (no *Test name, so Surefire skips it): started by StartApp through JUnitCore. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
  @Test
  public void launch() throws Exception {
    Context ctx = ApplicationProvider.getApplicationContext();
    // as a user would answer the splash's notification prompt
    Shadows.shadowOf((android.app.Application) ctx).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
    Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
    if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
    // the launcher, then the screen it opens (the splash leads to the main screen or to onboarding)
    for (int screen = 0; screen < 2 && intent != null; screen++) {
      @SuppressWarnings("unchecked")
      Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
      Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
      // This runs up to 50 rounds of idling plus a 20 ms sleep, about one second, so that work on
      // other threads can post back and start the next screen.
      for (int i = 0; i < 50 && Shadows.shadowOf(activity).peekNextStartedActivity() == null; i++) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
      }
      System.out.println("Launched " + cls.getName() + " (" + ctx.getPackageName() + ")");
      dump(activity.getWindow().getDecorView(), "");
      // getNextStartedActivity consumes the intent; a null here ends the loop before a second
      // screen.
      intent = Shadows.shadowOf(activity).getNextStartedActivity();
    }
  }

  private static void dump(View v, String indent) {
    StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
    if (v.getId() != View.NO_ID) {
      // An id with no resource entry name prints as its number instead.
      try { line.append(" #").append(v.getResources().getResourceEntryName(v.getId())); }
      catch (Resources.NotFoundException ignored) { line.append(" #").append(v.getId()); }
    }
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) line.append(" \"").append(((TextView) v).getText()).append('"');
    // A line reads like `  TextView #title "Hi" [gone] 0x0`, indented two spaces per tree level.
    if (v.getVisibility() != View.VISIBLE) line.append(v.getVisibility() == View.GONE ? " [gone]" : " [invisible]");
    line.append(" ").append(v.getWidth()).append('x').append(v.getHeight());
    System.out.println(line);
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
    }
  }
}
