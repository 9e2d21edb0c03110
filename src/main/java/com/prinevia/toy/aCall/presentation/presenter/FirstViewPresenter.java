/*
 * Drives the main call screen: on creation it records the installed version code and runs
 * first-boot or upgrade work, and on resume it subscribes to EventBus and loads the user's own
 * profile into the view. startToCall checks for a phone number and the CALL_PHONE permission, then
 * callNow starts a 2500 ms countdown to the dial that cancelCall can stop. mProfileItem is shared
 * state read by dialing, icon updates and shortcut creation, so a profile must be loaded before
 * those run. Analytics events carry a per-key running count kept in the event_logs preferences
 * file.
 */
package com.prinevia.toy.aCall.presentation.presenter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prinevia.toy.aCall.BuildConfig;
import com.prinevia.toy.aCall.R;
import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.domain.eventbus.MyProfieChangedEvent;
import com.prinevia.toy.aCall.domain.usecase.CreateShortcutUsecaseImpl;
import com.prinevia.toy.aCall.domain.usecase.GetMyProfileUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.ImportOldSharedPreference;
import com.prinevia.toy.aCall.domain.usecase.SetMyProfileUseCaseImpl;
import com.prinevia.toy.aCall.infra.repository.MyApplicationImpl;
import com.prinevia.toy.aCall.presentation.view.FirstView;
import com.prinevia.toy.aCall.presentation.view.activity.EditProfileActivity;
import com.prinevia.toy.aCall.presentation.view.fragment.IconImageSelectDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * FirstViewのPresenter
 */
public class FirstViewPresenter {
    private static final String TAG = "FirstViewPresenter";
    /**
     * Request code sent with the CALL_PHONE permission request; onRequestPermissionsResult acts
     * only when this code comes back.
     */
    private static final int PERMISSION_REQUEST_CALL = 1;
    /**
     * Request code for the app settings screen opened after the permission has been denied for
     * good.
     */
    private static final int REQUEST_PERMISSION_SETTING = 20;
    private  final String CONTENT_CALL = "call_now";
    private  final String KEY_EVENT_LOGS = "event_logs";
    private final String MY_EVENT_CALL_NOW = "MY_call_now";
    private final String ITEM_DONE_CALL = "done_call";
    private final String ITEM_CANCEL_CALL = "cancel_call";
    /**
     * Time between showing the cancel snackbar and placing the call, so the user has 2.5 seconds
     * to cancel.
     */
    public static final long WAIT_TIME_TO_CALL = 2500; //2500ms

    private FirstView mView;
    private Context mContext;
    private GetMyProfileUseCaseImpl getMyProfileUseCase;
    private ProfileItem mProfileItem;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Written by cancelCall and read by the delayed runnable in callNow; it is reset when each
     * countdown starts and again after a cancel is consumed.
     */
    private boolean cancelCallFlag = false;

    //バージョンアップ時の処理のため保存用
    private final String PREFS_LAST_VER = "LAST_VER";

    public void setView(FirstView view){
       this.mView = view;
    }

    /**
     * Must follow setView because the context comes from the view; the version check runs here,
     * before the first onResume loads the profile.
     */
    public void onCreateView(){
        mContext = mView.getViewContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        checkFirstBootOrAppVersion();    //起動時の一度限り必要な処理
    }

    /**
     * Registering here and unregistering in onPause means events arrive only while the screen is
     * visible; the profile is reloaded each time, so edits made elsewhere appear on return.
     */
    public void onResume(){
        //EventBusを登録
        EventBus.getDefault().register(this);
        refreshAndSetProfile();
    }
    public void onPause(){
        //EventBusを解除
        EventBus.getDefault().unregister(this);
    }

    public void onDestroyView(){
        //EventBusを解除
        EventBus.getDefault().unregister(this);
    }

