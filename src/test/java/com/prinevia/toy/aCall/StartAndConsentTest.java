/*
 * Robolectric tests of what MainActivity does on start: it imports the old single-message
 * preferences as one template, opens the terms of use only the first time, makes the launcher
 * shortcut after an upgrade, shows the help and terms screens, and asks for ad consent before
 * loading its two banners. Two shadows replace the banner's loadAd and Firebase Analytics'
 * collection switch, so tests can read what the activity asked for. The region comes from the
 * locale country in a test's qualifiers. With no qualifier the run takes the non-EEA path, while
 * de-rDE and fr-rFR take the EEA path with the consent form.
 */
package com.prinevia.toy.aCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.prinevia.toy.aCall.domain.entity.TemplateItem;
import com.prinevia.toy.aCall.presentation.view.activity.MainActivity;
import com.prinevia.toy.aCall.presentation.view.activity.TermsOfUseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWebView;

/**
 * instrumentedPackages makes Robolectric load the ads and analytics library classes through its
 * instrumenting loader, which the two shadows below need before they can replace those methods.
 */
@Config(instrumentedPackages = {"com.google.android.gms.ads", "com.google.firebase.analytics"},
        shadows = {StartAndConsentTest.RecordingAdView.class, StartAndConsentTest.RecordingAnalytics.class})
public class StartAndConsentTest extends AppTest {

    /** Keeps the request a banner (an AdView) was loaded with; no ad is fetched. */
    @Implements(className = "com.google.android.gms.ads.BaseAdView")
    public static class RecordingAdView extends ShadowViewGroup {
        /**
         * Stays null until the activity calls loadAd, so banner() returning null means the banner
         * is still waiting, for example for consent.
         */
        AdRequest request;

        /**
         * Shadowing BaseAdView rather than AdView still catches the call on the AdView the
         * activity creates, because AdView inherits loadAd.
         */
        @Implementation
        public void loadAd(AdRequest request) {
            this.request = request;
        }
    }

    @Implements(FirebaseAnalytics.class)
    public static class RecordingAnalytics {
        /**
         * Static so it can be read after the activity has started; a Boolean rather than a
         * boolean, so null means the app never called the setter.
         */
        static Boolean collectionEnabled;

        @Implementation
        protected void setAnalyticsCollectionEnabled(boolean enabled) {
            collectionEnabled = enabled;
        }
    }

