/*
 * Reads a picked contact's display name, phone number, email address and photo from the Android
 * contacts provider and keeps them in fields for the getters. putContactData resolves the contact
 * id from the picked URI and reads the name. Only when READ_CONTACTS is granted does it query the
 * phone and email tables by that id and open the photo stream. Provider queries use the context
 * taken from MyApplicationImpl. getContactPickerIntent builds the ACTION_PICK intent whose result
 * URI is what putContactData takes.
 */
package com.prinevia.toy.aCall.domain.usecase;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.prinevia.toy.aCall.infra.repository.MyApplicationImpl;

import java.io.IOException;
import java.io.InputStream;

public class GetContactsDataUseCaseImpl implements GetContactsDataUseCase {
    //クラス変数
    String name,tel,mail;
    Bitmap photo;
    /**
     * Context used for every content resolver query; it is set in putContactData, so the private
     * retrieve methods only work after that assignment.
     */
    Context mContext;

    //ゲッター
    @Override public String getName() { return name; }
    @Override public String getTel() { return tel; }
    @Override public String getMail() { return mail; }
    @Override public Bitmap getPhoto() { return photo; }

    @Override
    public void putContactData(Uri contactData,Context context) {
        // A cancelled picker gives no URI; returning here leaves every field as it was.
        if(contactData==null)
            return;

        MyApplicationImpl myApp = new MyApplicationImpl();
        // From here on, queries go through this application context; the context argument is only
        // used for the permission check.
        mContext = myApp.getMyContext();
        String id = retrieveContactId(contactData);

        // The name is read before the permission check, so it is set even when tel, mail and photo
        // are not.
        name = retrieveContactName(contactData);
        PackageManager pm = context.getPackageManager();
        // The check uses the PackageManager with this package's name rather than a runtime
        // request, so nothing is asked of the user here.
        if (pm.checkPermission(Manifest.permission.READ_CONTACTS, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            tel = retrieveContactNumber(id);
            mail = retrieveContactEmail(id);
            try {
                // Any exception thrown while opening or decoding the photo ends here and leaves
                // photo null.
                photo = retrieveContactPhoto(id);
            } catch (Exception e) {
                photo = null;
            }
        }
    }

    /**
     * 連絡先選択画面へ遷移するためのIntentを用意する。
     *
     * @return 連絡先選択画面遷移用Intent
     */
    public static Intent getContactPickerIntent() {
        // 連絡先のURIを指定してACTION_PICKのIntentを返す。
        // ACTION_PICKを実行すると、Android標準の連絡先選択画面に遷移する。
        return new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    }
    /**
     * 連絡先ID指定で写真データを取得する。
     *
     * @param contactId 連絡先ID
     * @return 連絡先の写真
     */
    private Bitmap retrieveContactPhoto(String contactId) {
        Bitmap photo = null;
        try {
            // The photo URI is the contacts content URI with the numeric id appended;
            // Long.parseLong throws on a null or non-numeric id.
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(
                    mContext.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)));

            if (inputStream != null) {
                photo = BitmapFactory.decodeStream(inputStream);
            }

            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return photo;
    }

    /**
     * 選択した連絡先のIdを取得する。
     *
     * @param contactData 連絡先画面から渡されたデータ
     * @return 連絡先のId
     */
    private String retrieveContactId(Uri contactData) {
        String contactId = null;

        // ContentProviderへのクエリ
        Cursor cursor = mContext.getContentResolver().query(contactData, new String[]{ContactsContract.Contacts._ID},
                null, null, null);

        // Only the first row is read; an empty cursor leaves the id null.
        if (cursor.moveToFirst()) {
            // 連絡先IdのIndexを取得
            int columnIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            // 連絡先Idを取得
            contactId = cursor.getString(columnIndex);
        }
        cursor.close();

        return contactId;
    }

    /**
     * 選択した連絡先の電話番号を取得する。
     *
     * @param contactId 連絡先ID
     * @return 連絡先の電話番号
     */
    private String retrieveContactNumber(String contactId) {
        String contactNumber = null;

        // ContentProviderへのクエリ
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{String.valueOf(contactId)}, null);

        // Every phone row for the contact is visited and each overwrites contactNumber, so with
        // three numbers the one in the last row is returned; with no rows the result is null.
        while (cursor.moveToNext()) {
            // 電話番号を取得
            contactNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // 番号の種別を取得(必要な場合)
            int typeId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
        }

        cursor.close();

        return contactNumber;
    }

    /**
     * 選択した連絡先のメールアドレスを取得する。
     *
     * @param contactId 連絡先ID
     * @return 連絡先のメールアドレス
     */
    private String retrieveContactEmail(String contactId) {
        String contactEmailAddress = null;

        // ContentProviderへのクエリ
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                new String[]{String.valueOf(contactId)}, null);

        // As with phone numbers, the last email row wins, and no rows gives null.
        while (cursor.moveToNext()) {
            // メールアドレスを取得
            contactEmailAddress = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
        }

        cursor.close();

        return contactEmailAddress;
    }

    /**
     * 選択した連絡先の表示名を取得する。
     *
     * @param uri 連絡先画面から渡されたデータ
     * @return 連絡先の表示名
     */
    private String retrieveContactName(Uri uri) {
        String contactName = null;

        // ContentProviderへのクエリ
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);

        // The projection is null so all columns come back, and the name is taken from the first
        // row only.
        if (cursor.moveToFirst()) {
            // 表示名を取得
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
        }

        cursor.close();

        return contactName;
    }
}
