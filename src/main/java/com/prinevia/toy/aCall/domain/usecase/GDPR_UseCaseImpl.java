/*
 * Runs the Consent SDK flow for ads in the EEA and records the outcome. updateConsentStatus asks
 * for the consent state using the publisher ID from resources. A location in the EEA, or unknown
 * to it, is stored as EEA. If the user has not chosen yet or a debug flag is set, a form is then
 * built and loaded, and it is shown once loading finishes. Closing the form stores the
 * personalization choice, while no choice or a form error finishes the activity. Flags live in
 * static fields shared by every instance and are mirrored in the GDPR preferences file.
 */
package com.prinevia.toy.aCall.domain.usecase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.prinevia.toy.aCall.R;
import com.prinevia.toy.aCall.domain.repository.MyApplication;
import com.prinevia.toy.aCall.infra.repository.MyApplicationImpl;

import java.net.MalformedURLException;
import java.net.URL;

public class GDPR_UseCaseImpl {

    /**
     * Assigned before load(), so the loaded callback, which reads this field when it fires, shows
     * the form just built.
     */
    private ConsentForm consentForm;
    final String TAG = "GDPR";


    /**
     * Values stored under KEY_EEA; UNKNOWN also serves as the not-yet-known value for both flags.
     */
    public static final int EEA = 1;
    public static final int NOT_EEA = 0;
    public static final int UNKNOWN = -1;

    /**
     * These are int flag values; inside the switches below the same names resolve to ConsentStatus
     * enum constants instead.
     */
    public static final int PERSONALIZED = 1;
    public static final int NON_PERSONALIZED = 0;
    /**
     * Static caches where UNKNOWN means nothing has been set in this process yet, so the getters
     * fall back to preferences.
     */
    private static int personalizedFlag = UNKNOWN;  //前の値を記憶しておく。
    private static int exPersonalizedFlag = UNKNOWN;

    private final String KEY_PERSONALIZED = "KEY_PERSONALIZED";
    private final String KEY_EEA = "KEY_EEA";
    final String PREFS_KEY  = "GDPR";

    //publisher ID
    private static String PUB_ID ;

    //Privacy Policy
    private static String PRIVACY_POLICY_URL = "https://app-policy.example/privacy";

    //DEBUG デバッグ用フラグ
    private static boolean eeaDebug = false;
    private static boolean notEeaDebug  = false;

    public GDPR_UseCaseImpl() {
    }

    /**
     * Static, so it affects every instance; set it before updateConsentStatus, which reads it when
     * choosing the debug geography and whether to force the form.
     */
    public void setEeaDebug(boolean eeaDebug) {
        GDPR_UseCaseImpl.eeaDebug = eeaDebug;
    }

    public void setNotEeaDebug(boolean notEeaDebug) {
        GDPR_UseCaseImpl.notEeaDebug = notEeaDebug;
    }

    private static int eeaFlag = UNKNOWN;

