/*
 * Calls that a presenter can make on the first screen. They show the profile and the terms of use,
 * and check or request permissions. They start activities, foreground services and result
 * requests, and show dialogs and snackbars, some with a cancel action or an intent to open. They
 * also hand out the layout inflater and the context.
 */
package com.prinevia.toy.aCall.presentation.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;

import com.prinevia.toy.aCall.domain.entity.ProfileItem;

public interface FirstView {
  void showProfile(ProfileItem profile);
  void showTermOfUse();
  int checkSelfPermissionFromPresenter(String permission);
  void requestPermissionsFromPresenter(String[] permission,int requestCode);
  boolean shouldShowRequestPermissionRationaleFromPresenter(String permission);
  void startActivityForResultFromPresenter(Intent intent,int requestCode);
  void startActivityFromPresenter(Intent intent);
  void showAlertDialog(AlertDialog.Builder alertDialogBuilder);
  void showSnackbarToCancelCall(String message, String actionMessage);
  void hideSnackbarToCancelCall();
  void showSnackbar(String s);
  LayoutInflater getLayoutInflaterFromPresenter();
  void showSnackbarWithIntent(String message, String invokeApp, Intent intent);
  void startForegroundServiceAtView(Intent intent);
  Context getViewContext();
}
