/*
 * Shows the user's data-collection record: the submit time if one exists, and the completion time
 * once it is known. Both times come from UserDataCollectTimeControllder as display strings, and
 * null means there is no record. When a submit time exists without a completion time, the screen
 * may resubmit. It does this on a background thread and, on success, stores the current time as
 * completion on the main thread. Otherwise, when the controller allows it, it marks completion
 * directly.
 */
package com.ralsadex.faext;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.faext.utils.NetworkUtils;
import com.ralsadex.faext.utils.UserDataCollectTimeControllder;

public class RecordActivity extends BaseActivity {

    private TextView completeTimeView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_proicy_record);
        setupTitleBar(getString(R.string.pps_records_title));
        completeTimeView = findViewById(R.id.comple_time);
        String recordInfo = UserDataCollectTimeControllder.getSubmitTime(this);
        // With no submit time, only the empty-state view is made visible, and the code does not
        // touch the completion row.
        if (recordInfo == null) {
            findViewById(R.id.no_record).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.record_content).setVisibility(View.VISIBLE);
            TextView textView = findViewById(R.id.submit_time);
            textView.setText(recordInfo);
            String completeInfo = UserDataCollectTimeControllder.getCompleteTime(this);
            if (completeInfo != null) {
                showCompleteTime();
            } else {
                if (UserDataCollectTimeControllder.shouldSubmit(this)) {
                    (new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Result codes match SubmitResultActivity: 2 means unreachable, 1
                            // means failed and 0 means success. No submit is attempted when the
                            // network is unreachable. Only code 0 has any effect here.
                            NetworkUtils.NetworkStatus networkStatus = NetworkUtils.getNetworkStatus(RecordActivity.this);
                            int result;
                            if (networkStatus.equals(NetworkUtils.NetworkStatus.NetworkNotReachable)) {
                                result = 2;
                            } else if (NetworkUtils.submitUserData(RecordActivity.this, true)) {
                                result = 0;
                            } else {
                                result = 1;
                            }

                            if (result == 0) {
                                // submit success.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UserDataCollectTimeControllder.setCompleteTime(RecordActivity.this, System.currentTimeMillis());
                                        showCompleteTime();
                                    }
                                });
                            }
                        }
                    }, "data_collect_submit")).start();
                } else {
                    // Without a resubmit, completion may still be recorded locally when the
                    // controller allows it. The row is then shown right away.
                    if (UserDataCollectTimeControllder.shouldMarkComplete(RecordActivity.this)) {
                        UserDataCollectTimeControllder.markComplete(RecordActivity.this);
                        showCompleteTime();
                    }
                }
            }
        }

    }

    /**
     * Re-reads the stored completion time instead of taking it as a parameter, so it shows
     * whatever setCompleteTime or markComplete has just written. A null value hides the row.
     */
    private void showCompleteTime() {
        String completeInfo = UserDataCollectTimeControllder.getCompleteTime(RecordActivity.this);
        View layout = findViewById(R.id.comple_time_layout);
        if (completeInfo != null) {
            completeTimeView.setText(completeInfo);
            layout.setVisibility(View.VISIBLE);

        } else {
            layout.setVisibility(View.GONE);
        }
    }
}
