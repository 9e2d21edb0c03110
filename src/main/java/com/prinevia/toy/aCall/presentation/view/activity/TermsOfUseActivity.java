/*
 * Shows the terms of use from a page bundled in the app's assets, in a WebView. A Japanese page is
 * chosen for the ja_JP default locale and an English page for any other; the close button finishes
 * the activity.
 */
package com.prinevia.toy.aCall.presentation.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.prinevia.toy.aCall.R;

import java.util.Locale;

public class TermsOfUseActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setContentView(R.layout.terms_of_use);

    // 使用説明ファイルを読み込む
    WebView webview = findViewById(R.id.webview);

    // Locale.JAPAN is ja_JP and equals matches language and country both, so a plain "ja" locale
    // or any other variant gets the English page.
    if (Locale.JAPAN.equals(Locale.getDefault())) {
      // 日本語用の利用規約にアクセス
      webview.loadUrl("file:///android_asset/term_of_use_ja.html");
    } else {
      // 英語用の利用規約にアクセス
      webview.loadUrl( "file:///android_asset/term_of_use.html");
    }

    Button button = findViewById(R.id.button_close);
    button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              finish();
            }
          }
    );
  }
}
