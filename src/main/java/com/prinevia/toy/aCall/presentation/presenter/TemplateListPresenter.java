/*
 * Presents the message template list: loadTemplateList starts an asynchronous load whose result
 * comes back as an EventBus event handled on the main thread, so setView and onActivityCreated
 * must run before it. A non-empty result is shown and kept in items. An empty result on the very
 * first run is replaced by three default templates written back through the set-template use case,
 * and onChangedEvent shows any list that is set. sendTemplate combines the template at a position
 * with the user's profile into an SMS or mail intent and logs counted analytics events.
 */
package com.prinevia.toy.aCall.presentation.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prinevia.toy.aCall.BuildConfig;
import com.prinevia.toy.aCall.R;
import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.domain.entity.TemplateItem;
import com.prinevia.toy.aCall.domain.usecase.GetMyProfileUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.GetTemplateListUseCase;
import com.prinevia.toy.aCall.domain.usecase.GetTemplateListUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.SetTemplateListUseCase;
import com.prinevia.toy.aCall.domain.usecase.SetTemplateListUseCaseImpl;
import com.prinevia.toy.aCall.infra.repository.MyApplicationImpl;
import com.prinevia.toy.aCall.presentation.view.TemplateListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * TemplateListのPresenter
 */
public class TemplateListPresenter {
  private final String CONTENT_SEND_MSG = "send_msg";
  private final String ITEM_SMS = "sms";
  private final String ITEM_MAIL = "mail";
  /**
   * Same preferences file as FirstViewPresenter's counters; the keys used here (sms, mail,
   * MY_send_sms_or_mail) differ from its keys.
   */
  private final String KEY_EVENT_LOGS = "event_logs";
  private final String MY_EVENT_SEND_SMS_OR_MAIL = "MY_send_sms_or_mail";

  private GetMyProfileUseCaseImpl getMyProfileUseCase;
  private GetTemplateListUseCaseImpl getTemplateListUseCase;
  private TemplateListView listView;
  private List<TemplateItem> items;
  private FirebaseAnalytics mFirebaseAnalytics;
  private Context mContext;


  //
  //初回起動の判定用データ保存用
  private final String PREFS_MAKE_DEF_TEMPLATE_FLAG = "DEF_TEMPLATE_FLAG";
  /**
   * Stored in the DEF_TEMPLATE_FLAG file, so this record is separate from FirstViewPresenter's
   * LAST_VER record.
   */
  private final String PREFS_LAST_VER = "LAST_VER";


  /**
   * The build's version code, which FirstViewPresenter reads as well.
   */
  private int getVersionCode(){
    return BuildConfig.VERSION_CODE;
  }

  /**
   * コンストラクタ
   */
  public TemplateListPresenter(){
    // The load use case is created once here and reused by every loadTemplateList call.
    init();
  }

  /**
   * View挿し替え用
   */
  public void setView(TemplateListView view){
    // Must run before any event arrives: makeDefaultTemplate and the logging calls need mContext
    // and mFirebaseAnalytics.
    this.listView = view;
    this.mContext = listView.getViewContext();
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(listView.getViewContext());
  }

