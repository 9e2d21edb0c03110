/*
 * Lets a presenter show the template list and a snackbar, start an intent with a chooser title,
 * and get a context.
 */
package com.prinevia.toy.aCall.presentation.view;

import android.content.Context;
import android.content.Intent;

import com.prinevia.toy.aCall.domain.entity.TemplateItem;

import java.util.List;

public interface TemplateListView {
  void showView(List<TemplateItem> data);
  void showSnackbar(String s);
  void throwStartActivity(Intent intent, String chooserTitle);
  Context getViewContext();
}
