/*
 * Places a phone call to a stored number through an ACTION_CALL intent once CALL_PHONE is granted.
 * Without the permission it either shows an explanation dialog through MainActivity and requests
 * the permission when that dialog is dismissed, or requests it at once. The caller has to set the
 * number with setTel first, and checkResults lets the caller read the permission result.
 */
package com.prinevia.toy.aCall.domain.usecase;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prinevia.toy.aCall.presentation.view.activity.MainActivity;

public class StartCallPhoneWithIntentUseCaseImpl_BAK {
    /**
     * Appended as-is to "tel:"; if setTel was never called the URI becomes "tel:null".
     */
    String tel;

    public void setTel(String tel) {
        this.tel = tel;
    }

    /**
     * titleRationale and messageRationale fill the explanation dialog; the permission code is
     * passed to requestPermissions and requestCode to startActivityForResult.
     */
    public void startCallPhoneWithIntent(final MainActivity activity, String titleRationale, String messageRationale, final int PERMISSION_REQUEST_CALL_PHONE, final int requestCode) {

        // 権限が付与されているか確認する。
        int phoneCallPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);

        if (phoneCallPermission != PackageManager.PERMISSION_GRANTED) {
            // パーミッションが付与されていない場合。
            // 権限が必要とされるシーンかどうか確認する。
            boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE);

            // True when the system advises explaining the permission, usually after an earlier
            // denial; otherwise the request goes straight out.
            if (shouldProvideRationale) {
                // 権限が必要とされるシーンの場合、
                // パーミッション無しに機能が動作しないことをユーザーに説明する。
                AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(activity);
                dlgBuilder.setTitle(titleRationale);
                // OK has no handler of its own; it just dismisses, and the dismiss listener then
                // asks for the permission.
                dlgBuilder.setPositiveButton(android.R.string.ok,null);
                dlgBuilder.setMessage(messageRationale);
                // Dismissing in any way, not only through OK, triggers the request.
                dlgBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // パーミッションをリクエストする。
                        activity.requestPermissions(
                                new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CALL_PHONE);
                    }
                });
                // The built dialog is handed to MainActivity, which owns how it is shown.
                activity.showAlertDialog(dlgBuilder);
            } else {
                // パーミッションをリクエストする。
                activity.requestPermissions(
                        new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CALL_PHONE);
            }
        } else {
            // 権限が付与されている場合。
            // 電話を発信する。
            throwCallPhoneIntent(activity, requestCode);
        }
    }

    /**
     * Only the first result is looked at, matching the single permission requested; a null or
     * empty array counts as denied.
     */
    public static boolean checkResults(int[] grantResults){
        return grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    private void throwCallPhoneIntent(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
        // FLAG_ACTIVITY_NEW_TASK starts the dialer activity in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 権限が付与されているか確認する。
        int phoneCallPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
        // The permission is checked again here, so if it is missing nothing is started.
        if (phoneCallPermission == PackageManager.PERMISSION_GRANTED) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
