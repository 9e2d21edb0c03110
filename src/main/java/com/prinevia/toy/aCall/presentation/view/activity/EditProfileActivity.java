/*
 * Edits a profile's name, phone, mail address and picture, and saves them through
 * EditProfilePresenter when OK is tapped. The presenter is created in onCreate with this activity,
 * then gets its lifecycle, activity-result and permission callbacks. The public show* and
 * *FromPresenter methods are the ways in from outside: they fill the form, set the picture, and
 * run permission and activity calls on this activity. The picture lives in two fields that stay
 * exclusive, an icon id in mRes or a bitmap in mPhoto, and both go into the ProfileItem built on
 * OK.
 */
package com.prinevia.toy.aCall.presentation.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.prinevia.toy.aCall.R;
import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.domain.usecase.GetContactsDataUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.GetResourceFromIconIDUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.GetRoundBitmapUseCaseImpl;
import com.prinevia.toy.aCall.presentation.presenter.EditProfilePresenter;
import com.prinevia.toy.aCall.presentation.view.fragment.IconImageSelectDialogFragment;

public class EditProfileActivity extends AppCompatActivity {

  private EditText editTextName;
  private EditText editTextTel;
  private EditText editTextMail;

  private EditProfilePresenter mPresenter;

  /**
   * Rounded bitmap of a chosen photo; set back to null whenever an icon id is chosen, so a save
   * carries only one kind of picture.
   */
  private Bitmap mPhoto;
  /**
   * Icon id of the chosen icon, or -1 when a photo or no picture is used; showProfileToView treats
   * any value of 0 or more as an icon.
   */
  private  int mRes = -1;
  private ProfileItem mProfile;

  private Button buttonAddressbook;
  private Button buttonOK;
  private Button buttonCancel;

  private ImageView friendIcon;
  private LinearLayout friendLayout;

  Toolbar toolbar;

  private GetContactsDataUseCaseImpl getContactsDataUseCase;

  private static final String TAG = "EditProfileActivity";

  private DialogFragment dialogFragment;
  private FragmentManager fragmentManager;

