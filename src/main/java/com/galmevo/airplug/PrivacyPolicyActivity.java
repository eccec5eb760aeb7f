/*
 * Shows the privacy policy as one text in the shared page_text layout, titled in the title bar.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.widget.TextView;

/** The privacy policy, as text. */
public class PrivacyPolicyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before subFindViewById, which searches the title frame's content.
        setContentView(R.layout.page_text);
        setTitle(R.string.privacy_policy);
        ((TextView) subFindViewById(R.id.txt_page_text)).setText(R.string.privacy_policy_text);
    }
}
