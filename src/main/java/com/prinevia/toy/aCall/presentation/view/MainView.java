/*
 * Lets a presenter close the app, set the toolbar name and refresh a menu by id.
 */
package com.prinevia.toy.aCall.presentation.view;

public interface MainView {
  void closeApp();
  void showNameAtToolbar(String name);
  void refreshMenu(int menuId);
}