    //
    //電話発信前に必要な確認
    //
    public void startToCall() {
        // A missing or empty phone number sends the user to edit the profile instead of dialing.
        if(mProfileItem==null || mProfileItem.getTel()==null || mProfileItem.getTel().length()<1){
            Intent intent = new Intent(mContext, EditProfileActivity.class);
            mView.showSnackbarWithIntent(
                    mContext.getString(R.string.snack_set_phone_number),
                    mContext.getString(R.string.action_edit),
                    intent
            );
        }else {
            int per = mView.checkSelfPermissionFromPresenter(Manifest.permission.CALL_PHONE);

            if (per != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (mView.shouldShowRequestPermissionRationaleFromPresenter(Manifest.permission.CALL_PHONE)) {
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.msg_permission_require);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage(R.string.msg_allow_permission_to_call);
                    // The request is tied to dismissal rather than to a button, so it follows
                    // however the dialog closes, including the OK button, whose listener is null.
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mView.requestPermissionsFromPresenter(
                                    new String[]{Manifest.permission.CALL_PHONE},
                                    PERMISSION_REQUEST_CALL);
                        }
                    });
                    mView.showAlertDialog(builder);

                } else {
                    // No explanation needed, we can request the permission.
                    mView.requestPermissionsFromPresenter(
                            new String[]{Manifest.permission.CALL_PHONE},
                            PERMISSION_REQUEST_CALL);
                }
            }else{
                // Permission already held: start the cancelable countdown. A grant from the system
                // prompt does not dial, because onRequestPermissionsResult handles only denials,
                // so the user taps again.
                callNow();
            }

        }
    }

    private void callNow(){
        // Cleared so that a cancel left over from an earlier countdown cannot stop this call.
        cancelCallFlag = false;
        mView.showSnackbarToCancelCall(
                mContext.getString(R.string.snack_starting_a_call),
                mContext.getString(android.R.string.cancel));
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: if cancelCall runs at 1000 ms it sets the flag, and at 2500 ms this
                // runnable logs cancel_call and clears the flag instead of dialing.
                if(!cancelCallFlag) {
                    //待機時間が過ぎたので発信する
                    Intent intent;
                    Uri uri;
                    uri = Uri.parse("tel:" + mProfileItem.getTel());
                    intent = new Intent(Intent.ACTION_CALL, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mView.startActivityFromPresenter(intent);
                    // Both counters advance only when the call is actually placed.
                    logUserOperation(CONTENT_CALL, ITEM_DONE_CALL);
                    logCustomEvent(MY_EVENT_CALL_NOW);
                    mView.hideSnackbarToCancelCall();
                }else{
                    cancelCallFlag = false;
                    logUserOperation(CONTENT_CALL, ITEM_CANCEL_CALL);
                }
            }
        }, WAIT_TIME_TO_CALL);
    }

    /**
     * Only sets the flag; the pending runnable still runs and decides at its deadline.
     */
    public void  cancelCall(){
        mView.hideSnackbarToCancelCall();
        mView.showSnackbar(mContext.getString(R.string.msg_canceled));
        cancelCallFlag = true;
    }

    //
    //ユーザプロフィール情報の取得
    //
    private void refreshAndSetProfile(){
        // A new use case is made on each refresh; the profile may be null, which startToCall
        // checks for.
        getMyProfileUseCase = new GetMyProfileUseCaseImpl();
        mProfileItem = getMyProfileUseCase.getMyProfile();
        mView.showProfile(mProfileItem);
    }


    /**
     * リクエストしたPermissionの結果を受け取り形態での操作を追加する
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CALL: {
                    int i = 0;
                    // permissions and grantResults are parallel arrays, and i walks grantResults
                    // in step with the loop.
                    for (String permission : permissions) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = mView.shouldShowRequestPermissionRationaleFromPresenter(permission);
                            // Denied with no rationale means the user chose not to be asked again,
                            // so the system prompt will not appear and the settings screen is the
                            // only way to grant it.
                            if (! showRationale) {
                                //今後表示しないが選ばれている場合は設定画面に向かわせる
                                openAppSetting();
                            }
                        }
                        i++;
                    }
                return;
            }
        }
    }

    /**
     * アプリの設定画面に飛ぶ
     */
    private void openAppSetting(){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI for this app makes the settings intent open this app's details page.
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        intent.setData(uri);
        mView.startActivityForResultFromPresenter(intent, REQUEST_PERMISSION_SETTING);
        Toast.makeText(mContext, mContext.getString(R.string.msg_allow_permission_to_call), Toast.LENGTH_LONG).show();
    }
    //
    //バージョンアップ時などの必要処理
    //
    //保存されたデータを取得
    private int loadLastAppVersion() {
        // アプリ情報保存用インスタンスを取得
        SharedPreferences preferences
                = (new MyApplicationImpl()).getMyContext().getSharedPreferences(PREFS_LAST_VER, Context.MODE_PRIVATE);

        // 保存しているデータから値を読み出すことが出来る
        int lastAppVer = preferences.getInt(PREFS_LAST_VER, -1);
        // -1 means the key was never written, which checkFirstBootOrAppVersion treats as a first
        // boot.
        return lastAppVer;
    }
    //
    //バージョン情報を保存
    private  void saveLastAppVersion(int lastAppVer) {
        // アプリ情報保存用インスタンスを取得
        SharedPreferences preferences
                = (new MyApplicationImpl()).getMyContext().getSharedPreferences(PREFS_LAST_VER, Context.MODE_PRIVATE);

        // Editorを使って保存したい値を保存しておく
        SharedPreferences.Editor editor = preferences.edit();
        // apply writes in the background, but the new value can be read from the preferences at
        // once.
        editor.putInt(PREFS_LAST_VER, lastAppVer);
        editor.apply();
    }
    //
    //現在のアプリのバージョンコード
    //
    private  static int getVersionCode(){
        // The build's version code, which TemplateListPresenter reads as well.
        return BuildConfig.VERSION_CODE;
    }
    //
    //起動時の一度限りに処理のためLAST_VERの取得、なければ初回起動。あれば比較し必要時その処理。
    //
    private void checkFirstBootOrAppVersion(){
        //保存されたデータを取得
        int loadedVer = loadLastAppVersion();
        int nowVer = getVersionCode();    //現在のバージョンを取得
        // Example: saved -1 is a first boot; saved 530 with build 540 is an upgrade; a saved value
        // equal to or above the build does nothing here.
        if(loadedVer<0){
            //初回起動
            doFirstBootProcess(nowVer);
        }else if(loadedVer<nowVer){
            //ファイルにバージョン情報あり、且つVerUP
            this.doAppVersionUpProcess(loadedVer, nowVer);
        }
        // Saved in every case, so first-boot and upgrade work each run once; after a downgrade the
        // lower code is stored.
        saveLastAppVersion(nowVer);
    }
    //初回起動時の一度限りに必要な処理はここに記述
    private void doFirstBootProcess(int newVersion){
        //旧データのインポート
        ImportOldSharedPreference importer = new ImportOldSharedPreference(mContext);
        // Old data is imported before the terms of use are shown.
        importer.execute();
        mView.showTermOfUse();
    }
    //VergUP時の必要な処理はここに記述
    private void doAppVersionUpProcess(int savedVer, int targetVer){
        // Example: upgrading from 530 or earlier creates the shortcut; upgrading from 531 or later
        // does nothing.
        if(savedVer <= 530) {
            //ショートカットの設定 (onResume has not loaded the profile yet)
            mProfileItem = new GetMyProfileUseCaseImpl().getMyProfile();
            this.createShortcut();
        }
    }

    //
    //Analytics
    //
    private void logUserOperation(String contentType,
                                  String itemId){
        //Analytics
        int value = logCounter(itemId);
        // The VALUE parameter is this item's running count after the increment, e.g. the third
        // done_call is sent with 3.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putInt(FirebaseAnalytics.Param.VALUE, value);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
    private int logCounter(String counterKey){
        // アプリ情報保存用インスタンスを取得
        SharedPreferences preferences
                = (new MyApplicationImpl()).getMyContext().getSharedPreferences(KEY_EVENT_LOGS, Context.MODE_PRIVATE);
        // A missing key counts as 0, so the first call for a key stores and returns 1.
        int count = preferences.getInt(counterKey, 0);

        // Editorを使って保存したい値を保存しておく
        SharedPreferences.Editor editor = preferences.edit();
        // Capped at Integer.MAX_VALUE - 1 so the increment never overflows; once the cap is
        // reached the same count is stored and returned.
        if(count>=Integer.MAX_VALUE-1){
            editor.putInt(counterKey, count);
        }else {
            editor.putInt(counterKey, ++count);
        }

        editor.apply();
        // Returns the in-memory count without waiting for apply to finish.
        return count;
    }

    private void logCustomEvent(String eventName){
        // The custom event name is also its counter key in event_logs.
        int count = logCounter(eventName);

        Bundle params = new Bundle();
        params.putInt(FirebaseAnalytics.Param.VALUE, count);
        mFirebaseAnalytics.logEvent(eventName, params);
    }

    //
    //Event-Bus
    //
    //自分のプロフィールが更新されたらViewに反映させる
    //
    @Subscribe(threadMode = ThreadMode.MAIN) //受信スレッドをメインスレッドに
    public void onMessageEvent(MyProfieChangedEvent event) {
        refreshAndSetProfile();
    }

    //
    //アイコン画像が選択されたらViewに反映させる
    //
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadedEvent(IconImageSelectDialogFragment.OnLoadedEvent event) {
        if (event == null) {
            return;
        }else {

            // This needs a loaded mProfileItem. A negative res is still stored and saved, but the
            // view is refreshed only for res >= 0.
            mProfileItem.setPhotoRes(event.res);
            if(event.res>=0) {
                //UIに反映
                mView.showProfile(mProfileItem);
            }
                //リポジトリに保存
            SetMyProfileUseCaseImpl setMyProfileUseCase = new SetMyProfileUseCaseImpl();
            setMyProfileUseCase.setMyProfile(mProfileItem);
        }
    }
    /**
     * ショートカットの作成
     */
    public void createShortcut(){
        // Uses the current mProfileItem, which onResume or doAppVersionUpProcess loads.
        CreateShortcutUsecaseImpl createShortcut = new CreateShortcutUsecaseImpl();
        // Uses whichever profile is loaded at the moment: onResume or doAppVersionUpProcess sets
        // it.
        createShortcut.create(mContext, mProfileItem);
    }
}
