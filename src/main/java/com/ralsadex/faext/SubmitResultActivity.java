/*
 * Displays the outcome of a user-data submission passed in the "result" extra: 0 for success, 1
 * for failure and 2 for an unreachable network. The title bar is tinted with the "color" extra.
 * The failure and unreachable states show a hint that ends in a tappable retry phrase. A retry
 * hides the container, submits again on a background thread, saves the submit time on success, and
 * redraws through showResult on the UI thread. This can repeat until a retry succeeds.
 */
package com.ralsadex.faext;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.faext.utils.NetworkUtils;
import com.ralsadex.faext.utils.UserDataCollectTimeControllder;

public class SubmitResultActivity extends BaseActivity {

    private TextView resultView;
    private TextView hintView;
    private ImageView resultIcon;
    private LinearLayout containerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disgnosticlib_activity_submit_result);
        // With no "color" extra, this fixed default color is used.
        findViewById(R.id.ll_title).setBackgroundColor(getIntent().getIntExtra("color", Color.parseColor("#04000000")));
        // A missing "result" extra defaults to 0, so the success state is shown.
        int result = getIntent().getIntExtra("result", 0);
        resultView = findViewById(R.id.tv_result);
        hintView = findViewById(R.id.tv_hint);
        resultIcon  = findViewById(R.id.iv_result);
        containerLayout  = findViewById(R.id.ll_container);
        showResult(result);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * show ui about  submit result.
     * @param result 0 success, 1 failure, 2 network not reachable
     */
    private void showResult(int result) {
        // Values other than 0, 1 and 2 change nothing, leaving the views as they were before.
        switch (result) {
            case 0:
                resultView.setVisibility(View.VISIBLE);
                resultIcon.setVisibility(View.VISIBLE);
                resultView.setText(R.string.content_submit_success);
                hintView.setText(R.string.content_submit_success_hint);
                resultIcon.setImageResource(R.drawable.pp_ic_success);
                break;
            case 1:
                resultView.setVisibility(View.VISIBLE);
                resultIcon.setVisibility(View.VISIBLE);
                resultView.setText(R.string.content_submit_fail);
                showFailureHint();
                resultIcon.setImageResource(R.drawable.pp_ic_failure);
                break;
            case 2:
                // The unreachable state hides the result text and icon. A later success or failure
                // sets them visible again, so a retry redraws correctly.
                resultView.setVisibility(View.GONE);
                resultIcon.setVisibility(View.GONE);
                showNetworkFailureHint();
                break;
        }
    }

    /**
     * show submit failure hint.
     */
    private void showFailureHint() {
        Resources resources = getResources();
        // The resource is a format string whose placeholder is filled with an empty string. The
        // appended space separates it from the retry phrase. For example, "Upload failed%s"
        // becomes "Upload failed " and then "Upload failed try again.".
        String action = resources.getString(R.string.content_submit_fail_hint) + " ";
        String printAction = String.format(action, "");
        SpannableStringBuilder builder = new SpannableStringBuilder(printAction);
        String textAgain = resources.getString(R.string.content_submit_again);
        SpannableString spanString = new SpannableString(textAgain);
        ClickableSpan clickSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                retrySubmit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#4FA2FE"));
            }
        };
        // The span covers the whole retry phrase, from index 0 to its length.
        spanString.setSpan(clickSpan, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spanString);
        builder.append(".");
        hintView.setText(builder);
        // Without the link movement method, the retry span would not react to taps.
        hintView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Built the same way as showFailureHint, but with the network-failure hint and retry strings.
     */
    private void showNetworkFailureHint() {
        Resources resources = getResources();
        String action = resources.getString(R.string.content_submit_network_fail_hint) + " ";
        String printAction = String.format(action, "");
        SpannableStringBuilder builder = new SpannableStringBuilder(printAction);
        String textAgain = resources.getString(R.string.content_submit_network_fail_again);
        SpannableString spanString = new SpannableString(textAgain);
        ClickableSpan clickSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                retrySubmit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#4FA2FE"));
            }
        };
        spanString.setSpan(clickSpan, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spanString);
        builder.append(".");
        hintView.setText(builder);
        hintView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * <p>retry to submit data.</p>
     */
    private void retrySubmit() {
        // The container is hidden while the attempt runs. The UI-thread step shows it again
        // whatever the result.
        containerLayout.setVisibility(View.GONE);
        (new Thread(new Runnable() {

            @Override
            public void run() {
                NetworkUtils.NetworkStatus networkStatus = NetworkUtils.getNetworkStatus(SubmitResultActivity.this);
                int result;
                if (networkStatus.equals(NetworkUtils.NetworkStatus.NetworkNotReachable)) {
                    result = 2;
                } else  if (NetworkUtils.submitUserData(SubmitResultActivity.this, false)) {
                    result = 0;
                } else {
                    result = 1;
                }
                if (result == 0) {
                    // submit success.
                    UserDataCollectTimeControllder.saveSubmitTime(SubmitResultActivity.this);
                }
                // Copied into a final local variable so the UI-thread Runnable can read it.
                final int resultStatus = result;

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        containerLayout.setVisibility(View.VISIBLE);
                        showResult(resultStatus);
                    }
                });
            }
        })).start();
    }

}
