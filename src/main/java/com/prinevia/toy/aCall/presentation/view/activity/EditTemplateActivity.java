/*
 * Edits or adds one message template. The position extra picks the template, with -1 meaning a new
 * one, and is handed with this activity to EditTemplatePresenter before its onCreate. Through
 * EditTemplateView, the presenter fills the subject and body, sets the title, and switches between
 * the SMS and mail layouts. Tapping SMS or mail asks the presenter to change the type. OK, delete
 * and cancel each show a toast and close the screen.
 */
package com.prinevia.toy.aCall.presentation.view.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.prinevia.toy.aCall.R;
import com.prinevia.toy.aCall.domain.entity.TemplateItem;
import com.prinevia.toy.aCall.presentation.presenter.EditTemplatePresenter;
import com.prinevia.toy.aCall.presentation.view.EditTemplateView;

public class EditTemplateActivity extends AppCompatActivity implements EditTemplateView{


  EditText editTextSubject;
  EditText editTextBody;
  TextView textSMS;
  TextView textMail;
  ImageView imageSMS;
  ImageView imageMail;
  Button buttonOK;
  Button buttonCancel;
  LinearLayout layoutSMS;
  LinearLayout layoutMail;
  LinearLayout layoutDelete;
  TextInputLayout textInputSubject;
  Space spaceSubject;
  Toolbar toolbar;

  final float ACTIVE_ALPHA = 1.0f;
  final float IN_ACTIVE_ALPHA = 0.3f;
  /**
   * Text colours of the selected and unselected message type; static, so every instance shares
   * them, and each onCreate loads them again from resources.
   */
  static int ACTIVE_COLOR;
  static  int IN_ACTIVE_COLOR;

  EditTemplatePresenter presenter;

  /**
   * Icon tints; the active tint uses colorPrimary while active text uses colorPrimaryDark.
   */
  ColorStateList csActive;
  ColorStateList csInActive;

  /**
   * Position value for a template that does not exist yet.
   */
  final int POSITION_ADD_NEW = -1;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_template);

    toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.title_edit_template);
    setSupportActionBar(toolbar);

    // The colours need a context, so they are loaded here before the presenter's onCreate below,
    // which may call the layout methods that use them.
    ACTIVE_COLOR = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark);
    IN_ACTIVE_COLOR = ContextCompat.getColor(getApplicationContext(), R.color.colorLightGrey);

    csActive = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary));
    csInActive = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorLightGrey));

    editTextSubject = findViewById(R.id.editText_subject);
    editTextBody = findViewById(R.id.editText_body);
    textSMS = findViewById(R.id.text_sms);
    textMail = findViewById(R.id.text_mail);
    imageSMS = findViewById(R.id.image_sms);
    imageMail = findViewById(R.id.image_mail);

    layoutSMS = findViewById(R.id.layout_sms);
    layoutMail = findViewById(R.id.layout_mail);
    layoutDelete = findViewById(R.id.layout_delete);

    textInputSubject = findViewById(R.id.text_input_subject);
    spaceSubject = findViewById(R.id.space_subject);

    buttonOK = findViewById(R.id.button_ok);
    buttonCancel = findViewById(R.id.button_cancel);

    //インテントからテンプレートの位置を取得
    Intent intent = getIntent();
    // A null intent or a missing extra both give -1, so the screen opens as a new template.
    int position = POSITION_ADD_NEW;
    if (intent != null) {
      position = intent.getIntExtra("position", POSITION_ADD_NEW);
    }

    // Every view is bound above before the presenter's onCreate, so its show* calls can use them.
    presenter = new EditTemplatePresenter();
    presenter.setView(this, position);
    presenter.onCreate();


    layoutSMS.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        presenter.selectSMSorMail(TemplateItem.TYPE_SMS);
      }
    });
    layoutMail.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        presenter.selectSMSorMail(TemplateItem.TYPE_MAIL);
      }
    });

    layoutDelete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The delete is requested before finish, and the toast is still shown after finish because
        // the activity is not gone until later.
        deleteTemplate();
        finish();
        Toast.makeText(view.getContext(), R.string.msg_deleted,Toast.LENGTH_SHORT).show();
      }
    });

    buttonOK.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Both fields are read even in SMS mode, where the subject is hidden but still holds any
        // text typed in it.
        saveTemplate();
        Toast.makeText(view.getContext(), R.string.msg_saved,Toast.LENGTH_SHORT).show();
        finish();
      }
    });

    buttonCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Toast.makeText(view.getContext(), R.string.msg_canceled,Toast.LENGTH_SHORT).show();
        finish();
      }
    });

  }



  @Override
  protected void onDestroy(){
    super.onDestroy();
    presenter.onDestroy();
  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void showSubject(String subject) {
    editTextSubject.setText(subject);
  }

  @Override
  public void showBody(String body) {
    editTextBody.setText(body);
  }

  /**
   * Passes the raw field text to the presenter; nothing is trimmed or checked here.
   */
  public void saveTemplate() {
    String subject = editTextSubject.getText().toString();
    String body = editTextBody.getText().toString();
    presenter.saveTemplate(subject, body);
  }

  public void deleteTemplate() {
    presenter.deleteTemplate();
  }

  /**
   * Marks SMS as selected and hides the subject: the spacer becomes GONE and frees its space,
   * while the subject box and field become INVISIBLE and keep theirs.
   */
  @Override
  public void showSMSLayout() {

    textSMS.setTextColor(ACTIVE_COLOR);
    imageSMS.setImageTintList(csActive);
    textMail.setTextColor(IN_ACTIVE_COLOR);
    imageMail.setImageTintList(csInActive);
    spaceSubject.setVisibility(View.GONE);
    textInputSubject.setVisibility(View.INVISIBLE);
    editTextSubject.setVisibility(View.INVISIBLE);


  }

  /**
   * Marks mail as selected and makes the spacer, subject box and subject field visible again.
   */
  @Override
  public void showMailLayout() {

    textSMS.setTextColor(IN_ACTIVE_COLOR);
    imageSMS.setImageTintList(csInActive);
    textMail.setTextColor(ACTIVE_COLOR);
    imageMail.setImageTintList(csActive);
    spaceSubject.setVisibility(View.VISIBLE);
    textInputSubject.setVisibility(View.VISIBLE);
    editTextSubject.setVisibility(View.VISIBLE);
  }

  @Override
  public void showActivityTitle(String title) {
    // A null or empty title falls back to the app title.
    if (title == null || title.length() <= 0) {
      toolbar.setTitle(R.string.app_title);
    } else {
      toolbar.setTitle(title);
    }
  }
}
