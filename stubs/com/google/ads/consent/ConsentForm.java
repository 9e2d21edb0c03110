/*
 * Stand-in for the ad-consent SDK (com.google.ads.consent), which no registry here serves: only
 * the members the app calls. No consent server is reached; see ConsentRegion for the EEA rule.
 */
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;

import java.net.URL;

/**
 * An AlertDialog with the options the builder asked for. Choosing one keeps it in preferences;
 * closing the dialog reports the choice, or UNKNOWN when none was made.
 */
public class ConsentForm {
    private final Builder builder;
    private ConsentStatus chosen = ConsentStatus.UNKNOWN;

    private ConsentForm(Builder builder) {
        this.builder = builder;
    }

    public void load() {
        if (builder.privacyPolicyUrl == null) {
            builder.listener.onConsentFormError("No privacy policy URL");
        } else {
            builder.listener.onConsentFormLoaded();
        }
    }

    public void show() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(builder.context)
                .setTitle("Ads")
                .setMessage("Choose how ads are shown to you. Privacy policy: " + builder.privacyPolicyUrl)
                .setOnDismissListener(d -> builder.listener.onConsentFormClosed(chosen, false));
        if (builder.personalized) {
            dialog.setPositiveButton("Personalized", (d, which) -> choose(ConsentStatus.PERSONALIZED));
        }
        if (builder.nonPersonalized) {
            dialog.setNegativeButton("Non-personalized", (d, which) -> choose(ConsentStatus.NON_PERSONALIZED));
        }
        dialog.show();
        builder.listener.onConsentFormOpened();
    }

    private void choose(ConsentStatus status) {
        chosen = status;
        ConsentInformation.prefs(builder.context).edit().putString("status", status.name()).apply();
    }

    public static class Builder {
        private final Context context;
        private final URL privacyPolicyUrl;
        private ConsentFormListener listener;
        private boolean personalized;
        private boolean nonPersonalized;

        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
            this.privacyPolicyUrl = privacyPolicyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
