/*
 * Display calls for editing one template: subject, body, SMS or mail layout, and title.
 */
package com.prinevia.toy.aCall.presentation.view;

public interface EditTemplateView {
  void showSubject(String subject);
  void showBody(String body);
  void showSMSLayout();
  void showMailLayout();
  void showActivityTitle(String title);
}
