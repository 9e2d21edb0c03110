/*
 * Keeps the first Application instance and its application context in static fields, so code that
 * builds a new MyApplicationImpl only to call getMyContext still reads the context recorded by the
 * running app's onCreate.
 */
package com.prinevia.toy.aCall.infra.repository;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.prinevia.toy.aCall.domain.repository.MyApplication;

public class MyApplicationImpl extends Application implements MyApplication {

    /**
     * Static, so every MyApplicationImpl object, including throwaway ones built by repositories,
     * sees the same instance and context.
     */
    private static MyApplicationImpl instance;
    private static Context applicationContext;
    private final String TAG = "MyApplication";

    @Override
    public void onCreate() {
        super.onCreate();

        // Only the first call records the instance and context; later calls only log.
        if(instance == null) {
            instance = this;
            applicationContext = getApplicationContext();
            Log.d(TAG, "onCreate is kicked.");
        }
        else
            Log.d(TAG, "onCreate is skipped.");
    }

    //TODO firebaseのbackup自動バックアップ対応のWork Around
    public void setContextForAutoBackupWorkAround(Context context) {
        // Marks an instance and initializes Firebase with the given context, but only when no
        // instance was recorded yet.
        if(instance == null) {
            instance = this;
            FirebaseApp.initializeApp(context);
            Log.d(TAG, "workaround for auto backup is kicked.");
        }
        else
            Log.d(TAG, "workaround is skipped.");
    }


    @Override
    public Context getMyContext() {
        return applicationContext;
    }
}
