/*
 * Robolectric tests for editing the friend profile in EditProfileActivity, which is opened by
 * tapping the main panel. They cover typing, saving and cancelling, the launcher shortcut that
 * saving updates, and filling the form from a test contacts provider. They also cover the
 * READ_CONTACTS permission path, a picked picture shown round and stored, and a built-in icon
 * chosen from a grid. Each test saves a profile and starts MainActivity, then goes round
 * openEditor, which pauses the main activity; main.resume() before the next openEditor lets the
 * panel show what was saved. Results are read back through views, ShortcutManager and
 * GetMyProfileUseCaseImpl.
 */
package com.prinevia.toy.aCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.domain.usecase.GetMyProfileUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.SetMyProfileUseCaseImpl;
import com.prinevia.toy.aCall.presentation.view.activity.EditProfileActivity;
import com.prinevia.toy.aCall.presentation.view.activity.MainActivity;
import com.prinevia.toy.aCall.presentation.view.fragment.IconImageSelectDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The shadow applies to every test in this class, including those that pick no image.
 */
@Config(shadows = ProfileEditorTest.RealMediaImages.class)
public class ProfileEditorTest extends AppTest {

    /** Replaces Robolectric's fake MediaStore image loading with none, so the framework decodes the picked file. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealMediaImages {
    }

    /** The device's address book, as the host would hold it: contact id to name, number, mail, photo. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row holds id, display name, phone, mail and photo bytes; Dave has neither mail nor
         * photo, which exercises the empty paths.
         */
        static final Object[][] PEOPLE = {
                {1L, "Carol", "0311", "carol@example.com", png(Color.GREEN)},
                {2L, "Dave", "0622", null, null},
        };

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Answers by path segments and selection arguments rather than by a URI matcher.
            List<String> path = uri.getPathSegments();
            // Falls back to the first person when no id matches.
            Object[] person = PEOPLE[0];
            for (Object[] p : PEOPLE) {
                // The id comes from the first selection argument when there is one, otherwise from
                // the second path segment, as in contacts/2.
                if (String.valueOf(p[0]).equals(args != null ? args[0] : path.get(1))) {
                    person = p;
                }
            }
            MatrixCursor cursor;
            // A three-segment contacts path, such as contacts/1/photo, returns the photo blob,
            // which is null for Dave.
            if (path.get(0).equals("contacts") && path.size() == 3) {
                cursor = new MatrixCursor(new String[] {ContactsContract.Contacts.Photo.PHOTO});
                cursor.addRow(new Object[] {person[4]});
            } else if (path.get(0).equals("contacts")) {
                cursor = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                cursor.addRow(new Object[] {person[0], person[1]});
            } else if (path.get(1).equals("phones")) {
                cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE});
                cursor.addRow(new Object[] {person[2], 2});
            } else {
                // Every remaining query is answered as the mail query; a null address gives an
                // empty cursor, and the form's mail field stays empty.
                cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Email.ADDRESS});
                if (person[3] != null) {
                    cursor.addRow(new Object[] {person[3]});
                }
            }
            return cursor;
        }

        /**
         * Only query does any work; the other overrides return fixed values.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Solid-colour 60x40 PNG bytes, used both as contact photos and as picked image files.
     */
    static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Taps the friend panel on the main screen and opens the editor it starts. */
    private static EditProfileActivity openEditor(ActivityController<MainActivity> main) {
        // The tap on the panel starts the editor; nextStarted skips the permission and terms
        // intents.
        click(main.get(), R.id.friend_profile_layout);
        Intent intent = nextStarted(main.get());
        assertEquals(EditProfileActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing here leaves each caller's main.resume() to make the panel reload after a save.
        main.pause();
        // Robolectric does not launch started activities itself, so the editor is built from the
        // captured intent.
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    private static String field(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events or focus changes.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Bitmap icon(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private static Bitmap drawable(Activity activity, int res) {
        return ((BitmapDrawable) activity.getDrawable(res)).getBitmap();
    }

    private ShortcutInfo shortcut() {
        // Exactly one dynamic shortcut must exist, so each later save has to replace it rather
        // than add another.
        List<ShortcutInfo> shortcuts = app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(1, shortcuts.size());
        return shortcuts.get(0);
    }

    private static void chooseInDialog(int position) {
        // Uses the most recent dialog, such as the chooser that a tap on the picture opens.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick takes a row view, built here from the adapter, and uses the position
        // again as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void pickIcon(androidx.fragment.app.FragmentActivity activity, int row, int column) {
        // The icon grid is found by its fragment tag; each list row holds several icons, and
        // iconViewRowId gives the view id for each column.
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("test alert dialog");
        ListView list = picker.getDialog().findViewById(R.id.icon_listview);
        // Clicks the icon in the given column of a row view built from the adapter; the index
        // saved is row times three plus column, as checked below.
        list.getAdapter().getView(row, null, list).findViewById(IconImageSelectDialogFragment.iconViewRowId[column]).performClick();
        idle();
    }

    @Test
    public void editSaveAndCancel() {
        saveProfile("Alice", "0123", "a@example.com", -1);
        ActivityController<MainActivity> main = startMain();
        // Frank has no mail, so saving an empty field is covered.
        String[][] people = {{"Erin", "0999", "erin@example.com"}, {"Frank", "0888", ""}};
        for (String[] person : people) {
            EditProfileActivity editor = openEditor(main);
            type(editor, R.id.editText_name, person[0]);
            type(editor, R.id.editText_tel, person[1]);
            type(editor, R.id.editText_mail_address, person[2]);
            click(editor, R.id.button_ok);
            // OK finishes the editor.
            assertTrue(editor.isFinishing());
            // After resume the panel and the toolbar title show the values just saved.
            main.resume();
            idle();
            assertEquals(person[0], field(main.get(), R.id.text_name));
            assertEquals(person[1], field(main.get(), R.id.text_tel));
            assertEquals(person[0], main.get().getSupportActionBar().getTitle());
        }
        EditProfileActivity editor = openEditor(main);
        // The editor opens prefilled with the last save.
        assertEquals("Frank", field(editor, R.id.editText_name));
        type(editor, R.id.editText_name, "Nobody");
        // Cancel finishes without saving, so the restart below must still show Frank.
        click(editor, R.id.button_cancel);
        assertTrue(editor.isFinishing());
        main.resume();
        idle();

        // A restart of the app reads the saved profile again.
        MainActivity restarted = startMain().get();
        assertEquals("Frank", field(restarted, R.id.text_name));
        assertEquals("0888", field(restarted, R.id.text_tel));
    }

    @Test
    public void savingPutsALauncherShortcut() {
        saveProfile("Alice", "0123", "", -1);
        ActivityController<MainActivity> main = startMain();
        EditProfileActivity editor = openEditor(main);
        // Saving without changes still publishes a shortcut labelled with the name, pointing to
        // MainActivity, with the grey default as a resource icon.
        click(editor, R.id.button_ok);
        ShortcutInfo shortcut = shortcut();
        assertEquals("Alice", shortcut.getShortLabel());
        assertEquals(MainActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
        assertEquals(R.drawable.ic_account_circle_light_grey, shortcut.getIcon().getResId());

        main.resume();
        editor = openEditor(main);
        type(editor, R.id.editText_name, "Bob");
        // The picture tap opens the chooser; item 1 opens the icon grid, where row 1, column 0 is
        // icon_orange, index 3.
        click(editor, R.id.image_friend_layout);
        chooseInDialog(1);
        pickIcon(editor, 1, 0);
        click(editor, R.id.button_ok);
        assertEquals("Bob", shortcut().getShortLabel());
        assertEquals(R.drawable.icon_orange, shortcut().getIcon().getResId());

        main.resume();
        editor = openEditor(main);
        // Feeds the editor's URI path directly instead of going through the document picker.
        editor.showIconImageFromUri(Uri.fromFile(imageFile(Color.BLUE)));
        click(editor, R.id.button_ok);
        Icon photo = shortcut().getIcon();
        assertEquals(Icon.TYPE_BITMAP, photo.getType());
        // A photo shortcut is a bitmap scaled to the launcher icon size, with a transparent corner
        // and the photo colour at the centre.
        int size = (int) app.getResources().getDimension(android.R.dimen.app_icon_size);
        assertEquals(size, photo.getBitmap().getWidth());
        assertEquals(0, Color.alpha(photo.getBitmap().getPixel(0, 0)));
        assertEquals(Color.BLUE, photo.getBitmap().getPixel(size / 2, size / 2));
    }

    /** The photo is kept as a JPEG, which shifts colours slightly. */
    private static void assertJpegColor(int expected, int actual) {
        // Sums the absolute channel differences and requires less than 24: expected 255,0,0 read
        // as 250,3,2 sums to 10 and passes.
        assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    private File imageFile(int color) {
        // The colour in the file name gives each colour its own file, so one pick does not
        // overwrite another.
        File file = new File(app.getCacheDir(), "picked" + color + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(color));
        } catch (Exception e) {
            // An IO failure fails the test instead of returning an unwritten file.
            throw new AssertionError(e);
        }
        return file;
    }

    @Test
    public void addressBookFillsTheForm() {
        // Installs the test provider under the contacts authority, so the editor's queries reach
        // it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Bitmap photo = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // Alice starts with a 30x30 photo, so the test can see Dave's missing photo replace it.
        new SetMyProfileUseCaseImpl().setMyProfile(new ProfileItem("Alice", "0123", "", photo, -1));
        ActivityController<MainActivity> main = startMain();
        EditProfileActivity editor = openEditor(main);
        for (Object[] person : Contacts.PEOPLE) {
            // Each round taps the address book again; the pick intent is answered with that
            // person's contact URI.
            click(editor, R.id.button_addressbook);
            Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
            // receiveResult delivers the answer to the editor's onActivityResult as if the
            // contacts app had returned it.
            shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(person[0]))));
            idle();
            assertEquals(person[1], field(editor, R.id.editText_name));
            assertEquals(person[2], field(editor, R.id.editText_tel));
            assertEquals(person[3] == null ? "" : person[3], field(editor, R.id.editText_mail_address));
        }
        // Alice's and Carol's photos showed before Dave, who has none: the grey default shows and is saved.
        assertTrue(drawable(editor, R.drawable.ic_account_circle_light_grey).sameAs(icon(editor, R.id.image_friend_icon)));
        click(editor, R.id.button_ok);
        ProfileItem saved = new GetMyProfileUseCaseImpl().getMyProfile();
        assertEquals("Dave", saved.getName());
        // No photo is stored for Dave, so the built-in default applies.
        assertNull(saved.getPhoto());
        main.resume();
        idle();
        // After resume the main panel shows the default icon as well.
        assertTrue(drawable(editor, R.drawable.ic_account_circle_light_grey).sameAs(icon(main.get(), R.id.image_friend_icon)));
    }

    @Test
    public void addressBookAsksForThePermission() {
        saveProfile("Alice", "0123", "", -1);
        // With the rationale flag set, the tap first shows the contacts explanation.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        EditProfileActivity editor = openEditor(startMain());
        click(editor, R.id.button_addressbook);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.msg_allow_permission_to_contact),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.dismiss();
        idle();
        int code = shadowOf(editor).getLastRequestedPermission().requestCode;
        // The contacts request uses code 2.
        assertEquals(2, code);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, false);
        // A denial while no rationale would show opens the app's settings page and shows the same
        // message as a toast.
        editor.onRequestPermissionsResult(code, new String[] {Manifest.permission.READ_CONTACTS},
                new int[] {PackageManager.PERMISSION_DENIED});
        Intent settings = nextStarted(editor);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(editor.getString(R.string.msg_allow_permission_to_contact), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureIsShownRoundAndSaved() {
        saveProfile("Alice", "0123", "", -1);
        ActivityController<MainActivity> main = startMain();
        for (int color : new int[] {Color.RED, Color.BLUE}) {
            EditProfileActivity editor = openEditor(main);
            click(editor, R.id.image_friend_layout);
            // Item 0 of the chooser opens the document picker for images, with request code 10.
            chooseInDialog(0);
            org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
            assertEquals("image/*", request.intent.getType());
            assertEquals(10, request.requestCode);
            // Answers the picker with a file URI; RealMediaImages lets the 60x40 PNG decode from
            // the file.
            shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(imageFile(color))));
            idle();
            Bitmap shown = icon(editor, R.id.image_friend_icon);
            // The 60x40 image shows 40 wide, the shorter edge, with a transparent corner and the
            // picked colour at the centre, 20,20.
            assertEquals(40, shown.getWidth());
            assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
            assertEquals(color, shown.getPixel(20, 20));
            click(editor, R.id.button_ok);
            main.resume();
            idle();
            // The main panel shows the stored JPEG, so the colour is compared within a tolerance.
            assertJpegColor(color, icon(main.get(), R.id.image_friend_icon).getPixel(20, 20));
        }
        // A new MainActivity shows the last pick, blue.
        MainActivity restarted = startMain().get();
        assertJpegColor(Color.BLUE, icon(restarted, R.id.image_friend_icon).getPixel(20, 20));
    }

    @Test
    public void builtInIconIsChosenSavedAndAskedAgainWhenGone() {
        saveProfile("Alice", "0123", "", -1);
        ActivityController<MainActivity> main = startMain();
        // Each entry is row, column and expected drawable; the index saved is row*3+column, so 2
        // for icon_blue and 4 for icon_purple.
        int[][] picks = {{0, 2, R.drawable.icon_blue}, {1, 1, R.drawable.icon_purple}};
        for (int[] pick : picks) {
            EditProfileActivity editor = openEditor(main);
            click(editor, R.id.image_friend_layout);
            chooseInDialog(1);
            pickIcon(editor, pick[0], pick[1]);
            assertTrue(drawable(editor, pick[2]).sameAs(icon(editor, R.id.image_friend_icon)));
            click(editor, R.id.button_ok);
            assertEquals(pick[0] * 3 + pick[1], new GetMyProfileUseCaseImpl().getMyProfile().getPhotoRes());
            main.resume();
            idle();
            assertTrue(drawable(editor, pick[2]).sameAs(icon(main.get(), R.id.image_friend_icon)));
        }

        // An index that maps to no icon any more: the main screen asks again.
        saveProfile("Alice", "0123", "", 42);
        // Index 42 maps to no icon, so start-up opens the picker with the update title.
        MainActivity activity = startMain().get();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("test alert dialog");
        assertEquals(activity.getString(R.string.icon_picker_update_title),
                ((TextView) picker.getDialog().findViewById(R.id.alertTitle)).getText().toString());
        // Row 0, column 1 saves index 1 and shows icon_green.
        pickIcon(activity, 0, 1);
        assertEquals(1, new GetMyProfileUseCaseImpl().getMyProfile().getPhotoRes());
        assertTrue(drawable(activity, R.drawable.icon_green).sameAs(icon(activity, R.id.image_friend_icon)));
    }
}
