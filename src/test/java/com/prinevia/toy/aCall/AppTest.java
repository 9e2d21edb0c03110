/*
 * Base class for the app's Robolectric tests, run with native graphics so bitmaps hold real
 * pixels. Before every test, freshProcess clears the EventBus default instance and the application
 * singleton, calls the application's onCreate again, and puts the three GDPR flags back to
 * UNKNOWN. Subclasses then save a profile through the real use case, grant the call permission,
 * start MainActivity, and drive or fast-forward the main looper. Finally they read the next
 * activity the app started, skipping the intents that only belong to start-up.
 */
package com.prinevia.toy.aCall;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.domain.usecase.GDPR_UseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.SetMyProfileUseCaseImpl;
import com.prinevia.toy.aCall.infra.repository.MyApplicationImpl;
import com.prinevia.toy.aCall.presentation.view.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Runs each test as a fresh process of the app: Robolectric keeps the app's static fields from one
 * test to the next, so they are set back to their start values first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * Set again before each test; subclasses read preferences, grant permissions and reach system
     * services through it.
     */
    protected Application app;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // With the cached default cleared, the next EventBus.getDefault builds a new bus, so
        // registrations left by an earlier test's activities are dropped.
        setStatic(EventBus.class, "defaultInstance", null);
        // Cleared before onCreate runs again on the same Application object, which Robolectric
        // reuses.
        setStatic(MyApplicationImpl.class, "instance", null);
        ((MyApplicationImpl) app).onCreate();
        // The names must match static fields in GDPR_UseCaseImpl; if one is renamed there, every
        // test here fails with NoSuchFieldException.
        for (String flag : new String[] {"eeaFlag", "personalizedFlag", "exPersonalizedFlag"}) {
            setStatic(GDPR_UseCaseImpl.class, flag, GDPR_UseCaseImpl.UNKNOWN);
        }
    }

    /**
     * Passing null as the receiver to Field.set only works for static fields; setAccessible lets
     * it write private ones.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void saveProfile(String name, String tel, String mail, int iconIndex) {
        // The null photo makes iconIndex decide the icon; the tests pass -1 where they want no
        // built-in icon.
        new SetMyProfileUseCaseImpl().setMyProfile(new ProfileItem(name, tel, mail, null, iconIndex));
    }

    protected void grantCallPhone() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    protected static ActivityController<MainActivity> startMain() {
        // setup() takes the activity through create, start, post-create, resume and visible; idle
        // then runs whatever start-up posted to the main looper.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void advance(long millis) {
        // Moves the paused looper's clock forward and runs the tasks that fall due, which is how
        // delayed callbacks such as the call countdown fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static ListView templateList(MainActivity activity) {
        // Finds the fragment tagged template_list and casts it to ListFragment; if no fragment has
        // that tag, this throws NullPointerException.
        return ((ListFragment) activity.getSupportFragmentManager().findFragmentByTag("template_list")).getListView();
    }

    protected static void click(android.app.Activity activity, int id) {
        View view = activity.findViewById(id);
        // Idling after the click lets posted work, such as a snackbar or dialog, appear before the
        // test checks it.
        view.performClick();
        idle();
    }

    /**
     * The next activity the app started, skipping the terms of use that a first start opens and
     * the system's permission requests.
     */
    protected static Intent nextStarted(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Each getNextStartedActivity call removes an intent from the shadow's queue, so the loop
        // consumes permission requests and the terms screen; null means nothing else was started.
        while (intent != null && ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())
                || (intent.getComponent() != null && intent.getComponent().getClassName().endsWith("TermsOfUseActivity")))) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }
}
