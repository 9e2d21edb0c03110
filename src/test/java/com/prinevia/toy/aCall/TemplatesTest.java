/*
 * Robolectric tests of the template list on the main screen and of its editor. Tapping a row sends
 * the row's text through an SMS or mail chooser. Edit mode swaps the toolbar menu, the add
 * button's icon and each row's edit icon, and the editor adds, changes or deletes a template,
 * which the list shows at once. Each test saves a profile and a four-row list before starting
 * MainActivity: rows 0 and 2 are SMS, rows 1 and 3 are mail. Robolectric does not launch started
 * activities, so editor intents are captured and EditTemplateActivity is built from them directly.
 */
package com.prinevia.toy.aCall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prinevia.toy.aCall.domain.entity.TemplateItem;
import com.prinevia.toy.aCall.domain.usecase.SetTemplateListUseCaseImpl;
import com.prinevia.toy.aCall.presentation.view.activity.EditTemplateActivity;
import com.prinevia.toy.aCall.presentation.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class TemplatesTest extends AppTest {

    /**
     * The profile and list are saved before startMain so the activity reads them when it is
     * created. SMS rows have an empty main text; mail rows use it as the subject.
     */
    private MainActivity startWithTemplates(String name, String tel, String mail) {
        saveProfile(name, tel, mail, -1);
        new SetTemplateListUseCaseImpl().setTemplateList(new ArrayList<>(Arrays.asList(
                new TemplateItem("", "On my way", TemplateItem.TYPE_SMS),
                new TemplateItem("Late", "Running late", TemplateItem.TYPE_MAIL),
                new TemplateItem("", "Call me", TemplateItem.TYPE_SMS),
                new TemplateItem("Dinner", "See you at 7", TemplateItem.TYPE_MAIL))));
        return startMain().get();
    }

    /**
     * Builds the row view and hands it to performItemClick, so the list's click listener runs as
     * for a real tap. It then runs pending work and returns the next intent the activity started,
     * which is null when nothing was started.
     */
    private static Intent tap(MainActivity activity, int position) {
        ListView list = templateList(activity);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        return nextStarted(activity);
    }

    private static TemplateItem row(MainActivity activity, int position) {
        return (TemplateItem) templateList(activity).getAdapter().getItem(position);
    }

    /**
     * Checks the intent targets the editor, then runs the editor through its lifecycle with that
     * intent and its position extra. Idling afterwards lets posted work finish before a test reads
     * the editor's views.
     */
    private static EditTemplateActivity openEditor(Intent intent) {
        assertEquals(EditTemplateActivity.class.getName(), intent.getComponent().getClassName());
        EditTemplateActivity editor = Robolectric.buildActivity(EditTemplateActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void menu(MainActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /**
     * Compares bitmaps, not drawable objects, because the button's drawable is a different
     * instance from a freshly loaded one. sameAs matches size, config and pixels.
     */
    private static boolean fabShows(MainActivity activity, int drawable) {
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.fab_add)).getDrawable();
        return ((BitmapDrawable) activity.getDrawable(drawable)).getBitmap().sameAs(shown.getBitmap());
    }

    @Test
    public void smsTemplatesSendTheirTextToTheNumber() {
        MainActivity activity = startWithTemplates("Alice", "0123", "a@example.com");
        // Positions 0 and 2 are the two SMS rows.
        for (int position : new int[] {0, 2}) {
            Intent chooser = tap(activity, position);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(activity.getString(R.string.intent_chooser_sms), chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent sms = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, sms.getAction());
            // The saved number goes into the sms: URI and the row's sub text into sms_body.
            assertEquals("sms:0123", sms.getDataString());
            assertEquals(row(activity, position).getSubText(), sms.getStringExtra("sms_body"));
        }
    }

    @Test
    public void mailTemplatesSendSubjectAndText() {
        MainActivity activity = startWithTemplates("Alice", "0123", "a@example.com");
        // Positions 1 and 3 are the two mail rows.
        for (int position : new int[] {1, 3}) {
            Intent chooser = tap(activity, position);
            assertEquals(activity.getString(R.string.intent_chooser_mail), chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto:a@example.com", mail.getDataString());
            // The saved address appears both in the mailto URI and in EXTRA_EMAIL.
            assertArrayEquals(new String[] {"a@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals(row(activity, position).getMainText(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals(row(activity, position).getSubText(), mail.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void mailWithoutSavedAddressLeavesTheRecipientOpen() {
        MainActivity activity = startWithTemplates("Alice", "0123", "");
        Intent mail = tap(activity, 1).getParcelableExtra(Intent.EXTRA_INTENT);
        // With an empty saved address, the URI is a bare mailto: and no EXTRA_EMAIL is added.
        assertEquals("mailto:", mail.getDataString());
        assertFalse(mail.hasExtra(Intent.EXTRA_EMAIL));
        assertEquals("Running late", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void editModeSwapsMenuFabAndRowsAndOpensTheEditor() {
        MainActivity activity = startWithTemplates("Alice", "0123", "");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ListView list = templateList(activity);
        // Entering edit mode replaces action_edit with action_done, shows ic_done on the fab and
        // makes each row's edit icon visible.
        menu(activity, R.id.action_edit);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_done));
        assertNull(toolbar.getMenu().findItem(R.id.action_edit));
        assertTrue(fabShows(activity, R.drawable.ic_done));
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.image_edit).getVisibility());

        // A tap in edit mode opens the editor for that row and ends edit mode.
        assertEquals(2, tap(activity, 2).getIntExtra("position", -9));
        // The tap above also switched the fab back to ic_add and the rows back to hidden edit
        // icons.
        assertTrue(fabShows(activity, R.drawable.ic_add));
        assertNotNull(toolbar.getMenu().findItem(R.id.action_edit));
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.image_edit).getVisibility());

        // A long tap opens the editor in send mode too.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
        // The -9 default can match neither a row position nor the -1 that marks a new template, so
        // a missing extra fails here.
        assertEquals(3, nextStarted(activity).getIntExtra("position", -9));
        // A long tap leaves the activity in send mode.
        assertTrue(fabShows(activity, R.drawable.ic_add));

        // Done and the fab in edit mode both switch back.
        menu(activity, R.id.action_edit);
        menu(activity, R.id.action_done);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_edit));
        menu(activity, R.id.action_edit);
        // In edit mode the fab acts as Done: it leaves edit mode and starts nothing, which the
        // null next intent confirms.
        click(activity, R.id.fab_add);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_edit));
        assertTrue(fabShows(activity, R.drawable.ic_add));
        assertNull(nextStarted(activity));
    }

    @Test
    public void fabAddsATemplateThatTheListShowsAtOnce() {
        MainActivity activity = startWithTemplates("Alice", "0123", "");
        // Each pair is subject then body. The first template is SMS with no subject; for the
        // second the editor is switched to mail before typing.
        String[][] added = {{"", "Back soon"}, {"Hi", "Mail body"}};
        for (int i = 0; i < added.length; i++) {
            click(activity, R.id.fab_add);
            advance(500);
            Intent intent = nextStarted(activity);
            // A position of -1 tells the editor to create a new template instead of editing a row.
            assertEquals(-1, intent.getIntExtra("position", 0));
            EditTemplateActivity editor = openEditor(intent);
            if (i == 1) {
                editor.findViewById(R.id.layout_mail).performClick();
                ((TextView) editor.findViewById(R.id.editText_subject)).setText(added[i][0]);
            }
            ((TextView) editor.findViewById(R.id.editText_body)).setText(added[i][1]);
            editor.findViewById(R.id.button_ok).performClick();
            idle();
            // Starting from four rows, each save appends at the end: the count goes to 5 then 6,
            // and the new row sits at index 4 then 5.
            assertEquals(5 + i, templateList(activity).getAdapter().getCount());
            TemplateItem last = row(activity, 4 + i);
            assertEquals(added[i][1], last.getSubText());
            // Comparing the type with i relies on TYPE_SMS being 0 and TYPE_MAIL being 1.
            assertEquals(i, last.getType());
        }
    }

    @Test
    public void editorShowsTypeAndTitleAndSavesInPlace() {
        MainActivity activity = startWithTemplates("Alice", "0123", "a@example.com");
        // The SMS editor hides the subject field (INVISIBLE keeps its space) and titles itself
        // with name and number. Switching to mail shows the subject and puts the address in the
        // title instead.
        EditTemplateActivity sms = openEditor(tap(activityInEditMode(activity), 2));
        assertEquals("Call me", text(sms, R.id.editText_body));
        assertEquals(View.INVISIBLE, sms.findViewById(R.id.text_input_subject).getVisibility());
        assertEquals("Alice / 0123", ((Toolbar) sms.findViewById(R.id.toolbar)).getTitle());
        sms.findViewById(R.id.layout_mail).performClick();
        assertEquals(View.VISIBLE, sms.findViewById(R.id.text_input_subject).getVisibility());
        assertEquals("Alice / a@example.com", ((Toolbar) sms.findViewById(R.id.toolbar)).getTitle());

        EditTemplateActivity mail = openEditor(tap(activityInEditMode(activity), 3));
        assertEquals("Dinner", text(mail, R.id.editText_subject));
        assertEquals(View.VISIBLE, mail.findViewById(R.id.text_input_subject).getVisibility());
        assertEquals("Alice / a@example.com", ((Toolbar) mail.findViewById(R.id.toolbar)).getTitle());
        ((TextView) mail.findViewById(R.id.editText_body)).setText("See you at 8");
        // Saving an existing position replaces that row in place rather than appending, so the
        // count stays at four.
        mail.findViewById(R.id.button_ok).performClick();
        idle();
        assertTrue(mail.isFinishing());
        assertEquals("See you at 8", row(activity, 3).getSubText());
        assertEquals(4, templateList(activity).getAdapter().getCount());
        assertEquals(activity.getString(R.string.msg_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editorTitleFallsBackToWhatExists() {
        // Each entry holds name, number, address and the expected title. Row 0 is SMS, so the
        // title normally pairs name and number. With only one of them the title is that one, and
        // with neither it is "aCall".
        String[][] profiles = {{"", "0123", "", "0123"}, {"Bob", "", "", "Bob"}, {"", "", "", "aCall"}};
        for (String[] p : profiles) {
            MainActivity activity = startWithTemplates(p[0], p[1], p[2]);
            EditTemplateActivity editor = openEditor(tap(activityInEditMode(activity), 0));
            assertEquals(p[3], ((Toolbar) editor.findViewById(R.id.toolbar)).getTitle());
        }
    }

    /**
     * Returns the same activity so the call can be chained straight into tap.
     */
    private static MainActivity activityInEditMode(MainActivity activity) {
        menu(activity, R.id.action_edit);
        return activity;
    }

    @Test
    public void deleteRemovesTheTemplateAndCancelChangesNothing() {
        MainActivity activity = startWithTemplates("Alice", "0123", "");
        // The body is changed and then cancelled, so row 1 must keep its old text.
        EditTemplateActivity editor = openEditor(tap(activityInEditMode(activity), 1));
        ((TextView) editor.findViewById(R.id.editText_body)).setText("changed");
        editor.findViewById(R.id.button_cancel).performClick();
        idle();
        assertTrue(editor.isFinishing());
        assertEquals(activity.getString(R.string.msg_canceled), ShadowToast.getTextOfLatestToast());
        assertEquals("Running late", row(activity, 1).getSubText());

        // Deleting row 1 twice shifts the later rows up: first "Call me" moves into row 1, then
        // "See you at 7", leaving two of the four rows.
        for (String expectedNext : new String[] {"Call me", "See you at 7"}) {
            editor = openEditor(tap(activityInEditMode(activity), 1));
            editor.findViewById(R.id.layout_delete).performClick();
            idle();
            assertTrue(editor.isFinishing());
            assertEquals(activity.getString(R.string.msg_deleted), ShadowToast.getTextOfLatestToast());
            assertEquals(expectedNext, row(activity, 1).getSubText());
        }
        assertEquals(2, templateList(activity).getAdapter().getCount());
    }

    @Test
    public void defaultTemplatesComeOnlyOnTheFirstStart() {
        // With no saved list the first start shows default templates, so the empty view is hidden.
        // Once the list is cleared, a later start must not add them again.
        MainActivity first = startMain().get();
        assertEquals(View.GONE, first.findViewById(R.id.emptyView).getVisibility());
        new SetTemplateListUseCaseImpl().setTemplateList(new ArrayList<>());
        MainActivity later = startMain().get();
        // With an empty list no adapter is set at all, so getAdapter is null rather than an empty
        // adapter.
        assertNull(templateList(later).getAdapter());
        assertEquals(View.VISIBLE, later.findViewById(R.id.emptyView).getVisibility());
    }
}