    // Takes the newest child of the container as the banner and checks its ad unit id. Once a
    // request exists, it also checks the size is the anchored adaptive size for the screen width
    // in dp: 1080 px at density 2.625 gives (int) 411.43, so 411. Returns the recorded request.
    private static AdRequest banner(MainActivity activity, int container) {
        FrameLayout frame = activity.findViewById(container);
        AdView adView = (AdView) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(activity.getString(R.string.admob_ad_unit_id), adView.getAdUnitId());
        RecordingAdView shadow = Shadow.extract(adView);
        if (shadow.request != null) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            assertEquals(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity,
                    (int) (metrics.widthPixels / metrics.density)), adView.getAdSize());
        }
        return shadow.request;
    }

    // Reads the item from the Toolbar's own menu, so its visibility is whatever the activity set
    // there.
    private static MenuItem menuItem(MainActivity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    // The consent form is the dialog whose positive button reads "Personalized". Matching on the
    // button label tells it apart from the other dialogs shown. Returns null when no such dialog
    // is showing.
    private static AlertDialog dialogWithButton(String label) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && label.equals(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // Consumes every queued started intent while looking for TermsOfUseActivity. A later call
    // therefore sees only activities started after this one, which is why tests call it once just
    // to clear the queue.
    private static boolean termsOpened(MainActivity activity) {
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(TermsOfUseActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstInstallImportsTheOldPreferencesAndShowsTheTermsOnce() {
        // Fills the preference file an older version kept, with sms_flag false, so the message
        // should come back as one mail template whose subject is the title.
        prefs("user_preferences").edit().putString("name", "Alice").putString("num", "0123")
                .putString("address", "a@example.com").putString("title", "Hi").putString("body", "Call me")
                .putBoolean("sms_flag", false).commit();
        MainActivity activity = startMain().get();
        assertTrue(termsOpened(activity));
        assertEquals("Alice", ((TextView) activity.findViewById(R.id.text_name)).getText().toString());
        assertEquals(1, templateList(activity).getAdapter().getCount());
        TemplateItem mail = (TemplateItem) templateList(activity).getAdapter().getItem(0);
        assertEquals("Hi", mail.getMainText());
        assertEquals(TemplateItem.TYPE_MAIL, mail.getType());
        // The old file is emptied after the import, so a later start has nothing to import twice.
        assertTrue(prefs("user_preferences").getAll().isEmpty());

        // A second start on the same stored state must not open the terms again.
        assertFalse(termsOpened(startMain().get()));
    }

    @Test
    public void oldSmsPreferenceBecomesAnSmsTemplate() {
        // With sms_flag true and only a body, the body should become the sub text of a single SMS
        // template.
        prefs("user_preferences").edit().putString("body", "On my way").putBoolean("sms_flag", true).commit();
        MainActivity activity = startMain().get();
        TemplateItem sms = (TemplateItem) templateList(activity).getAdapter().getItem(0);
        assertEquals(1, templateList(activity).getAdapter().getCount());
        assertEquals("On my way", sms.getSubText());
        assertEquals(TemplateItem.TYPE_SMS, sms.getType());
    }

    @Test
    public void upgradeFromOldVersionMakesTheShortcutOnce() {
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // With a stored LAST_VER of 540 the start makes no shortcut. With 530, shown below, it
        // makes one labelled with the saved name and stores 561.
        prefs("LAST_VER").edit().putInt("LAST_VER", 540).commit();
        saveProfile("Alice", "0123", "", -1);
        startMain();
        assertTrue(shortcuts.getDynamicShortcuts().isEmpty());

        prefs("LAST_VER").edit().putInt("LAST_VER", 530).commit();
        startMain();
        assertEquals("Alice", shortcuts.getDynamicShortcuts().get(0).getShortLabel());
        assertEquals(561, prefs("LAST_VER").getInt("LAST_VER", 0));
        // After the stored version has been raised, removing the shortcut and starting again must
        // not recreate it, so the step runs once per upgrade.
        shortcuts.removeAllDynamicShortcuts();
        startMain();
        assertTrue(shortcuts.getDynamicShortcuts().isEmpty());
    }

    @Test
    public void termsOfUseOpenFromTheMenuAndClose() {
        MainActivity activity = startMain().get();
        // Clears the terms intent that the first start queued, so the next started activity is the
        // one the menu opens.
        termsOpened(activity);
        shadowOf(activity).clickMenuItem(R.id.action_term_of_use);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric does not launch started activities, so the terms screen is built from the
        // captured intent.
        TermsOfUseActivity terms = Robolectric.buildActivity(TermsOfUseActivity.class, intent).setup().get();
        assertEquals("file:///android_asset/term_of_use.html",
                ((ShadowWebView) Shadow.extract(terms.findViewById(R.id.webview))).getLastLoadedUrl());
        terms.findViewById(R.id.button_close).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void termsOfUseAreJapaneseOnAJapaneseDevice() throws Exception {
        // Built without any intent, so the ja-rJP qualifier alone must select the Japanese page.
        TermsOfUseActivity terms = Robolectric.buildActivity(TermsOfUseActivity.class).setup().get();
        assertEquals("file:///android_asset/term_of_use_ja.html",
                ((ShadowWebView) Shadow.extract(terms.findViewById(R.id.webview))).getLastLoadedUrl());
        // AssetManager.open throws when an asset is missing, so both pages must be packaged.
        assertNotNull(app.getAssets().open("term_of_use_ja.html"));
        assertNotNull(app.getAssets().open("term_of_use.html"));
    }

    @Test
    public void shortcutHelpShowsPictureAndText() {
        MainActivity activity = startMain().get();
        assertTrue(menuItem(activity, R.id.action_shortcut).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_shortcut);
        // The help dialog is the most recent one shown, right after the menu click.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals(activity.getString(R.string.shortcut_help),
                ((TextView) help.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void outsideTheEeaBannersLoadWithoutAsking() {
        MainActivity activity = startMain().get();
        // The default locale is outside the EEA, so 0 is stored, the consent menu item stays
        // hidden and no form is shown.
        assertEquals(0, prefs("GDPR").getInt("KEY_EEA", -1));
        assertFalse(menuItem(activity, R.id.action_gdpr).isVisible());
        assertNull(dialogWithButton("Personalized"));
        assertNull(dialogWithButton("Consent"));
        // The request carries no AdMobAdapter extras, so it asks for no non-personalized flag.
        assertNull(banner(activity, R.id.ad_view_container).getNetworkExtrasBundle(AdMobAdapter.class));
        assertNotNull(banner(activity, R.id.ad_view_container2));
        assertEquals(Boolean.TRUE, RecordingAnalytics.collectionEnabled);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void inTheEeaTheChoiceIsAskedKeptAndAskedAgainFromTheMenu() {
        ActivityController<MainActivity> main = startMain();
        MainActivity activity = main.get();
        // A DE country counts as EEA, so 1 is stored and the consent item shows in the menu.
        assertEquals(1, prefs("GDPR").getInt("KEY_EEA", -1));
        assertTrue(menuItem(activity, R.id.action_gdpr).isVisible());
        // The positive button is Personalized; choosing it should store KEY_PERSONALIZED 1 and
        // show the settings toast.
        AlertDialog form = dialogWithButton("Personalized");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.toast_setting_changed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs("GDPR").getInt("KEY_PERSONALIZED", -1));

        // A later start does not ask again; the menu does.
        ShadowDialog.reset();
        MainActivity again = startMain().get();
        assertNull(dialogWithButton("Personalized"));
        shadowOf(again).clickMenuItem(R.id.action_gdpr);
        // From the menu the negative button, Non-personalized, should overwrite the stored value
        // with 0.
        dialogWithButton("Personalized").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, prefs("GDPR").getInt("KEY_PERSONALIZED", -1));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void inTheEeaClosingTheFormWithoutAChoiceClosesTheApp() {
        MainActivity activity = startMain().get();
        // Cancelling dismisses the form with no choice made, so its listener reports UNKNOWN; the
        // app answers with a toast and finishes.
        dialogWithButton("Personalized").cancel();
        idle();
        assertEquals(activity.getString(R.string.toast_finish_app), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void bannersWaitForConsentAndAskForNonPersonalizedAds() {
        ActivityController<MainActivity> main = startMain();
        MainActivity activity = main.get();
        // Choosing Non-personalized is not enough on its own: both banners stay unrequested until
        // a second dialog, with a Consent button, is accepted.
        dialogWithButton("Personalized").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(banner(activity, R.id.ad_view_container));
        assertNull(banner(activity, R.id.ad_view_container2));

        dialogWithButton("Consent").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The banners are checked only after a pause and resume cycle. The child counts below show
        // that the cycle leaves exactly one AdView per container.
        main.pause().resume();
        idle();
        // npa "1" in the AdMobAdapter extras is how an AdMob request asks for non-personalized
        // ads.
        assertEquals("1", banner(activity, R.id.ad_view_container).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertNotNull(banner(activity, R.id.ad_view_container2));
        for (int container : new int[] {R.id.ad_view_container, R.id.ad_view_container2}) {
            assertEquals(1, ((FrameLayout) activity.findViewById(container)).getChildCount());
        }
        // After a non-personalized choice, analytics collection should be switched off.
        assertEquals(Boolean.FALSE, RecordingAnalytics.collectionEnabled);
    }
}
