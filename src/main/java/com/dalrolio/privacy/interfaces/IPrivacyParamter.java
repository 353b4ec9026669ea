package com.dalrolio.privacy.interfaces;

import android.app.Activity;

import com.dalrolio.privacy.views.PrivacyModel;

/**
 * What the privacy dialog needs from the app: where to show it, what it says, and whether it is to
 * be shown at all.
 */
public interface IPrivacyParamter {
    Activity getActivity();

    PrivacyModel urlModel();

    boolean canShow();
}
