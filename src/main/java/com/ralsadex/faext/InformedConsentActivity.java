/*
 * Shows the consent text with the host app's label filled in. The submit button disables itself
 * and starts a new thread. That thread checks the network, posts the user data, and saves the
 * submit time on success. It then opens the result page with a result code on the UI thread and
 * finishes this page.
 */
package com.ralsadex.faext;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.faext.utils.AppUtils;
import com.ralsadex.faext.utils.NetworkUtils;
import com.ralsadex.faext.utils.UserDataCollectTimeControllder;

/**
 * Shows the informed-consent text; submitting sends the user-data request and shows the result page.
 */
public class InformedConsentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faext_activity_informed_consent);
        setupTitleBar(getString(R.string.faext_consent_title));
        ((TextView) findViewById(R.id.faext_text)).setText(getString(R.string.faext_consent_text, AppUtils.getAppName(this)));
        // Declared final so the anonymous listener below can reach it.
        final View submit = findViewById(R.id.faext_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request so a second tap cannot start a second thread; the
                // page finishes once the result is known, so the button is never enabled again.
                submit.setEnabled(false);
                submit();
            }
        });
    }

    private void submit() {
        (new Thread(new Runnable() {

            @Override
            public void run() {
                int result;
                // Result codes as SubmitResultActivity reads them: 0 success, 1 failure, 2 no network.
                if (NetworkUtils.getNetworkStatus(InformedConsentActivity.this).equals(NetworkUtils.NetworkStatus.NetworkNotReachable)) {
                    // With no network, no request is attempted at all.
                    result = 2;
                } else if (NetworkUtils.submitUserData(InformedConsentActivity.this, false)) {
                    result = 0;
                } else {
                    result = 1;
                }
                if (result == 0) {
                    // Only a success records the time, which also drops any earlier completion
                    // time.
                    UserDataCollectTimeControllder.saveSubmitTime(InformedConsentActivity.this);
                }
                // Copied into a final local so the UI-thread runnable can capture it.
                final int resultStatus = result;
                // startActivity and finish are posted to the main thread because this code runs on
                // the worker thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        startActivity(pageIntent(SubmitResultActivity.class).putExtra("result", resultStatus));
                        finish();
                    }
                });
            }
        })).start();
    }
}
