/*
 * Decides on each call whether to ask for an app review, using a call counter kept in the
 * app_review preferences.
 */
package com.prinevia.toy.aCall.domain.usecase;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class CheckAppReviewUseCase {
    private static final String PREFS = "app_review";
    private static final int FIRST = 20;
    private static final int REPEAT = 50;

    public static boolean isAppReview(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // This is the count before this call. 0 gives false because of the ct > 0 guard, while 20,
        // 50, 100 and 150 give true. Both branches add one.
        int ct = prefs.getInt("count", 0);

        //レビューリクエストタイミング
        if (ct == FIRST || (ct > 0 && ct % REPEAT == 0)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("count", ct + 1);
            editor.apply();
            Log.d("InAppReview", "isAppReview: true ct="+ct);
            return true;
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("count", ct + 1);
            editor.apply();
            Log.d("InAppReview", "isAppReview: false ct="+ct);
            return false;
        }
    }
}
