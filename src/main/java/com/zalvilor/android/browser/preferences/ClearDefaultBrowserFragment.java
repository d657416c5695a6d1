/*
 * Settings page built from the default browser's ResolveInfo, which newInstance puts into the
 * arguments. On create it shows that app's label and icon on the "clear_default_browser" entry.
 * Tapping any entry has one of two effects. If the default is this app, its preferred-activity
 * settings are cleared and the page pops back. Otherwise the system details screen of that package
 * opens.
 */
package com.zalvilor.android.browser.preferences;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import com.zalvilor.android.browser.R;

/**
 * Shows the current default browser (up to API 23) and clears it: this app's own default is
 * cleared here, another app's on its system details page.
 */
public class ClearDefaultBrowserFragment extends BasePreferenceFragment {

    private static final String ARG_DEFAULT_BROWSER = "default_browser";

    private ResolveInfo defaultBrowser;

    public static ClearDefaultBrowserFragment newInstance(ResolveInfo defaultBrowser) {
        ClearDefaultBrowserFragment fragment = new ClearDefaultBrowserFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DEFAULT_BROWSER, defaultBrowser);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.clear_default_browser_preferences);
        // Requires a fragment made by newInstance; without the argument, defaultBrowser is null
        // and the label lookup below throws.
        defaultBrowser = getArguments().getParcelable(ARG_DEFAULT_BROWSER);
        PackageManager pm = getActivity().getPackageManager();
        Preference preference = findPreference("clear_default_browser");
        preference.setTitle(defaultBrowser.loadLabel(pm));
        preference.setIcon(defaultBrowser.loadIcon(pm));
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String packageName = defaultBrowser.activityInfo.packageName;
        if (packageName.equals(getActivity().getPackageName())) {
            // clearPackagePreferredActivities is applied to the caller's own package, which is why
            // this branch is limited to it.
            getActivity().getPackageManager().clearPackagePreferredActivities(packageName);
            // Returns to the previous settings page, since the one shown here no longer describes
            // a default.
            getFragmentManager().popBackStack();
        } else {
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", packageName, null)));
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(getText(R.string.pref_default_browser).toString());
    }
}
