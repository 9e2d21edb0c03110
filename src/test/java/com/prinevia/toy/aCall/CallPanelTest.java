/*
 * Robolectric tests for the call panel on MainActivity, each starting from the state AppTest
 * resets. They check that the saved profile's name, number, icon and toolbar title show, and that
 * they follow saves made while the screen is paused. They check that a call starts only after a
 * countdown snackbar and can be cancelled, and that a missing number or missing CALL_PHONE
 * permission leads to the editor, a permission request, a rationale or the settings page. Results
 * are read from views, started intents, toasts, logs and the event_logs preferences.
 */
package com.prinevia.toy.aCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.domain.usecase.CheckAppReviewUseCase;
import com.prinevia.toy.aCall.domain.usecase.SetMyProfileUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.StartCallPhoneWithIntentUseCaseImpl_BAK;
import com.prinevia.toy.aCall.presentation.view.activity.EditProfileActivity;
import com.prinevia.toy.aCall.presentation.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class CallPanelTest extends AppTest {

    private static String snackbarText(MainActivity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Null when the snackbar text is absent or not shown, so a dismissed snackbar reads as
        // null rather than as stale text.
        return text == null || !text.isShown() ? null : text.getText().toString();
    }

    private static void assertIcon(MainActivity activity, int drawable) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_friend_icon)).getDrawable()).getBitmap();
        // Compares pixel content with sameAs against the resource's bitmap, so the check holds
        // whichever drawable object the panel holds.
        assertTrue(((BitmapDrawable) activity.getDrawable(drawable)).getBitmap().sameAs(shown));
    }

    private static String shown(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void panelShowsTheSavedProfileAndFollowsChanges() {
        saveProfile("Alice", "0123", "a@example.com", 2);
        ActivityController<MainActivity> main = startMain();
        MainActivity activity = main.get();
        assertEquals("Alice", shown(activity, R.id.text_name));
        assertEquals("0123", shown(activity, R.id.text_tel));
        // Icon index 2 maps to icon_blue.
        assertIcon(activity, R.drawable.icon_blue);
        assertEquals("Alice", activity.getSupportActionBar().getTitle());

        // The profile changes while the screen is paused; the checks after resume show that the
        // panel reloads it then.
        main.pause();
        // An empty name and index -1 fall back to the grey default icon and to the app title in
        // the toolbar.
        saveProfile("", "0456", "", -1);
        main.resume();
        idle();
        assertEquals("0456", shown(activity, R.id.text_tel));
        assertIcon(activity, R.drawable.ic_account_circle_light_grey);
        assertEquals(activity.getString(R.string.app_title), activity.getSupportActionBar().getTitle());

        main.pause();
        // A 40x20 photo shows as a 20x20 bitmap, a square of the shorter edge.
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        new SetMyProfileUseCaseImpl().setMyProfile(new ProfileItem("Bob", "0789", "", photo, -1));
        main.resume();
        idle();
        assertEquals("Bob", shown(activity, R.id.text_name));
        Bitmap round = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_friend_icon)).getDrawable()).getBitmap();
        assertEquals(20, round.getWidth());
        assertEquals(20, round.getHeight());
    }

    @Test
    public void callStartsAfterTheCountdown() {
        grantCallPhone();
        // A plain number and a spaced international one must both reach the tel: URI unchanged.
        for (String tel : new String[] {"0123", "+81 90 1111"}) {
            saveProfile("Alice", tel, "", -1);
            MainActivity activity = startMain().get();
            click(activity, R.id.button_call);
            assertEquals(activity.getString(R.string.snack_starting_a_call), snackbarText(activity));
            // Nothing is started while the countdown runs; advancing 2500 ms lets it finish, so
            // the call intent is the next one started.
            assertNull(nextStarted(activity));
            advance(2500);
            Intent call = nextStarted(activity);
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:" + tel, call.getDataString());
            // The snackbar is gone once the call has started.
            assertNull(snackbarText(activity));
        }
        SharedPreferences logs = app.getSharedPreferences("event_logs", Context.MODE_PRIVATE);
        // The counters in event_logs add up over both loop rounds, so each reads 2.
        assertEquals(2, logs.getInt("done_call", 0));
        assertEquals(2, logs.getInt("MY_call_now", 0));
    }

    @Test
    public void cancelStopsTheCall() {
        grantCallPhone();
        saveProfile("Alice", "0123", "", -1);
        MainActivity activity = startMain().get();
        click(activity, R.id.button_call);
        // The snackbar's action button cancels the pending call.
        click(activity, com.google.android.material.R.id.snackbar_action);
        assertEquals(activity.getString(R.string.msg_canceled), snackbarText(activity));
        // 3000 ms is past the point at which a call started in the test above, so the null intent
        // shows the cancel held.
        advance(3000);
        assertNull(nextStarted(activity));
        assertEquals(1, app.getSharedPreferences("event_logs", Context.MODE_PRIVATE).getInt("cancel_call", 0));
    }

    @Test
    public void callWithoutNumberOffersTheEditor() {
        grantCallPhone();
        saveProfile("Alice", "", "", -1);
        MainActivity activity = startMain().get();
        click(activity, R.id.button_call);
        // Without a number, the tap offers the editor instead of starting a countdown.
        assertEquals(activity.getString(R.string.snack_set_phone_number), snackbarText(activity));
        click(activity, com.google.android.material.R.id.snackbar_action);
        // The snackbar action opens the profile editor.
        assertEquals(EditProfileActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void callAsksForThePermission() {
        saveProfile("Alice", "0123", "", -1);
        MainActivity activity = startMain().get();
        click(activity, R.id.button_call);
        // Without the rationale flag, no explanation dialog comes first and the request goes
        // straight out.
        assertNull(ShadowDialog.getLatestDialog());
        // A request made through a fragment can carry extra bits above the low 16, so the mask
        // leaves the code 1 that the app asked for.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode & 0xffff);
    }

    @Test
    public void callExplainsThePermissionThenOpensSettingsWhenDenied() {
        saveProfile("Alice", "0123", "", -1);
        // With the rationale flag set, the tap shows the explanation dialog and requests nothing
        // until it is dismissed.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        MainActivity activity = startMain().get();
        click(activity, R.id.button_call);
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_allow_permission_to_call),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        rationale.dismiss();
        idle();
        // The full code, extra bits included, is kept so that the result below reaches the same
        // requester.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        assertEquals(1, code & 0xffff);

        // Denied with "don't ask again": the system shows no rationale any more.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, false);
        // A denial while the rationale flag is false counts as final: the app opens its settings
        // page and shows the same message as a toast.
        activity.onRequestPermissionsResult(code, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        Intent settings = nextStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertEquals(activity.getString(R.string.msg_allow_permission_to_call), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void intentUseCaseExplainsThePermissionOverTheActivity() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        MainActivity activity = startMain().get();
        // The use case is called directly on the activity; the request code seen below is the
        // first of the two ints, compared here without a mask.
        new StartCallPhoneWithIntentUseCaseImpl_BAK().startCallPhoneWithIntent(activity, "Calls", "Allow calls", 1, 2);
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals("Allow calls", ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.dismiss();
        idle();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void closeClosesTheApp() {
        MainActivity activity = startMain().get();
        // The close button finishes the activity.
        click(activity, R.id.button_close);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reviewPromptFailsQuietlyWithoutPlayStore() {
        grantCallPhone();
        saveProfile("Alice", "0123", "", -1);
        // Seeds the app_review counter at 20, so this call reaches the review prompt, which cannot
        // complete in the test environment.
        app.getSharedPreferences("app_review", Context.MODE_PRIVATE).edit().putInt("count", 20).commit();
        MainActivity activity = startMain().get();
        ShadowLog.clear();
        click(activity, R.id.button_call);
        // 6000 ms lets the countdown and anything the review prompt posted run.
        advance(6000);
        // The failure must be logged under InAppReview while the activity stays open and the call
        // still starts.
        assertTrue(ShadowLog.getLogsForTag("InAppReview").stream().anyMatch(l -> l.msg.contains("Exception")));
        assertFalse(activity.isFinishing());
        assertNotNull(nextStarted(activity));
    }

    @Test
    public void reviewIsAskedOnTheTwentiethAndEveryFiftiethTap() {
        StringBuilder asked = new StringBuilder();
        // 101 calls from a fresh state; each tap index at which isAppReview returns true is
        // appended.
        for (int tap = 0; tap <= 100; tap++) {
            if (CheckAppReviewUseCase.isAppReview(app)) {
                asked.append(tap).append(' ');
            }
        }
        assertEquals("20 50 100 ", asked.toString());
    }
}
