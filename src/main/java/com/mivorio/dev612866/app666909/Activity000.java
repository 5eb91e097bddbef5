/*
 * Lists screen titles read from string resources and, on a tap, starts the screen class at the
 * tapped position. The base class builds the layout through setContentView() during onCreate and
 * decides the Up arrow from isParentReachable().
 */
package com.mivorio.dev612866.app666909;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The root screen: lists the app's screens and opens the tapped one.
 */
public class Activity000 extends MivorioActivity implements AdapterView.OnItemClickListener {

    /**
     * SCREENS and SCREEN_TITLES are parallel arrays: onItemClick uses the row position as the
     * index here, so a screen added to one must be added at the same index in the other.
     */
    private static final Class<?>[] SCREENS = { Html59539.class, Gallery102886.class, Gallery102888.class };
    private static final int[] SCREEN_TITLES = { R.string.Html59539_activity_title,
            R.string.Gallery102886_activity_title, R.string.Gallery102888_activity_title };
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate has already called setContentView() and set up the action bar, so the
        // bar exists when its title is set.
        setToolbarTitle(R.string.Activity000_activity_title);
    }

    @Override
    protected void setContentView() {
        String[] titles = new String[SCREEN_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(SCREEN_TITLES[i]);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position comes from the adapter built over SCREEN_TITLES, so it stays within SCREENS
        // only while both arrays have the same length.
        Navigator.navigate(this, new Intent(this, SCREENS[position]));
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Menu";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Up appears only when some class named in activity_000_classes loads and is not this
        // class; the helper ignores the style argument.
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
}
