/*
 * Shares the plain text layout with PolicyDetailActivity and sets only its own title and text; the
 * title bar color comes from the intent extra through BaseActivity.
 */
package com.ralsadex.faext;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The privacy statement page for users outside Europe.
 */
public class NorthAmericanPrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faext_activity_text);
        setupTitleBar(getString(R.string.faext_north_american_title));
        ((TextView) findViewById(R.id.faext_text)).setText(R.string.faext_north_american_text);
    }
}