  public static final int ICON_ROW_NUM = 3;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_profile);

    toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.title_edit_profile);

    editTextName = findViewById(R.id.editText_name);
    editTextTel = findViewById(R.id.editText_tel);
    editTextMail = findViewById(R.id.editText_mail_address);
    buttonOK = findViewById(R.id.button_ok);
    buttonCancel = findViewById(R.id.button_cancel);
    buttonAddressbook = findViewById(R.id.button_addressbook);

    friendIcon = findViewById(R.id.image_friend_icon);
    friendLayout = findViewById(R.id.image_friend_layout);

    // All views are looked up above before the presenter's onCreate runs, so any show* call made
    // from it finds them bound.
    mPresenter = new EditProfilePresenter();
    mPresenter.setActivity(this);
    mPresenter.onCreate();


    buttonOK.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The profile is built from the current field text and whichever of mPhoto or mRes was set
        // last, and the screen closes right after the save is requested.
        mProfile = new ProfileItem(editTextName.getText().toString(),
                                   editTextTel.getText().toString(),
                                   editTextMail.getText().toString(), mPhoto, mRes);
        mPresenter.saveProfile(mProfile);
        finish();
      }
    });

    buttonCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    buttonAddressbook.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        //  多重クリックをガードする。
        buttonAddressbook.setEnabled(false);
        // The button stays disabled for 500 ms, so a second tap inside that time does nothing;
        // Handler() with no looper argument posts back to this main thread.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            buttonAddressbook.setEnabled(true);
          }
        }, 500);
        mPresenter.pickContactWithIntent();
      }
    });

    friendLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        //  多重クリックをガードする。
        friendLayout.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            friendLayout.setEnabled(true);
          }
        }, 500);
        // Opens the dialog that chooses between a photo and an icon.
        showIconResourcePicker();
      }
    });

  }


  /**
   * Each lifecycle step calls the framework first, then forwards the step to the presenter.
   */
  @Override
  protected void onResume() {
    super.onResume();
    mPresenter.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    mPresenter.onPause();
  }

  @Override
  protected void onDestroy(){
    super.onDestroy();
    mPresenter.onDestroy();
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  public void showProfileToView(ProfileItem profile){
    mProfile = profile;
    editTextName.setText(profile.getName());
    editTextTel.setText(profile.getTel());
    editTextMail.setText(profile.getMail());

    Bitmap photo = profile.getPhoto();
    // For example, photoRes 2 shows icon 2 with mRes 2 and mPhoto null; photoRes -1 with a photo
    // shows the rounded photo; neither shows the grey account icon.
    if (profile.getPhotoRes() >= 0) {
      showIconImageWithIconID(profile.getPhotoRes());
      mRes = profile.getPhotoRes();
      mPhoto = null;
    } else if (photo != null) {
      // 写真が登録されている場合は、写真を読み込む。
      GetRoundBitmapUseCaseImpl getRoundBitmapUseCase = new GetRoundBitmapUseCaseImpl();
      // The rounded copy, not the original, is what mPhoto keeps, so a later OK saves the rounded
      // bitmap.
      Bitmap roundBitmap = getRoundBitmapUseCase.convert(photo);
      friendIcon.setImageBitmap(roundBitmap);
      mPhoto = roundBitmap;
      mRes = -1;
    } else {
      friendIcon.setImageResource(R.drawable.ic_account_circle_light_grey);
      mRes = -1;
      mPhoto = null;
    }
  }

  /**
   * Chooses an icon: mRes takes the id and mPhoto is cleared, and GetResourceFromIconIDUseCaseImpl
   * turns the id into the drawable resource that is shown.
   */
  public void showIconImageWithIconID(int iconId){
    mRes = iconId;
    GetResourceFromIconIDUseCaseImpl getResourceFromIconIDUseCase = new GetResourceFromIconIDUseCaseImpl(this);
    int res = getResourceFromIconIDUseCase.getResource(iconId);
    friendIcon.setImageResource(res);
    mPhoto = null;
  }

  /**
   * Loads an image picked by the user and rounds it. If the load fails, mPhoto, mRes and the image
   * on screen stay as they were.
   */
  public void showIconImageFromUri(Uri uri){
    try{
      // 画像の取得
      Bitmap bitmap=MediaStore.Images.Media.getBitmap(getContentResolver(),uri);
      GetRoundBitmapUseCaseImpl getRoundBitmapUseCase = new GetRoundBitmapUseCaseImpl();
      Bitmap roundBitmap = getRoundBitmapUseCase.convert(bitmap);
      friendIcon.setImageBitmap(roundBitmap);
      mPhoto = roundBitmap;
      mRes = -1;
    } catch(Exception e){
      // The earlier photo or icon is kept, as the screen still shows it.
    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data){
    // Picker results, including EditProfilePresenter.REQUEST_IMAGE from the picture picker, are
    // passed to the presenter.
    mPresenter.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Shows a dialog built by the caller, with this activity as its host.
   */
  public void showAlertDialog(AlertDialog.Builder alertDialog){
    alertDialog.show();
  }


  @Override
  public void onRequestPermissionsResult(
          int requestCode, String[] permissions, int[] grantResults) {
    mPresenter.onRequestPermissionsResult(requestCode,permissions,grantResults);
  }

  private static final int PERMISSION_REQUEST_CONTACT = 2;



  /**
   * Item 0 opens the photo picker and any other item opens the icon dialog; Cancel closes the
   * dialog and changes nothing.
   */
  private void showIconResourcePicker() {
    String[] items = {getString(R.string.label_picture), getString(R.string.label_icons)};
    String title = getString(R.string.label_select);
    AlertDialog.Builder dialog = new AlertDialog.Builder(this)
            .setTitle(title)
            .setItems(items, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                  invokePicturePicker();
                } else {
                  invokeIconPicker();
                }
              }
            });
    dialog.setNegativeButton("Cancel", null).show();
  }

  /**
   * Asks for an openable image of any type; the result comes back with REQUEST_IMAGE to
   * onActivityResult, which passes it to the presenter.
   */
  private void invokePicturePicker() {
    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("image/*");
    startActivityForResult(intent,EditProfilePresenter.REQUEST_IMAGE);
  }


  /**
   * A new icon dialog fragment is made on each call and shown through the support FragmentManager
   * under a fixed tag.
   */
  private void invokeIconPicker() {
    fragmentManager = getSupportFragmentManager();
    dialogFragment = new IconImageSelectDialogFragment();

    dialogFragment.show(fragmentManager, "test alert dialog");
  }


  /**
   * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this activity.
   */
  public int checkSelfPermissionFromPresenter(String permission) {
    return ContextCompat.checkSelfPermission(this, permission);
  }

  public void requestPermissionsFromPresenter(String[] permission,int requestCode) {
    // The answer arrives in onRequestPermissionsResult, which hands it to the presenter with the
    // same request code.
    requestPermissions(permission,requestCode);
  }

  public boolean shouldShowRequestPermissionRationaleFromPresenter(String permission) {
    // True when the user has denied the permission before without choosing not to be asked again.
    return shouldShowRequestPermissionRationale(permission);
  }

  public void startActivityForResultFromPresenter(Intent intent,int requestCode) {
    // The result arrives in onActivityResult and goes to the presenter.
    startActivityForResult(intent,requestCode);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {

    return true;
  }

}
