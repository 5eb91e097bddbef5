/*
 * Starts the app as a launcher would and checks the menu's title, that it has no Up arrow, and its
 * rows. It then taps each row, builds the screen that the tap started, and checks its title and
 * its Up arrow. Last, it checks that Up starts the launcher's class again. launch() resolves the
 * launcher class from the manifest's MAIN/LAUNCHER entry instead of naming it.
 */
package com.mivorio.dev612866.app666909;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    /** Starts the screen that the manifest's MAIN/LAUNCHER intent names, as a launcher does. */
    static AppCompatActivity launch() throws ClassNotFoundException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcherName = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).activityInfo.name;
        // The launch intent is passed on, so the activity sees the same action and category as
        // from a real launcher.
        return Robolectric.buildActivity(Class.forName(launcherName).asSubclass(AppCompatActivity.class), launch)
                .setup().get();
    }

    /** The entries the launcher lists. */
    static ListView entries(AppCompatActivity launcher) {
        // Expects the launcher's content to be a ListView handed straight to setContentView, which
        // makes it the content frame's first child.
        return (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void launcherOpensEachScreenAndUpLeadsBack() throws Exception {
        AppCompatActivity launcher = launch();
        assertEquals("Kunci Gitar Lagu Lengkap", launcher.getSupportActionBar().getTitle());
        assertFalse(hasUp(launcher));

        ListView entries = entries(launcher);
        String[] titles = { "Guitar Chords", "Photo Gallery", "More Photos" };
        assertEquals(titles.length, entries.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], entries.getItemAtPosition(i));
            shadowOf(entries).performItemClick(i);
            // Each tap's started intent is taken off the queue here, so the next iteration sees
            // only its own.
            Intent opened = shadowOf(launcher).getNextStartedActivity();
            AppCompatActivity screen = (AppCompatActivity) Robolectric
                    .buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(AppCompatActivity.class), opened)
                    .setup().get();
            assertEquals(titles[i], screen.getSupportActionBar().getTitle());
            assertTrue(hasUp(screen));

            screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            // The intent that Up starts must name the launcher's class; the test checks only its
            // component.
            assertEquals(launcher.getClass().getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static boolean hasUp(AppCompatActivity activity) {
        // DISPLAY_HOME_AS_UP is the bit that setDisplayHomeAsUpEnabled sets.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }
}
