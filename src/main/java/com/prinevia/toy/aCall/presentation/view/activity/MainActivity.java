package com.prinevia.toy.aCall.presentation.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prinevia.toy.aCall.R;
import com.prinevia.toy.aCall.presentation.view.MainView;

/**
 * The launcher screen: FirstViewFragment (the call panel) above TemplateListFragment, which both
 * inflate their own menus into the toolbar.
 */
public class MainActivity extends AppCompatActivity implements MainView {

  Toolbar toolbar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
  }

  @Override
  public void closeApp() {
    finish();
  }

  @Override
  public void showNameAtToolbar(String name) {
    getSupportActionBar().setTitle(name);
  }

  /**
   * The fragments inflate the menu that fits their mode, so rebuilding the options menu is enough.
   */
  @Override
  public void refreshMenu(int menuId) {
    invalidateOptionsMenu();
  }

  public void showAlertDialog(AlertDialog.Builder alertDialog) {
    alertDialog.show();
  }
}
