/*
 * Drives the profile editing screen for EditProfileActivity. setActivity must come first, and
 * onCreate must follow before saving, because onCreate loads the stored profile into the view and
 * creates the analytics object that saveProfile uses. Saving stores the profile, posts
 * MyProfieChangedEvent, logs analytics events with a persisted counter, and creates a shortcut.
 * Picking a contact goes through a READ_CONTACTS permission check, then the contact picker, and
 * onActivityResult fills the view from the chosen contact. Icon choices arrive over EventBus only
 * between onResume and onPause.
 */
package com.prinevia.toy.aCall.presentation.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prinevia.toy.aCall.R;
import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.domain.eventbus.MyProfieChangedEvent;
import com.prinevia.toy.aCall.domain.usecase.CreateShortcutUsecaseImpl;
import com.prinevia.toy.aCall.domain.usecase.GetContactsDataUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.GetMyProfileUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.SetMyProfileUseCaseImpl;
import com.prinevia.toy.aCall.presentation.view.activity.EditProfileActivity;
import com.prinevia.toy.aCall.presentation.view.fragment.IconImageSelectDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditProfilePresenter {


    private static final String TAG = "EditProfilePresenter";
    /**
     * Request codes separate the results that come back to onActivityResult and
     * onRequestPermissionsResult; each flow needs its own value.
     */
    private static final int REQUEST_CONTACT = 1;
    private static final int PERMISSION_REQUEST_CONTACT = 2;
    public static final int REQUEST_IMAGE = 10;
    private static final int REQUEST_PERMISSION_SETTING = 20;

    private EditProfileActivity mActivity;
    private GetMyProfileUseCaseImpl getMyProfileUseCase;
    private SetMyProfileUseCaseImpl setMyProfileUseCase;
    private GetContactsDataUseCaseImpl getContactsDataUseCase;

    /**
     * Holds the same object as mActivity; it is used wherever a plain Context is enough.
     */
    Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;

    private final String EVENT_SAVE_PROFILE = "save_profile";
    private final String KEY_EVENT_LOGS = "event_logs";

    public void setActivity(EditProfileActivity activity) {
        mActivity = activity;
        mContext = activity;
    }
    public void onCreate() {

        getMyProfileUseCase = new GetMyProfileUseCaseImpl();
        ProfileItem myProfile = getMyProfileUseCase.getMyProfile();
        mActivity.showProfileToView(myProfile);

        // saveProfile logs through this object, so onCreate must run before any save.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    public void onResume() {

        // The guard is needed because EventBus throws when the same subscriber is registered
        // twice, and onResume can run many times.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onPause() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onDestroy() {

    }
    /**
     * The profile is persisted before the change event is posted, so subscribers that reload the
     * profile see the new data.
     */
    public void saveProfile(ProfileItem item) {
        setMyProfileUseCase = new SetMyProfileUseCaseImpl();
        setMyProfileUseCase.setMyProfile(item);
        EventBus.getDefault().post(new MyProfieChangedEvent());

        logSaveProfileEvent();
        logSelectPhotoEvent(item);

        createShortcut(item);
    }

    private void createShortcut(ProfileItem item) {
        new CreateShortcutUsecaseImpl().create(mContext, item);
    }

    public void pickContactWithIntent() {
        // Three paths: if access is denied and a rationale is due, explain first and then request;
        // if access is denied with no rationale, request at once; if access is granted, open the
        // picker.
        if (mActivity.checkSelfPermissionFromPresenter(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (mActivity.shouldShowRequestPermissionRationaleFromPresenter(Manifest.permission.READ_CONTACTS)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.msg_permission_require);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setMessage(R.string.msg_allow_permission_to_contact);
                // The permission request runs on dismiss, so it follows whether the user taps OK
                // or closes the dialog another way.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mActivity.requestPermissionsFromPresenter( new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CONTACT);
                    }
                });
                mActivity.showAlertDialog(builder);

            } else {
                // 許可を求める
                mActivity.requestPermissionsFromPresenter(
                        new String[]{Manifest.permission.READ_CONTACTS},
                        PERMISSION_REQUEST_CONTACT);
            }
        } else {
            callContactNow(REQUEST_CONTACT);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results carrying the matching request code and RESULT_OK are used; a cancelled
        // picker changes nothing.
        if (requestCode == REQUEST_CONTACT && resultCode == Activity.RESULT_OK) {
            Uri contactUri = data.getData();
            if(contactUri != null) {

                getContactsDataUseCase = new GetContactsDataUseCaseImpl();
                getContactsDataUseCase.putContactData(contactUri, mActivity.getApplicationContext());
                String name;
                String tel;
                String mail;
                Bitmap photo;

                name = getContactsDataUseCase.getName();
                tel = getContactsDataUseCase.getTel();
                mail = getContactsDataUseCase.getMail();
                photo = getContactsDataUseCase.getPhoto();

                // A photoRes of -1 marks a profile that has no built-in icon resource. The item is
                // only shown here; it is stored later only if saveProfile runs.
                ProfileItem item = new ProfileItem(name, tel, mail, photo, -1);
                mActivity.showProfileToView(item);

            }

        } else if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {

                Uri uri = data.getData();
                // The view receives the picked image URI and loads it.
                mActivity.showIconImageFromUri(uri);

            }
        }
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if(requestCode == PERMISSION_REQUEST_CONTACT) {

            // 許可が取れなかった時の処理
            for (int index = 0, length = permissions.length; index < length; index++) {
                String permission = permissions[index];
                if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                    // 「今後は表示しない」にチェックが入っている場合
                    if (!mActivity.shouldShowRequestPermissionRationaleFromPresenter(permission)) {
                        // 設定画面を開く
                        openAppSetting();
                    }
                }
            }
        }



    }

    private void callContactNow(int intentID) {
        Intent intent = GetContactsDataUseCaseImpl.getContactPickerIntent();
        mActivity.startActivityForResult(intent, intentID);

    }

    private void openAppSetting() {

        //アプリの詳細設定までを開く
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI makes the settings screen open on this app's own details page.
        intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        mActivity.startActivityForResultFromPresenter(intent,REQUEST_PERMISSION_SETTING);

        Toast.makeText(mContext, mContext.getString(R.string.msg_allow_permission_to_contact), Toast.LENGTH_LONG).show();
    }


    /**
     * Runs on the main thread because it updates views; it receives events only while the
     * presenter is registered, between onResume and onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadedEvent(IconImageSelectDialogFragment.OnLoadedEvent event) {
        if(event != null) {
            int res = event.res;
            mActivity.showIconImageWithIconID(res);
        }
    }


    /**
     * プロフィール保存イベントの回数をカウントして送信する
     */
    private void logSaveProfileEvent() {
        int count = logCounter(EVENT_SAVE_PROFILE);
        Bundle params = new Bundle();
        // The running total from logCounter is sent as "value"; for example, the third save ever
        // sends 3.
        params.putInt("value", count);
        mFirebaseAnalytics.logEvent(EVENT_SAVE_PROFILE, params);
    }

    /**
     * アイコン画像を選択した時のイベントを送信する
     */
    private void logSelectPhotoEvent(ProfileItem item) {

        // Only profiles without an icon resource are logged: with a bitmap the id is
        // "photo_bitmap", otherwise "null". A profile with photoRes 3 logs nothing.
        if(item.getPhotoRes() < 0) {

            String id = "null";
            if( item.getPhoto() != null) id = "photo_bitmap";

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

        }

    }

    /**
     * イベントの送信回数をカウントする
     */
    private int logCounter(String key) {
        SharedPreferences pref = mContext.getSharedPreferences(KEY_EVENT_LOGS, Context.MODE_PRIVATE);
        // The count is kept in its own preferences file keyed by the event name and starts at 0,
        // so the first call returns 1.
        int count = pref.getInt(key, 0);

        SharedPreferences.Editor editor = pref.edit();

        // The cap stops overflow: a stored 2147483646 is written back and returned unchanged,
        // while a stored 5 becomes 6.
        if(count >= Integer.MAX_VALUE - 1) {
            editor.putInt(key, count);
        } else {

            count++;
            editor.putInt(key, count);
        }

        editor.apply();
        return count;

    }
}
