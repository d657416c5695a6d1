/*
 * Feedback page with its own layout: a message box and a contact box pre-filled from the saved
 * email or phone. On send, both are trimmed and an empty message is dropped. The contact is saved
 * as an email if it contains '@' and as a phone otherwise. The text then goes through a chooser to
 * any app that handles ACTION_SEND.
 */
package com.zalvilor.android.browser.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;

/**
 * 反馈: a feedback text and a contact (kept as USER_EMAIL or USER_PHONE), sent with ACTION_SEND.
 */
public class FeedBackFragment extends BasePreferenceFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_feedback, container, false);
        final EditText content = (EditText) view.findViewById(R.id.feedback_content);
        final EditText contact = (EditText) view.findViewById(R.id.feedback_contact);
        // Only one of the two is kept non-empty.
        contact.setText(SharedPreferencesUtils.getString(SharedPreferencesUtils.USER_EMAIL, "")
                + SharedPreferencesUtils.getString(SharedPreferencesUtils.USER_PHONE, ""));
        view.findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the trimming, a message of only spaces counts as empty and is not
                // sent.
                sendFeedback(content.getText().toString().trim(), contact.getText().toString().trim());
            }
        });
        return view;
    }

    private void sendFeedback(String text, String contact) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        boolean isEmail = contact.contains("@");
        SharedPreferencesUtils.setString(SharedPreferencesUtils.USER_EMAIL, isEmail ? contact : "");
        SharedPreferencesUtils.setString(SharedPreferencesUtils.USER_PHONE, isEmail ? "" : contact);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.pref_feedback).toString());
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(contact) ? text : text + "\n\n" + contact);
        startActivity(Intent.createChooser(intent, getText(R.string.pref_feedback)));
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(getText(R.string.pref_feedback).toString());
    }
}
