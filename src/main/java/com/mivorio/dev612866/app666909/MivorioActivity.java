package com.mivorio.dev612866.app666909;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: lays out the screen's content and its action bar, and takes Up either
 * back to the opening screen (detail screens) or to the parent class named by
 * getParentClassNamesArray().
 */
public abstract class MivorioActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.show();
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }
    }

    protected void setToolbarTitle(int titleId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (isDetailActivity()) {
                finish();
                return true;
            }
            Class<?> parentClass = ActivityHelper.parentClass(this);
            if (parentClass != null) {
                Intent intent = new Intent(this, parentClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Navigator.navigate(this, intent);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract String getActivityTypeForAnalytics();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected abstract boolean isParentReachable();

    protected abstract void setContentView();

    protected abstract boolean getHandleCustomWindowColor();

    /**
     * Tells whether a screen's parent can be reached: the first class in its parent array that
     * exists and is not the screen itself.
     */
    public static class ActivityHelper {

        public boolean isParentReachable(MivorioActivity activity, String style) {
            return parentClass(activity) != null;
        }

        static Class<?> parentClass(MivorioActivity activity) {
            for (String className : activity.getParentClassNamesArray()) {
                try {
                    Class<?> parentClass = Class.forName(className);
                    if (parentClass != activity.getClass()) {
                        return parentClass;
                    }
                } catch (ClassNotFoundException e) {
                    // not part of this build: try the next name
                }
            }
            return null;
        }
    }
}
