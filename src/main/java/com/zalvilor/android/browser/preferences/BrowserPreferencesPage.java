/*
 * Settings activity that, on a fresh start, puts one fragment into its content view: the class
 * named by the show_fragment extra, or the main settings list. It forwards permission results to
 * the request object last given to setPermissionRequest.
 */
package com.zalvilor.android.browser.preferences;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.zalvilor.android.browser.util.PermissionUtil;

/**
 * 设置页面: shows SettingsPreferenecesFragment, or the fragment named by the "show_fragment" extra.
 */
public class BrowserPreferencesPage extends Activity {

    public static final String EXTRA_SHOW_FRAGMENT = "show_fragment";

    private PermissionUtil.PermissionRequestObject permissionRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on restore, because the fragment manager re-creates the previous fragments
        // itself; adding again would stack a second copy.
        if (savedInstanceState == null) {
            String name = getIntent().getStringExtra(EXTRA_SHOW_FRAGMENT);
            // Fragment.instantiate needs a class name with a public no-argument constructor; an
            // unknown name throws here.
            Fragment fragment = name != null ? Fragment.instantiate(this, name) : new SettingsPreferenecesFragment();
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    public void setPermissionRequest(PermissionUtil.PermissionRequestObject permissionRequest) {
        this.permissionRequest = permissionRequest;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequest != null) {
            permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
