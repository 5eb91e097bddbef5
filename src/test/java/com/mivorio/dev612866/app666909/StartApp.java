package com.mivorio.dev612866.app666909;

import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, as the README's start command: the manifest's launcher screen,
 * found by its MAIN/LAUNCHER intent, then prints its title and the entries it lists.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppCompatActivity launcher = AppLaunchTest.launch();
        System.out.println("Screen: " + launcher.getSupportActionBar().getTitle());
        ListView entries = AppLaunchTest.entries(launcher);
        for (int i = 0; i < entries.getCount(); i++) {
            System.out.println("  " + (i + 1) + ". " + entries.getItemAtPosition(i));
        }
    }
}
