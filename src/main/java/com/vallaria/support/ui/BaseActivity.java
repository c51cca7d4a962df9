/*
 * Base activity that places fragments into its fl_container view, which it finds by name at run
 * time.
 */
package com.vallaria.support.ui;

import android.app.Activity;
import android.app.Fragment;

import com.vallaria.support.utils.ResourceUtil;

/**
 * Base of the SDK's activities. A page container layout holds a view with id fl_container.
 */
public class BaseActivity extends Activity {

    /**
     * Adds the fragment into the fl_container view of the current layout.
     */
    public void addFragment(Fragment fragment, String tag) {
        // commit schedules the add on the main thread instead of running it now, so the fragment
        // is not yet attached when this method returns.
        getFragmentManager().beginTransaction()
                .add(ResourceUtil.findViewIdByName(this, "fl_container"), fragment, tag)
                .commit();
    }
}
