/*
 * Stand-in for the ad-consent SDK (com.google.ads.consent), which no registry here serves: only
 * the members the app calls. No consent server is reached; see ConsentRegion for the EEA rule.
 */
package com.google.ads.consent;

public interface ConsentFormListener {
    void onConsentFormLoaded();

    void onConsentFormOpened();

    void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);

    void onConsentFormError(String reason);
}
