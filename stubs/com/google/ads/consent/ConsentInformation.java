/*
 * Stand-in for the ad-consent SDK (com.google.ads.consent), which no registry here serves: only
 * the members the app calls. No consent server is reached; see ConsentRegion for the EEA rule.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    private static ConsentInformation instance;
    private Context context;
    private DebugGeography debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        this.debugGeography = debugGeography;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return ConsentRegion.isInEeaOrUnknown(debugGeography);
    }

    /** Answers at once with the status the user chose last, kept in preferences. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(ConsentStatus.valueOf(prefs(context).getString("status", "UNKNOWN")));
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ads_consent_stand_in", Context.MODE_PRIVATE);
    }
}
