package com.zalvilor.android.browser.preferences;

import android.app.ActionBar;
import android.app.Fragment;
import android.preference.PreferenceFragment;

/**
 * 设置页面的基类
 */
public abstract class BasePreferenceFragment extends PreferenceFragment {

    /**
     * Shows the given page in place of this one; Back returns here.
     */
    public void startFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Sets the action bar's title only, so the activity's own title stays the main page's.
     */
    public void setActionBarTitle(String title) {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}
