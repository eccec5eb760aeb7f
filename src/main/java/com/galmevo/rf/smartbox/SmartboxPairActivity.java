package com.galmevo.rf.smartbox;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/** Pairing a path of the smart box ("LineNumber" 0 to 3) with a switch: the path it is for. */
public class SmartboxPairActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int line = getIntent().getIntExtra("LineNumber", 0);
        TextView text = new TextView(this);
        text.setId(R.id.txt_smartbox_pair_line);
        text.setText(getString(R.string.smartbox_pair_line, line + 1));
        text.setGravity(Gravity.CENTER);
        setContentView(text);
        setTitle(R.string.smartbox_pair_title);
    }
}
