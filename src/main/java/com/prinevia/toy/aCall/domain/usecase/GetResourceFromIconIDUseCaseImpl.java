/*
 * Maps a numeric icon id to a drawable resource id, using a table loaded once from the
 * icon_resources array and falling back to a grey account icon.
 */
package com.prinevia.toy.aCall.domain.usecase;

import android.content.Context;
import android.content.res.TypedArray;

import com.prinevia.toy.aCall.R;

public class GetResourceFromIconIDUseCaseImpl {
    Context mContext;
    /**
     * Stays 0 if the typed array is null, so every id then maps to the default icon.
     */
    int res_length=0;
    int[] icon_resources;
    int DefIcon = R.drawable.ic_account_circle_light_grey;

    public GetResourceFromIconIDUseCaseImpl (Context context){
        mContext = context;
        TypedArray res = mContext.getResources().obtainTypedArray(R.array.icon_resources);

        if(res != null) {
            res_length = res.length();
            icon_resources = new int[res_length];

            for (int i = 0; i < res_length; i++) {
                // An entry that is not a resource reference yields 0 here.
                icon_resources[i] = res.getResourceId(i, 0);
            }
            res.recycle();
        }
    }

    //　アイコンリソースIDからアイコンを解決する
    public int getResource(int iconId){
        int resId;

        // With a five-entry array, id 4 returns the fifth resource, while 5 or -1 returns DefIcon.
        if(iconId <0 || iconId >= res_length)
            resId = DefIcon;
        else
            resId = icon_resources[iconId];

        return resId;
    }
}
