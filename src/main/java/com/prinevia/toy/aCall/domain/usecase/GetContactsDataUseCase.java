/*
 * Contract for loading one contact by URI and reading its name, phone, mail and photo.
 */
package com.prinevia.toy.aCall.domain.usecase;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface GetContactsDataUseCase {

    void putContactData(Uri uriContact, Context context);

    String getName ();
    String getTel ();
    String getMail ();
    Bitmap getPhoto ();
}
