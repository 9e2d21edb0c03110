/*
 * Requests a consent update from the User Messaging Platform and reports whether ads may be shown.
 * When the update finishes and a form is available, the form is loaded and shown only if consent
 * is still required. Form errors are ignored. The returned flag comes from the status read right
 * after the request is issued, not from the update's result.
 */
package com.prinevia.toy.aCall.domain.usecase;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

public class GDPR_adMob_UseCaseImpl {

    public GDPR_adMob_UseCaseImpl() {
    }
    public static boolean getGDPRflag(Activity activity) {

        // 広告表示の可否
        boolean GDPRflag;

        // Set tag for under age of consent. false means users are not under age
        // of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity.getApplicationContext());
        // The update is asynchronous; its callback may run after this method has already returned.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    // The consent information state was updated.
                    if (consentInformation.isConsentFormAvailable()) {
                        UserMessagingPlatform.loadConsentForm(activity.getApplicationContext(), form -> {

                            // Rechecked after loading, since the form is shown only while consent
                            // is still required.
                            if(consentInformation.getConsentStatus()== ConsentInformation.ConsentStatus.REQUIRED){
                                form.show(activity,formError -> {
                                });
                            }

                        },
                                formError -> {
                                }
                        );
                    }
                },
                formError -> {
                });


        //ここから推定処理
        switch (consentInformation.getConsentStatus()) {
            // NOT_REQUIRED and OBTAINED allow ads, while REQUIRED and UNKNOWN do not, so a first
            // call before any status is stored returns false.
            case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                //同意不要
                GDPRflag = true;
                break;
            case ConsentInformation.ConsentStatus.OBTAINED:
                //承認済み
                GDPRflag = true;
                break;
            case ConsentInformation.ConsentStatus.REQUIRED:
                //未承認 = requestで同意画面表示
                GDPRflag = false;
                break;
            default: //ConsentInformation.ConsentStatus.UNKNOWN: the update has not answered yet
                GDPRflag = false;
        }

        return GDPRflag;
    }

}
