/*
 * Publishes one dynamic launcher shortcut that opens MainActivity, labeled with the profile name.
 * It does nothing for a null profile, an empty name or a system below API 25, where
 * ShortcutManager does not exist. The icon comes from the profile's resource number when it is 0
 * or more. Otherwise it comes from the photo, cut round and scaled to the launcher icon size, and
 * failing that from a default drawable.
 */
package com.prinevia.toy.aCall.domain.usecase;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.prinevia.toy.aCall.R;
import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.presentation.view.activity.MainActivity;

import java.util.Collections;

public class CreateShortcutUsecaseImpl {
    public void create(Context context, ProfileItem itemProfile) {
        if (itemProfile != null) {

            if (!itemProfile.getName().isEmpty()) {
                int sdkVersion = Build.VERSION.SDK_INT;
                if (sdkVersion >= Build.VERSION_CODES.N_MR1) {
                    String label = itemProfile.getName();
                    if (label.isEmpty()) {
                        label = context.getString(R.string.app_name);
                    }

                    Icon icon;
                    Bitmap bitmap = itemProfile.getPhoto();
                    // Checked before the photo, so a set resource number wins even when a bitmap
                    // exists; the default constructor's -1 skips this branch.
                    if (itemProfile.getPhotoRes() >= 0) {
                        //リソースアイコン利用
                        GetResourceFromIconIDUseCaseImpl getResourceFromIconID = new GetResourceFromIconIDUseCaseImpl(context);
                        int resId = getResourceFromIconID.getResource(itemProfile.getPhotoRes());
                        icon = Icon.createWithResource(context, resId);
                    } else if (bitmap != null) {

                        // 丸く切り抜いた画像をアイコンサイズにして使う
                        GetRoundBitmapUseCaseImpl getRoundBitmapUseCaseImpl = new GetRoundBitmapUseCaseImpl();
                        Bitmap round = getRoundBitmapUseCaseImpl.convert(bitmap);

                        // getDimension returns pixels as a float; the cast truncates it, and the
                        // same size is used for width and height.
                        int size = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);

                        icon = Icon.createWithBitmap(Bitmap.createScaledBitmap(round, size, size, true));

                    } else { //デフォルトアイコン
                        icon = Icon.createWithResource(context, R.drawable.ic_account_circle_light_grey);
                    }

                    //ショートカットに追加
                    String id = "1";

                    final Intent intent = new Intent(context, MainActivity.class);
                    // ShortcutInfo requires the intent to carry an action, so one is set even
                    // though MainActivity is the explicit target.
                    intent.setAction(Intent.ACTION_VIEW);

                    ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                    ShortcutInfo shortcut = new ShortcutInfo.Builder(context, id)
                            .setShortLabel(label) // ← タッチ時に表示する名前が指定できます。
                            .setIntent(intent) // ← ショートカットに紐付けるIntentを指定します。
                            .setIcon(icon) // ← アイコンのIconを指定します。
                            .build();

                    shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcut));

                }

            }
        }
    }
}
