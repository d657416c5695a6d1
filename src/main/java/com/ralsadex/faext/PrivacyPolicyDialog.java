/*
 * Shows a consent dialog that the user can leave only through its buttons. Its title is the app
 * name, and its body is a multi-paragraph text built from string resources, with the privacy
 * policy phrase made tappable. The constructor builds the styled text and stores it in a field
 * before it inflates the layout, because binding reads that field. Each button dismisses the
 * dialog and then reports accept or reject to the optional listener. The link hands navigation to
 * PrivacyPolicySDK with the country code given at construction.
 */
package com.ralsadex.faext;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.faext.utils.AppUtils;

public class PrivacyPolicyDialog extends Dialog {

    private static final String tag = "dan";

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Styled body text, set once in the constructor before setupViews reads it through
     * bindContent.
     */
    private Spanned content = null;

    /**
     * Callback for the two buttons. Each method runs after the dialog has already been dismissed.
     */
    public interface OnPrivacyDialogClickListener {
        public void onAccept();
        public void onReject();
    }

    public PrivacyPolicyDialog(Context context, String projectName, String company, String countryCode,OnPrivacyDialogClickListener listener) {
        super(context, R.style.toast_dialog);
        content = buildContentText(context, projectName, company, countryCode);
        setupViews(context, listener);
    }




    private void setupViews(Context context, final OnPrivacyDialogClickListener listener) {

        // Together with setCancelable(false) below, this blocks outside taps and back presses, so
        // the user leaves the dialog through the ok or cancel button.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.privacy_proicy_dialog_layout);
        TextView dialogTitle = findViewById(R.id.dialog_title);
        TextView dialogContent = findViewById(R.id.dialog_content);
        dialogTitle.setText(AppUtils.getAppName(context));


        bindContent(context, dialogContent);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyPolicyDialog.this.dismiss();
                if (listener != null) {
                    listener.onAccept();
                }
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyPolicyDialog.this.dismiss();
                if (listener != null) {
                    listener.onReject();
                }
            }
        });
        setCancelable(false);

    }

    private void bindContent(Context context, TextView descView) {
        if (content != null) {
            descView.setText(content);
        }
        // The link movement method is what lets the ClickableSpan in the content receive taps. It
        // is set even when content is null.
        descView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Joins five paragraphs, each ending in a newline. The second resource is a format string
     * filled with projectName and then company. The third resource's placeholder receives the
     * privacy_policy string, and only that inserted phrase becomes the link.
     */
    private Spanned buildContentText(final Context context, String projectName, String company, final String countryCode){
        Resources resources = context.getResources();
        String p1 = resources.getString(R.string.content_dialog_sliding_1) + "\n";
        String p2 = String.format(resources.getString(R.string.content_dialog_sliding_2) + "\n", projectName, company);

        String p3 = resources.getString(R.string.content_dialog_sliding_3) + "\n";
        String link = resources.getString(R.string.privacy_policy);
        String p3_2 = String.format(p3, link);
        SpannableString spannString = new SpannableString(p3_2);

        String p4 = resources.getString(R.string.content_dialog_sliding_4) + "\n";
        String p5 = resources.getString(R.string.content_dialog_sliding_5) + "\n";

        // Locates the inserted link text after formatting. For example, if the third paragraph is
        // "See %s." and the link is "Privacy Policy", textStart is 4 and textEnd is 18. The third
        // resource must contain a placeholder, or indexOf gives -1 and setSpan rejects the range.
        int textStart = p3_2.indexOf(link);
        int textEnd = textStart + link.length();

        ClickableSpan linkSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Uses the country code captured when the dialog was built, so the choice of
                // destination is fixed for this dialog.
                PrivacyPolicySDK.getInstance().navigateByCountry(context, countryCode);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link is drawn without an underline and in a fixed color instead of the
                // theme's link style.
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#3588DB"));
            }
        };
        spannString.setSpan(linkSpan, textStart, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder contentBuilder = new SpannableStringBuilder();
        contentBuilder.append(p1);
        contentBuilder.append(p2);
        contentBuilder.append(spannString);
        contentBuilder.append(p4);
        contentBuilder.append(p5);
        return contentBuilder;
    }



}
