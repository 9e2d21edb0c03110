/*
 * Imports settings kept in an earlier "user_preferences" file into the current profile and
 * template stores, then empties that file. execute reads the name, number, address, title, body
 * and SMS flag. It saves a profile if any of the first three is set, and saves one template whose
 * kind follows the SMS flag. The file is cleared at the end whether or not anything was imported,
 * so a second run finds only defaults.
 */
package com.prinevia.toy.aCall.domain.usecase;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.domain.entity.TemplateItem;

import java.util.ArrayList;

public class ImportOldSharedPreference {
    private static final String PREFS = "user_preferences";
    /**
     * These are static, so each new instance replaces the context and preferences every instance
     * reads from.
     */
    private static BackupManager backupManager;
    private static Context mContext;
    private static SharedPreferences sp;

    public ImportOldSharedPreference(Context context) {
        mContext = context;
        backupManager = new BackupManager(mContext);
        sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void execute(){
        String name,tel,address,title,body;
        boolean smsflag;

        name = getName();
        tel = getNum();
        address = getAddress();
        title = getTitle();
        body = getBody();
        smsflag = getSMSFlag();

        // A profile is written unless name, number and address are all empty; one set value such
        // as just the number is enough.
        if(!( TextUtils.isEmpty(name) && TextUtils.isEmpty(tel) && TextUtils.isEmpty(address) )){
            //Save profile
            ProfileItem profToSave = new ProfileItem(name,tel,address,null,-1);
            saveProfile(profToSave);
        }

        ArrayList<TemplateItem> pattern = new ArrayList<>();
        SetTemplateListUseCaseImpl stlUseCase = new SetTemplateListUseCaseImpl();
        // With the SMS flag an SMS template needs a body; otherwise a mail template needs a title
        // or a body. Each path saves a one-item list.
        if(smsflag){
            if (!(TextUtils.isEmpty(body))){
                TemplateItem smsItem = new TemplateItem("",body,TemplateItem.TYPE_SMS);
                pattern.add(smsItem);
                // Saving through SetTemplateListUseCaseImpl also posts OnChangedEvent on the
                // default EventBus.
                stlUseCase.setTemplateList(pattern);
            }
        }else{
            if (!(TextUtils.isEmpty(body) && TextUtils.isEmpty(title))) {
                TemplateItem mailItem = new TemplateItem(title,body,TemplateItem.TYPE_MAIL);
                pattern.add(mailItem);
                stlUseCase.setTemplateList(pattern);
            }
        }
        // Runs on every path, including when nothing was saved.
        clearOldPreference();
    }

    String getName(){
        return sp.getString("name","");
    }
    String getNum(){
        return sp.getString("num","");
    }
    String getAddress(){
        return sp.getString("address","");
    }
    String getTitle(){
        return sp.getString("title","");
    }
    String getBody(){
        return sp.getString("body","");
    }
    /**
     * A missing flag reads as false, which selects the mail template branch.
     */
    Boolean getSMSFlag(){
        return sp.getBoolean("sms_flag",false);
    }
    void saveProfile(ProfileItem profItem){
        SetMyProfileUseCaseImpl spUseCase = new SetMyProfileUseCaseImpl();
        spUseCase.setMyProfile(profItem);
    }
    void clearOldPreference(){
        sp.edit().clear().apply();
    }
}
