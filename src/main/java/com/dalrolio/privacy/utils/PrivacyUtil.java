/*
 * Shows a privacy consent dialog built from the app's PrivacyModel and stores agreement in the
 * private "privacy" preferences, which hasPrivacyAgreed reads. requestPrivacyPermission turns each
 * link key found in the content into a clickable span. Clicking a default-mode link hides the
 * dialog and opens the url for a result, and the app must forward onActivityResult so that the
 * hidden dialog shows again. The dialog field is the state these steps share: it is set when the
 * dialog is shown and cleared by either button, so a result that arrives after an answer shows
 * nothing.
 */
package com.dalrolio.privacy.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dalrolio.privacy.interfaces.IPrivacyParamter;
import com.dalrolio.privacy.views.PrivacyModel;
import com.dalrolio.privacy.views.PrivacyUrlModel;

/**
 * Asks for privacy consent once and remembers the answer across launches.
 */
public class PrivacyUtil {
    /**
     * The request code of a page that a link in the dialog opens.
     */
    public static final int REQUEST_CODE_PRIVACY_URL = 0x5052;
    /**
     * Preference file and key for the consent; a missing key reads as not agreed.
     */
    private static final String PREFS = "privacy";
    private static final String KEY_AGREED = "agreed";
    private static final PrivacyUtil instance = new PrivacyUtil();
    /**
     * The dialog waiting for an answer, hidden while a page that it opened is in front.
     */
    private AlertDialog dialog = null;

    public interface PrivacyListener {
        void onAgree();

        void onCancel();
    }

    public static PrivacyUtil getInstance() {
        return instance;
    }

    public boolean hasPrivacyAgreed(Context context) {
        return prefs(context).getBoolean(KEY_AGREED, false);
    }

    /**
     * Shows the dialog when param.canShow(); agreeing records the consent and calls onAgree, and
     * declining calls onCancel. When it can't show, onAgree is called at once.
     */
    public void requestPrivacyPermission(IPrivacyParamter param, final PrivacyListener listener) {
        // When the app says the dialog is not to be shown, the caller goes on as if agreed, but
        // nothing is stored, so hasPrivacyAgreed stays false.
        if (!param.canShow()) {
            listener.onAgree();
            return;
        }
        final Activity activity = param.getActivity();
        PrivacyModel model = param.urlModel();
        SpannableString content = new SpannableString(model.content);
        for (final PrivacyUrlModel urlModel : model.privacyUrlModelMap.values()) {
            // Only the first occurrence of each key becomes a link, and a key absent from the
            // content gets none. For content "Read the Terms" and key "Terms", start is 9 and the
            // span covers 9 to 14.
            int start = model.content.indexOf(urlModel.key);
            if (start >= 0) {
                content.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openUrl(activity, urlModel);
                    }
                }, start, start + urlModel.key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        dialog = new AlertDialog.Builder(activity).setTitle(model.title).setMessage(content).setCancelable(false)
                .setPositiveButton(model.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Clearing the field first keeps a later onActivityResult from showing a
                        // dialog that was already answered.
                        dialog = null;
                        prefs(activity).edit().putBoolean(KEY_AGREED, true).apply();
                        listener.onAgree();
                    }
                })
                .setNegativeButton(model.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        dialog = null;
                        listener.onCancel();
                    }
                }).show();
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void openUrl(Activity activity, PrivacyUrlModel urlModel) {
        // Links of any other action mode do nothing when clicked.
        if (urlModel.action_mode == PrivacyUrlModel.ACTION_MODE_DEFAULT) {
            dialog.hide();
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(urlModel.url)), REQUEST_CODE_PRIVACY_URL);
        }
    }

    /**
     * Back from a page that a link opened, the dialog shows again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or results that arrive after the dialog was answered,
        // are ignored.
        if (requestCode == REQUEST_CODE_PRIVACY_URL && dialog != null) {
            dialog.show();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