    /**
     * Returns the in-memory flag if known, else the stored KEY_EEA value, else UNKNOWN;
     * MyApplicationImpl supplies the context for the lookup.
     */
    public int getEeaFlag() {
        if (eeaFlag != UNKNOWN) {
            return eeaFlag;
        }

        MyApplication myApplication = new MyApplicationImpl();
        Context context = myApplication.getMyContext();

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_EEA, UNKNOWN);
    }

    /**
     * Updates the cache at once and writes preferences asynchronously with apply(), so the cache
     * is the first source getEeaFlag consults.
     */
    private void setEeaFlag(int flag) {
        eeaFlag = flag;

        MyApplication myApplication = new MyApplicationImpl();
        Context context = myApplication.getMyContext();

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        sharedPreferences.edit()
                .putInt(KEY_EEA, flag)
                .apply();
    }

    /**
     * Same lookup as getEeaFlag, for KEY_PERSONALIZED. After a form closes with no choice, both
     * the cache and preferences hold UNKNOWN, so this returns -1.
     */
    public int getPersonalizedFlag() {
        if (personalizedFlag != UNKNOWN) {
            return personalizedFlag;
        }

        MyApplication myApplication = new MyApplicationImpl();
        Context context = myApplication.getMyContext();

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_PERSONALIZED, UNKNOWN);
    }

    private void setPersonalizedFlag(int flag) {
        personalizedFlag = flag;

        MyApplication myApplication = new MyApplicationImpl();
        Context context = myApplication.getMyContext();

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        sharedPreferences.edit()
                .putInt(KEY_PERSONALIZED, flag)
                .apply();
    }


    /**
     * Nothing is returned; results arrive later through the listener, so callers read the flags
     * afterwards. The activity is kept for building the form and for finishing it.
     */
    public void updateConsentStatus(Activity activity){
        final Context context = activity.getApplicationContext();

        // AdMobへのユーザー情報の同期状態などを操作できるクラスのインスタンス
        final ConsentInformation consentInformation = ConsentInformation.getInstance(context);

        //publisher ID
        PUB_ID = context.getString(R.string.admob_pub_id);

        // デバッグ用の地域設定
        if (eeaDebug) {
            // eeaDebug is checked first, so it wins when both debug flags are set.
            ConsentInformation.getInstance(context).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        } else if(notEeaDebug) {
            ConsentInformation.getInstance(context).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
        }

        // The listener runs after the request completes, not before this method returns.
        consentInformation.requestConsentInfoUpdate(new String[] { PUB_ID }, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // ユーザーが欧州経済地域（EEA）の場合の処理
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    setEeaFlag(EEA);

                    // Either debug flag forces the form regardless of the stored consent status.
                    if (eeaDebug || notEeaDebug) {
                        consentForm = makeConsentForm(activity);
                        // 同意フォームをロード
                        consentForm.load();

                    } else {
                        // 広告の個別最適化の可否について確認
                        switch (consentStatus) {
                            case PERSONALIZED:
                                //同意済みで広告表示OKの場合
                                exPersonalizedFlag = PERSONALIZED;
                                break;
                            case NON_PERSONALIZED:
                                //同意したが広告表示はダメの場合
                                exPersonalizedFlag = NON_PERSONALIZED;
                                break;
                            // Reached for ConsentStatus.UNKNOWN, meaning no choice is recorded;
                            // this is the only non-debug case that loads the form.
                            default:
                                //同意していない場合
                                exPersonalizedFlag = UNKNOWN;

                                consentForm = makeConsentForm(activity);
                                // 同意フォームをロード
                                consentForm.load();
                                break;
                        }
                    }

                } else {
                    //ユーザーが非EEAの場合は何もしなくて良い
                    setEeaFlag(NOT_EEA);
                }

            }
            // Failure leaves both flags and the stored values unchanged and shows nothing.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
        });
    }


    //ユーザー向け同意フォームの表示を行います
    public void showConsentForm(Activity activity) {
        // Unlike updateConsentStatus, builds and loads the form without checking location or the
        // current status.
        consentForm = makeConsentForm(activity);
        // 同意フォームをロード
        consentForm.load();
    }


    /**
     * Uses the privacy URL from the string resource when it is longer than four characters, else
     * the built-in constant; a MalformedURLException is only printed.
     */
    private ConsentForm makeConsentForm(final Activity activity) {

        final Context context = activity.getApplicationContext();

        URL privacyUrl = null;
        try {
            String url = activity.getString(R.string.privacy_policy_url);
            if (url != null && url.length() > 4) {
                privacyUrl =new URL(url);
            } else {
                privacyUrl =new URL(PRIVACY_POLICY_URL);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // AdMob同意フォームを生成
        return new ConsentForm.Builder(activity, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        //同意選択画面表示可能
                        if (activity != null) {
                            //ユーザーの選択肢がわかるダイアログを表示
                            consentForm.show();
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus status, Boolean userPrefersAdFree) {
                        // PERSONALIZED and NON_PERSONALIZED are stored and announced with a short
                        // toast; any other status stores UNKNOWN and closes the activity after a
                        // long toast.
                        switch (status) {
                            case PERSONALIZED:
                                //同意済みで広告表示OKの場合
                                setPersonalizedFlag(PERSONALIZED);

                                Toast.makeText(context, context.getString(R.string.toast_setting_changed), Toast.LENGTH_SHORT).show();

                                break;
                            case NON_PERSONALIZED:
                                //同意したが広告表示はダメの場合
                                setPersonalizedFlag(NON_PERSONALIZED);

                                Toast.makeText(context, context.getString(R.string.toast_setting_changed), Toast.LENGTH_SHORT).show();

                                break;
                            default:
                                //同意していない場合
                                setPersonalizedFlag(UNKNOWN);


                                Toast.makeText(context, context.getString(R.string.toast_finish_app), Toast.LENGTH_LONG).show();
                                // Ends the activity that was passed in, so the screen that asked
                                // for consent closes when no choice is made.
                                activity.finish();

                                break;
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        //とりあえず　同意してない動作
                        setPersonalizedFlag(UNKNOWN);

                        Toast.makeText(context, context.getString(R.string.toast_finish_app), Toast.LENGTH_LONG).show();
                        activity.finish();
                    }
                })
                .withPersonalizedAdsOption()                        //パーソナライズド広告を含めるオプションを表示
                .withNonPersonalizedAdsOption()                     //パーソナライズされていない広告を含めるオプションを表示
                .build();
    }


}
