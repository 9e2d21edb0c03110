/*
 * Checks a fresh install without AppTest's reset: once MainActivity is set up and the main looper
 * idles, the toolbar reads aCall and the list fragment tagged template_list holds three default
 * templates.
 */
package com.prinevia.toy.aCall;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import com.prinevia.toy.aCall.presentation.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void freshInstallShowsTitleAndDefaultTemplates() {
        AppCompatActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs anything posted during start-up before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals("aCall", activity.getSupportActionBar().getTitle().toString());
        ListFragment list = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("template_list");
        assertEquals(3, list.getListView().getAdapter().getCount());
    }
}
