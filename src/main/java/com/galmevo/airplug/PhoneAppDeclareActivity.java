/*
 * Shows the user agreement as one text in the shared page_text layout, titled in the title bar.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.widget.TextView;

/** The app's user agreement, as text. */
public class PhoneAppDeclareActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before subFindViewById, which searches the title frame's content.
        setContentView(R.layout.page_text);
        setTitle(R.string.app_declare);
        ((TextView) subFindViewById(R.id.txt_page_text)).setText(R.string.app_declare_text);
    }
}
