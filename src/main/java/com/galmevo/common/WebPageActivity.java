/*
 * Fills the page with a WebView, titled from the "title" extra, which loads the "url" extra once
 * when created.
 */
package com.galmevo.common;

import android.os.Bundle;
import android.webkit.WebView;

import com.galmevo.airplug.BaseActivity;

/** A web page ("url") under the title given ("title"). */
public class WebPageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        setContentView(web);
        setTitle(getIntent().getStringExtra("title"));
        web.loadUrl(getIntent().getStringExtra("url"));
    }
}