  public void onActivityCreated(){
    //EventBusを登録
    if(!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }
  public void onDestroyView(){
    //EventBusを解除
    if(EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  /**
   * Eventbusを使い非同期処理の受信(非同期処理)
   */
  @Subscribe(threadMode = ThreadMode.MAIN) //受信スレッドをメインスレッドに
  public void onLoadedEvent(GetTemplateListUseCase.OnLoadedEvent event) {
    //初回起動かtemplateが0のときのみ
    //
    List<TemplateItem> newItems = event.items;
    // isFirstView runs only when the list is empty, and it saves the version as a side effect, so
    // defaults are made at most once per install. Later empty lists leave the view and items
    // unchanged, and the defaults are not shown here either.
    if(newItems !=null && newItems.size() !=0 ){
      //メニューを表示
      showView(newItems);
      items = newItems;
    }else if(isFirstView()
            && (newItems == null || newItems.size() ==0)) {
      //テンプレートリストが空の場合でかつ初回起動の場合のみ
      List<TemplateItem> defTemplateList = makeDefaultTemplate();

      SetTemplateListUseCaseImpl setTemplateListUseCase = new SetTemplateListUseCaseImpl();
      setTemplateListUseCase.setTemplateList(defTemplateList);
    }
  }

  /**
   * Eventbusを使い非同期処理を受信後メインスレッドで処理を進める
   */
  @Subscribe(threadMode = ThreadMode.MAIN) //受信スレッドをメインスレッドに
  public void onChangedEvent(SetTemplateListUseCase.OnChangedEvent event) {
    List<TemplateItem> newItems = event.items;
    // Replacing items keeps sendTemplate's positions matching the list on screen.
    items = newItems;
    showView(items);
  }

  /**
   * テンプレートをテキストにして電話やメールのデフォルトアプリに送る
   */
  public void sendTemplate(int position){
    //自分のプロフィールを取得
    getMyProfileUseCase = new GetMyProfileUseCaseImpl();
    ProfileItem profileItem = getMyProfileUseCase.getMyProfile();
    if(profileItem == null){
      listView.showSnackbar("No Profile data.");
      return;
    }

    // position indexes items; items is null until a load or change event arrives, and a position
    // outside the list throws.
    TemplateItem templateItem = items.get(position);
    // SMS uses only the profile phone number and the template body; the main text is not sent.
    if(templateItem == null){
      listView.showSnackbar("Template is empty.");
      return;
    }

    if(templateItem.getType() == TemplateItem.TYPE_SMS){ //SMS
      String number = profileItem.getTel();

      //応答 sms_body で number に　smsを送る
      String msgBody = templateItem.getSubText();

      // SMSを送るアプリを開く
      Intent intent = new Intent(Intent.ACTION_SENDTO);
      // smsto="" などSMSを送ることしか出来ないURIを使う
      intent.setData(Uri.parse("sms:" + number));

      // アプリ側で宛先と本文が入力された状態になる
      intent.putExtra("sms_body", ""+msgBody);
      // The sms_body extra fills in the message text in the SMS app, and the chooser title comes
      // from resources.
      listView.throwStartActivity(intent, mContext.getString(R.string.intent_chooser_sms));
      //ログの追加
      logUserOperation(CONTENT_SEND_MSG, ITEM_SMS);
      //カスタムイベントの追加
      logCustomEvent(MY_EVENT_SEND_SMS_OR_MAIL);
    }else if(templateItem.getType() == TemplateItem.TYPE_MAIL){ //メール
      String mail = profileItem.getMail();
      String subject = templateItem.getMainText();
      String msgBody = templateItem.getSubText();

      // メールアプリを起動するIntent
      Intent intent = new Intent(Intent.ACTION_SENDTO);
      // With no mail address the recipient is left empty and the user fills it in the mail app.
      intent.setData(Uri.parse("mailto:"));
      // With a mail address, it is set both in the mailto URI and in EXTRA_EMAIL.
      if( mail !=null && mail.length()>0 ) {
        intent.setData(Uri.parse("mailto:" + mail));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
      }
      // Concatenating with an empty string always passes a String extra.
      intent.putExtra(Intent.EXTRA_SUBJECT, ""+subject); // テンプレートから件名を追加
      intent.putExtra(Intent.EXTRA_TEXT, ""+msgBody); // テンプレートから本文を追加
      listView.throwStartActivity(intent, mContext.getString(R.string.intent_chooser_mail));

      //ログの追加
      logUserOperation(CONTENT_SEND_MSG, ITEM_MAIL);

      //カスタムイベントの追加
      logCustomEvent(MY_EVENT_SEND_SMS_OR_MAIL);
    }
  }



  /**
   * Viewにテンプレートリストを投げる
   */
  void showView(List<TemplateItem> items){
    listView.showView(items);
  }

  /**
   * 各種初期化処理
   */
  void init(){
    getTemplateListUseCase = new GetTemplateListUseCaseImpl();
  }

  /**
   * テンプレートを読み込む
   */
  public void loadTemplateList(){
    // Returns nothing; the result arrives later through onLoadedEvent.
    getTemplateListUseCase.execute();
  }

  /**
   * デフォルトのテンプレートを作成する
   */
  private List<TemplateItem> makeDefaultTemplate(){
    // Insertion order sets list positions: 0 is the SMS default, 1 the mail default, 2 the hint
    // mail.
    List<TemplateItem> templateItems = new ArrayList<>();
    // The main text is empty because sendTemplate reads only the body for SMS templates.
    TemplateItem defSmsData = new TemplateItem("",
            mContext.getString(R.string.def_template_sms_msg),
            TemplateItem.TYPE_SMS
    );
    TemplateItem defMailData = new TemplateItem(
            mContext.getString(R.string.def_template_mail_subject),
            mContext.getString(R.string.def_template_mail_msg),
            TemplateItem.TYPE_MAIL
    );
    TemplateItem hintMailData = new TemplateItem(
            mContext.getString(R.string.def_template_hint_subject),
            mContext.getString(R.string.def_template_hint_msg),
            TemplateItem.TYPE_MAIL
    );
    templateItems.add(defSmsData);
    templateItems.add(defMailData);
    templateItems.add(hintMailData);
    return templateItems;
  }


  /**
   * 初回表示かどうかを判定する
   * ・判定時に現在のバージョンを保存するため、次回以降はfalseが返る
   */
  boolean isFirstView(){
    //
    //前回のバージョンを読み込む
    int lastVerId = loadLastAppVersion();

    //
    //現在のバージョンを保存
    saveLastAppVersion(getVersionCode());

    //lastVergが保存されていない場合
    return (lastVerId < 0);
  }

  ///////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////
  //
  //CRUD
  //
  //////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////
  private  void saveLastAppVersion(int saveId) {
    // アプリ情報保存用インスタンスを取得
    SharedPreferences preferences
            = (new MyApplicationImpl()).getMyContext().getSharedPreferences(PREFS_MAKE_DEF_TEMPLATE_FLAG, Context.MODE_PRIVATE);

    // Editorを使って保存したい値を保存しておく
    SharedPreferences.Editor editor = preferences.edit();
    // Saved under key LAST_VER in the DEF_TEMPLATE_FLAG file, which is what isFirstView checks.
    editor.putInt(PREFS_LAST_VER, saveId);
    editor.apply();
  }

  private int loadLastAppVersion() {
    // アプリ情報保存用インスタンスを取得
    SharedPreferences preferences
            = (new MyApplicationImpl()).getMyContext().getSharedPreferences(PREFS_MAKE_DEF_TEMPLATE_FLAG, Context.MODE_PRIVATE);

    // 保存しているデータから値を読み出すことが出来る
    int lastAppVer = preferences.getInt(PREFS_LAST_VER, -1);
    // -1 when nothing was saved, which isFirstView treats as the first view.
    return lastAppVer;
  }

  //
  //Analytics
  //
  private void logUserOperation(String contentType,
                                String itemId){
    //Analytics
    int value = logCounter(itemId);
    // VALUE holds the running count for this item id after the increment.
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
    // A missing key counts as 0, so the first send of each kind is logged with 1.
    int count = preferences.getInt(counterKey, 0);

    // Editorを使って保存したい値を保存しておく
    SharedPreferences.Editor editor = preferences.edit();
    // Capped at Integer.MAX_VALUE - 1 so the increment cannot overflow.
    if(count>=Integer.MAX_VALUE-1){
      editor.putInt(counterKey, count);
    }else {
      editor.putInt(counterKey, ++count);
    }

    editor.apply();
    return count;
  }

  private void logCustomEvent(String eventName){
    // The custom event name is also its counter key, so SMS and mail sends share one count.
    int count = logCounter(eventName);

    Bundle params = new Bundle();
    params.putInt(FirebaseAnalytics.Param.VALUE, count);
    mFirebaseAnalytics.logEvent(eventName, params);
  }
}
