/*
 * Shows three rows and handles their clicks itself. Each row opens another SDK page through
 * pageIntent, so the title color extra carries over.
 */
package com.ralsadex.faext;

import android.os.Bundle;
import android.view.View;

/**
 * The privacy navigation page: rows open the policy, the informed consent and the records.
 */
public class NavigationActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faext_activity_navigation);
        setupTitleBar(getString(R.string.faext_nav_title));
        // The activity itself is the listener for all three rows, and onClick tells them apart by
        // view id.
        findViewById(R.id.faext_nav_policy).setOnClickListener(this);
        findViewById(R.id.faext_nav_consent).setOnClickListener(this);
        findViewById(R.id.faext_nav_records).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // An id that matches none of the rows does nothing.
        if (id == R.id.faext_nav_policy) {
            startActivity(pageIntent(PolicyDetailActivity.class));
        } else if (id == R.id.faext_nav_consent) {
            startActivity(pageIntent(InformedConsentActivity.class));
        } else if (id == R.id.faext_nav_records) {
            startActivity(pageIntent(RecordActivity.class));
        }
    }
}
