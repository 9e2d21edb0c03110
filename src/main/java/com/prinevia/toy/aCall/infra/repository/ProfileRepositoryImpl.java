/*
 * Stores the user's own profile in the private SharedPreferences file named by PREFS_KEY. The
 * profile text is saved as Gson JSON with its photo left out, and the photo is saved separately as
 * a Base64 JPEG string under PHOTO_KEY. getMyProfile joins the two parts again. Every access gets
 * its Context from the static field behind MyApplicationImpl.getMyContext, so the application's
 * onCreate must have run before any call.
 */
package com.prinevia.toy.aCall.infra.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.Gson;
import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.domain.repository.ProfileRepository;

import java.io.ByteArrayOutputStream;

public class ProfileRepositoryImpl implements ProfileRepository {

    private static ProfileRepositoryImpl instance = null;

    /**
     * Used both as the preferences file name and as the key of the JSON string inside it.
     */
    final String PREFS_KEY = "MY_PROFILE";
    final String PHOTO_KEY = "PHOTO";

    public ProfileRepositoryImpl() {
    }

    @Override
    public ProfileItem getMyProfile() {

        // The new object only gives access to the static context; if the app's onCreate has not
        // run, the context is null and the next line throws.
        MyApplicationImpl myApplication = new MyApplicationImpl();
        Context appContext = myApplication.getMyContext();
        final SharedPreferences prefs = appContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);

        // With no saved profile the default empty string reaches Gson, which returns null for
        // empty input, so the else branch below is taken.
        String jsonStr = prefs.getString(PREFS_KEY, "");
        Gson gson = new Gson();
        ProfileItem item = gson.fromJson(jsonStr, ProfileItem.class);

        Bitmap photo;

        // The photo is read only when a profile was saved before; without one an empty ProfileItem
        // with no photo is returned.
        if(item != null) {
            photo = loadPhoto();
        } else {
            item = new ProfileItem();
            photo = null;
        }
        // The stored JSON never holds a photo, so a new item is built that carries the separately
        // loaded bitmap.
        return new ProfileItem(item.getName(), item.getTel(), item.getMail(), photo, item.getPhotoRes());

    }

    @Override
    public void setMyProfile(ProfileItem item) {

        ProfileItem mineWithOutPhoto;
        if(item != null) {

            Bitmap photo = item.getPhoto();
            // A null photo removes the earlier saved one, so it cannot reappear on the next load.
            if(photo != null) {
                savePhoto(photo);
            } else {
                new MyApplicationImpl().getMyContext().getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE)
                        .edit().remove(PHOTO_KEY).apply();
            }
            // The copy written to JSON has a null photo, because the bitmap was stored on its own
            // under PHOTO_KEY.
            mineWithOutPhoto = new ProfileItem(item.getName(), item.getTel(), item.getMail(), null, item.getPhotoRes());

        } else {
            // A null argument overwrites the stored profile with an empty one and leaves the saved
            // photo untouched.
            mineWithOutPhoto = new ProfileItem();
        }

        MyApplicationImpl myApplication = new MyApplicationImpl();
        Context mContext = myApplication.getMyContext();

        final SharedPreferences pref = mContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(mineWithOutPhoto);
        // apply writes asynchronously, so the method returns before the data reaches disk.
        pref.edit().putString(PREFS_KEY, jsonStr).apply();

    }

    private Bitmap loadPhoto() {
        MyApplicationImpl myApplication = new MyApplicationImpl();
        Context appContext = myApplication.getMyContext();
        final SharedPreferences prefs = appContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);

        // When no photo is stored the default string is decoded; BitmapFactory returns null when
        // the bytes are not an image, so callers get a null photo.
        String base64str = prefs.getString(PHOTO_KEY, "");
        byte[] b = Base64.decode(base64str.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(b, 0, b.length);

    }

    private void savePhoto(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100 keeps the most detail JPEG allows, but any transparency in the
        // bitmap is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG,100, baos);
        byte[] byteArrayImage = baos.toByteArray();
        String base64Str = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

        MyApplicationImpl myApplication = new MyApplicationImpl();
        Context appContext = myApplication.getMyContext();
        final SharedPreferences prefs = appContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);

        prefs.edit().putString(PHOTO_KEY, base64Str).apply();

    }


}
