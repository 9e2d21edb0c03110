package com.prinevia.toy.aCall.domain.usecase;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

/**
 *
 * In App Review機能（ユーザをレビューに誘導する）
 * RELEASE : show() を使う
 * DEVELOP : showFake() で ReviewManager がダミーオブジェクトになるため、表示とレビューリクエストのテストができる。
 *
 */
public class InAppReviewUseCase {

    /**
     * The review info is requested asynchronously, and the flow is launched from the listener on
     * the given activity.
     */
    public static void show(Activity activity){
        Context appContext = activity.getApplicationContext();
        // The manager is built on the application context; the activity is used only to launch the
        // flow.
        ReviewManager manager = ReviewManagerFactory.create(appContext);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                manager.launchReviewFlow(activity, reviewInfo);
            } else {
                // There was some problem, continue regardless of the result.
                ((ReviewException) task.getException()).getErrorCode();
                // A failure is only logged at debug level. There is no retry and the caller is not
                // told.
                Log.d("InAppReview" , task.getException().toString());
            }
        });
    }

    //Fake Dlg. (FakeReviewManager で Dlgが表示・リクエストが発行されるテスト用モジュール)
    public static void showFake(Activity activity){
        Context appContext = activity.getApplicationContext();
        // FakeReviewManager answers without contacting Google Play, so no real review is
        // submitted.
        ReviewManager manager = new FakeReviewManager(appContext);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                manager.launchReviewFlow(activity, reviewInfo);
                // ReviewInfo is logged after launch so a test run can check the request.
                Log.d("InAppReview" , reviewInfo.toString());
            } else {
                // There was some problem, continue regardless of the result.
                ((ReviewException) task.getException()).getErrorCode();
                Log.d("InAppReview" , task.getException().toString());
            }
        });
    }
}
