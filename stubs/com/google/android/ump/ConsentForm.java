/*
 * Stand-in for the User Messaging Platform SDK (com.google.android.ump), which no registry here
 * serves: only the members the app calls. No consent server is reached: consent is required in
 * the EEA (com.google.ads.consent.ConsentRegion) until the user gives it in the form.
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

/** An AlertDialog whose Consent button keeps the consent in preferences. */
public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Ads")
                .setMessage("Allow ads to use your data?")
                .setPositiveButton("Consent", (d, which) -> ConsentInformation.prefs(activity)
                        .edit().putBoolean("obtained", true).apply())
                .setOnDismissListener(d -> listener.onConsentFormDismissed(null))
                .show();
    }
}
