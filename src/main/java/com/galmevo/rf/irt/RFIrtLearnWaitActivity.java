package com.galmevo.rf.irt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.ixnezo.view.AlertToast;

/**
 * Waits while the IR remote learns a key (the user points the old remote at it and presses the
 * key); closes on the remote's answer, telling whether it learned the key.
 */
public class RFIrtLearnWaitActivity extends BaseActivity {
    private static final int EVENT_LEARN_RESULT = 2005;
    private int mHandle;

    public static void showThisPage(Activity activity, int handle) {
        Intent intent = new Intent(activity, RFIrtLearnWaitActivity.class);
        intent.putExtra("handle", handle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandle = getIntent().getIntExtra("handle", 0);
        TextView text = new TextView(this);
        text.setText(R.string.rf_irt_key_learn_wait);
        text.setGravity(Gravity.CENTER);
        text.setPadding(48, 48, 48, 48);
        setContentView(text);
        setTitle(R.string.rf_irt_key_learn);
    }

    @Override
    protected void CallbackHandler(int event, int handle, int errNo) {
        super.CallbackHandler(event, handle, errNo);
        if (event == EVENT_LEARN_RESULT && handle == mHandle && !isFinishing()) {
            AlertToast.showAlertCenter(this, getString(errNo == 0 ? R.string.rf_irt_key_learn_ok
                    : R.string.rf_irt_key_learn_fail));
            finish();
        }
    }
}
