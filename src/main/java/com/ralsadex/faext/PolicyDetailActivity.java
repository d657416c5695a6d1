/*
 * Uses the same text layout as NorthAmericanPrivacyActivity, with the privacy policy title and
 * text; NavigateHelp and the navigation page open it.
 */
package com.ralsadex.faext;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The privacy policy page (European users).
 */
public class PolicyDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faext_activity_text);
        setupTitleBar(getString(R.string.privacy_policy));
        ((TextView) findViewById(R.id.faext_text)).setText(R.string.faext_policy_text);
    }
}
